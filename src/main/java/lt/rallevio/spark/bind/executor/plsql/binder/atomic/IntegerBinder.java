/*
 * Maps Integer to JDBC INTEGER, using setInt to bind and getInt to read at the parameter's index.
 * A Datum is read with intValue, so a value with a fraction loses it.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class IntegerBinder extends AtomicBinder<Integer> {

	@Override
	protected Integer getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.intValue();
	}

	@Override
	protected Integer getParameter(BinderParameters parameters) throws Exception {
		// getInt gives 0 for a SQL NULL; IntBinder's overrides keep that 0 for int.
		return parameters.getStatement().getInt(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.INTEGER;
	}

	@Override
	protected void setParameter(BinderParameters parameters, Integer parameter)
			throws Exception {
		// Unboxing needs a non-null parameter here.
		parameters.getStatement().setInt(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// A SQL NULL reads as 0, which wasNull turns back into null.
		return convertFromResultSet(parameters,set,set.getInt(parameters.getI()));
	}

}
