/*
 * Maps Long to JDBC BIGINT, using setLong to bind and getLong to read at the parameter's index. A
 * Datum is read with longValue.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class LongBinder extends AtomicBinder<Long> {

	@Override
	protected Long getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.longValue();
	}

	@Override
	protected Long getParameter(BinderParameters parameters) throws Exception {
		// getLong gives 0 for a SQL NULL.
		return parameters.getStatement().getLong(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.BIGINT;
	}

	@Override
	protected void setParameter(BinderParameters parameters, Long parameter)
			throws Exception {
		// parameter is unboxed for setLong, so it must be non-null here.
		parameters.getStatement().setLong(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// A SQL NULL reads as 0, which wasNull turns back into null.
		return convertFromResultSet(parameters,set,set.getLong(parameters.getI()));
	}

}
