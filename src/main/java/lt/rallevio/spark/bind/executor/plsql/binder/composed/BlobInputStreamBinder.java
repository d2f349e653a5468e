/*
 * Binds InputStream parameters to BLOB values as raw byte streams. In values go through
 * setBinaryStream, while out values and cursor columns are read back with getBinaryStream. The
 * factory returns one shared instance for any InputStream type, and the array conversion hooks
 * return null.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class BlobInputStreamBinder extends ObjectBinder<InputStream> {
	private static BlobInputStreamBinder instance = new BlobInputStreamBinder();

	@Override
	protected void setParameter(BinderParameters parameters,
			InputStream parameter) throws Exception {
		// The stream is bound without a length, so the driver reads it when the statement runs.
		parameters.getStatement().setBinaryStream(parameters.getI(), parameter);
	}	
	
	@Override
	protected int getPlsqlType() {
		return Types.BLOB;
	}
	
	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters,
			InputStream oracleType) throws Exception {
		return oracleType;
	}

	@Override
	protected InputStream convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn) throws Exception {
		// The value is cast without conversion, so only InputStream values are accepted here.
		return (InputStream) parameters.getValue();
	}

	@Override
	protected InputStream convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn, String typeName) throws Exception {
				// The SQL type name is ignored, because a byte stream needs no named type.
				return convertToPlsqlNotNull(parameters, conn);
	}

	@Override
	protected InputStream getParameter(BinderParameters parameters)
			throws Exception {
		return parameters.getStatement().getBinaryStream(parameters.getI());
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		// Reads the cursor column at the index from the parameters as a binary stream instead of a
		// Blob object.
		return set.getBinaryStream(parameters.getI());
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters,
			ARRAY oracleType, Class<?> realParameterClass) throws Exception {
		// Returns null, so streams cannot be taken from Oracle collections through this binder.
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
				// Matches InputStream and every subclass of it.
				if (InputStream.class.isAssignableFrom(params.getParameterClass()))
					return instance;
				else {
					return null;
				}
			}
		};
	}

}
