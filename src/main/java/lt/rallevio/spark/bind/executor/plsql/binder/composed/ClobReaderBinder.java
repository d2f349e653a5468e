/*
 * Binds Reader parameters to CLOB values as character streams. In values go through
 * setCharacterStream, while out values and cursor columns are read back with getCharacterStream.
 * The factory hands one shared instance to any Reader type, and both array conversion hooks return
 * null.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class ClobReaderBinder  extends ObjectBinder<Reader> {
	/**
	 * Holds no per-call state, so the one instance is shared by every Reader parameter.
	 */
	private static ClobReaderBinder instance = new ClobReaderBinder();

	@Override
	protected void setParameter(BinderParameters parameters, Reader parameter)
			throws Exception {
		// The reader is bound without a length, so the driver reads it when the statement runs.
		parameters.getStatement().setCharacterStream(parameters.getI(), parameter);
	}	
	
	@Override
	protected int getPlsqlType() {
		return Types.CLOB;
	}
	
	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,
			Reader oracleType) throws Exception {
		return oracleType;
	}

	@Override
	protected Reader convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn) throws Exception {
		// The value is cast without conversion, so only Reader values are accepted.
		return (Reader) parameters.getValue();
	}

	@Override
	protected Reader convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn, String typeName) throws Exception {
				// The SQL type name is ignored, because a character stream needs no named type.
				return convertToPlsqlNotNull(parameters, conn);
	}

	@Override
	protected Reader getParameter(BinderParameters parameters)
			throws Exception {
		return parameters.getStatement().getCharacterStream(parameters.getI());
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		// Reads the cursor column at the index from the parameters as a character stream instead
		// of a Clob object.
		return set.getCharacterStream(parameters.getI());
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters,
			ARRAY oracleType, Class<?> realParameterClass) throws Exception {
		// Returns null, so readers cannot be taken from Oracle collections through this binder.
		return null;
	}

	@Override
	protected Object convertSimpleArray(Object value, BinderParameters parameters,
			Connection conn, Class<?> realParameterClass, boolean toPLSql, ArrayDescriptor descriptor)
			throws Exception {
			return null;
	}
	
	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				// Matches Reader and every subclass of it.
				if (Reader.class.isAssignableFrom(params.getParameterClass()))
					return instance;
				else {
					return null;
				}
			}
		};
	}

}
