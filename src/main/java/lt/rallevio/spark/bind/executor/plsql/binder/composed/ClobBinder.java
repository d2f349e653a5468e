/*
 * Binds java.sql.Clob values and declares them as JDBC CLOB. In values may be a Clob, which is
 * passed as is, or a String, which is copied into a new Clob taken from the connection. Out values
 * are read with getClob and returned unchanged. The factory hands one shared instance to any Clob
 * parameter type, and the array hooks return null.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class ClobBinder extends ObjectBinder<Clob> {
	/**
	 * Holds no per-call state, so the one instance is shared by every Clob parameter.
	 */
	private static ClobBinder instance = new ClobBinder();

	@Override
	protected void setParameter(BinderParameters parameters, Clob parameter)
			throws Exception {
		parameters.getStatement().setClob(parameters.getI(), parameter);
	}

	@Override
	protected int getPlsqlType() {
		return Types.CLOB;
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,
			Clob oracleType) throws Exception {
		return oracleType;
	}

	@Override
	protected Clob convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn) throws Exception {
		Object value = parameters.getValue();
		if (value instanceof Clob) {
			return  (Clob) value;
		} else if (value instanceof String) {
			Clob clob = conn.createClob();
			clob.setString(1, (String) value);
			return clob;
		} else {
			// Any value other than a Clob or String fails here with ClassCastException.
			return (Clob) value;
		}
	}

	@Override
	protected Clob convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn, String typeName) throws Exception {
		// The SQL type name is ignored, because CLOB needs no named type.
		return convertToPlsqlNotNull(parameters, conn);
	}

	@Override
	protected Clob getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getClob(parameters.getI());
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters,
			ARRAY oracleType, Class<?> realParameterClass) throws Exception {
		// Returns null, so a Clob cannot be read out of an Oracle collection through this binder.
		return null;
	}

	@Override
	protected Object convertSimpleArray(Object value,
			BinderParameters parameters, Connection conn,
			Class<?> realParameterClass, boolean toPLSql,
			ArrayDescriptor descriptor) throws Exception {
		return null;
	}
	
	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				// The factory checks only the parameter class, so a String parameter is not routed
				// here by this factory.
				if (Clob.class.isAssignableFrom(params.getParameterClass()))
					return instance;
				else {
					return null;
				}
			}
		};
	}
}
