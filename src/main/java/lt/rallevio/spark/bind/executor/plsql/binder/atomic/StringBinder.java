/*
 * Binds String values as VARCHAR. Values are read with getString from the statement or result set,
 * or with stringValue from a Datum, and written with setString.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

public class StringBinder extends AtomicBinder<String> {

	@Override
	public String getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return datum.stringValue();
	}

	@Override
	protected String getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getString(parameters.getI());
	}

	@Override
	protected String getDebugStringNotNull(BinderParameters parameters) {
		// Embedded quotes are not escaped, so it's is shown as 'it's'.
		return "'"+parameters.getValue().toString()+"'";
	}

	@Override
	protected int getPlsqlType() {
		return Types.VARCHAR;
	}

	@Override
	protected void setParameter(BinderParameters parameters, String parameter)
			throws Exception {
		parameters.getStatement().setString(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		return set.getString(parameters.getI());
	}

	

}
