package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;

/**
 * Base for the composed binders: STRUCTs, ARRAYs and LOBs.
 */
public abstract class ObjectBinder<T> extends Binder<T> {

	/**
	 * ARRAY and STRUCT are named SQL types, so they need their Oracle type name.
	 */
	protected boolean isNamedType() {
		// Only ARRAY and STRUCT count; LOBs register and bind null by type code alone.
		return getPlsqlType()==Types.ARRAY || getPlsqlType()==Types.STRUCT;
	}

	@Override
	protected void registerOut(BinderParameters parameters) throws Exception {
		if (isNamedType()) {
			// A named type must be registered with its Oracle type name, or the driver can't build
			// the OUT value.
			parameters.getStatement().registerOutParameter(parameters.getI(), getPlsqlType(),
					getOracleName(parameters, parameters.getParameterClass()));
		} else {
			parameters.getStatement().registerOutParameter(parameters.getI(), getPlsqlType());
		}
	}

	@Override
	protected void setNull(BinderParameters parameters) throws Exception {
		if (isNamedType()) {
			// A null for a named type also needs its type name.
			parameters.getStatement().setNull(parameters.getI(), getPlsqlType(),
					getOracleName(parameters, parameters.getParameterClass()));
		} else {
			parameters.getStatement().setNull(parameters.getI(), getPlsqlType());
		}
	}

	/**
	 * The Datum already is the STRUCT, ARRAY or LOB.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected T getParameter(BinderParameters parameters, Datum datum) throws Exception {
		// The cast is unchecked: a Datum of another class passes here and fails only where T is
		// used.
		return (T) datum;
	}

	/**
	 * The column's value, converted like an OUT value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		// getObject gives the driver's own object for the column, converted the same way as an OUT
		// value.
		return convertToJavaType(parameters, (T) set.getObject(parameters.getI()));
	}
}
