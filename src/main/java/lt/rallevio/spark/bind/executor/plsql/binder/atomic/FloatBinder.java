/*
 * Maps Float to JDBC FLOAT, using setFloat to bind and getFloat to read at the parameter's index.
 * A Datum is read with floatValue.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class FloatBinder extends AtomicBinder<Float> {

	@Override
	protected Float getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.floatValue();
	}

	@Override
	protected Float getParameter(BinderParameters parameters) throws Exception {
		// getFloat gives 0 for a SQL NULL.
		return parameters.getStatement().getFloat(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.FLOAT;
	}

	@Override
	protected void setParameter(BinderParameters parameters, Float parameter)
			throws Exception {
		// parameter is unboxed for setFloat, so it must not be null here.
		parameters.getStatement().setFloat(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// A SQL NULL reads as 0, which wasNull turns back into null.
		return convertFromResultSet(parameters,set,set.getFloat(parameters.getI()));
	}

}
