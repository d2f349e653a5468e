/*
 * Changes only StringBinder's statement access, result-set access and registered type. Reads and
 * writes use getNString and setNString, and OUT registration uses NVARCHAR, so national-character
 * text keeps its characters. Everything else is inherited.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

/**
 * The StringBinder for an NChar String: bound and read as national characters.
 */
public class StringNCharBinder extends StringBinder {

	@Override
	protected String getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getNString(parameters.getI());
	}

	@Override
	protected int getPlsqlType() {
		return Types.NVARCHAR;
	}

	@Override
	protected void setParameter(BinderParameters parameters, String parameter)
			throws Exception {
		parameters.getStatement().setNString(parameters.getI(), parameter);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,ResultSet set) throws Exception {
		// Result-set columns are returned exactly as getNString gives them, with no further
		// conversion.
		return set.getNString(parameters.getI());
	}

}
