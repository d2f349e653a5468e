/*
 * Maps Double to JDBC DOUBLE. IN values go through setDouble and OUT values come from getDouble at
 * the parameter's index. A Datum is read with doubleValue.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class DoubleBinder extends AtomicBinder<Double> {

	@Override
	protected Double getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.doubleValue();
	}

	@Override
	protected Double getParameter(BinderParameters parameters) throws Exception {
		// getDouble gives 0 for a SQL NULL.
		return parameters.getStatement().getDouble(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.DOUBLE;
	}

	@Override
	protected void setParameter(BinderParameters parameters, Double parameter)
			throws Exception {
		// parameter is unboxed here, so it must not be null when this is called.
		parameters.getStatement().setDouble(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// A SQL NULL reads as 0, which wasNull turns back into null.
		return convertFromResultSet(parameters,set,set.getDouble(parameters.getI()));
	}

}
