package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

/**
 * The binder for int: an int can't hold null, so a SQL NULL gives 0, as an OUT value, an array
 * element, a STRUCT attribute or a result-set column.
 */
public class IntBinder extends IntegerBinder {

	@Override
	public Object convertToJavaType(BinderParameters parameters, Integer oracleType) throws Exception {
		// A null OUT value becomes 0 instead of failing on unboxing into an int.
		return oracleType==null?0:oracleType;
	}

	@Override
	public Object convertToJavaType(BinderParameters parameters, Datum datum, String originalType) throws Exception {
		return datum==null?0:super.convertToJavaType(parameters, datum, originalType);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// There is no wasNull check, so a SQL NULL stays getInt's 0, unlike in IntegerBinder.
		return set.getInt(parameters.getI());
	}

}
