package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

/**
 * The binder for long: a long can't hold null, so a SQL NULL gives 0, as an OUT value, an array
 * element, a STRUCT attribute or a result-set column.
 */
public class PrimitiveLongBinder extends LongBinder {

	@Override
	public Object convertToJavaType(BinderParameters parameters, Long oracleType) throws Exception {
		// A null OUT value becomes 0L instead of failing on unboxing into a long.
		return oracleType==null?0L:oracleType;
	}

	@Override
	public Object convertToJavaType(BinderParameters parameters, Datum datum, String originalType) throws Exception {
		return datum==null?0L:super.convertToJavaType(parameters, datum, originalType);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// There is no wasNull check, so a SQL NULL stays getLong's 0, unlike in LongBinder.
		return set.getLong(parameters.getI());
	}

}
