/*
 * Passes java.sql.Blob values through unchanged. In values are bound with setBlob, out values are
 * read with getBlob, and both are declared as JDBC BLOB. The factory returns one shared instance
 * for any Blob type, and both array conversion hooks return null instead of converting
 * collections.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class BlobBinder extends ObjectBinder<Blob> {
	/**
	 * Holds no per-call state, so the factory can hand the same instance to every Blob parameter.
	 */
	private static BlobBinder instance =new BlobBinder();

	@Override
	protected void setParameter(BinderParameters parameters, Blob parameter)
			throws Exception {
		parameters.getStatement().setBlob(parameters.getI(), parameter);
	}

	@Override
	protected int getPlsqlType() {
		return Types.BLOB;
	}	

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, Blob oracleType)
			throws Exception {
		return oracleType;
	}

	@Override
	protected Blob convertToPlsqlNotNull(BinderParameters parameters, Connection conn)
			throws Exception {
		// The value is cast without conversion, so a value that is not a Blob throws
		// ClassCastException here.
		return (Blob) parameters.getValue();
	}

	@Override
	protected Blob convertToPlsqlNotNull(BinderParameters parameters, Connection conn,
			String typeName) throws Exception {
				// The SQL type name is ignored, because a Blob needs no named type.
				return convertToPlsqlNotNull(parameters, conn);
	}

	@Override
	protected Blob getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getBlob(parameters.getI());
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters, ARRAY oracleType,
			Class<?> realParameterClass) throws Exception {
		// Returns null, so a Blob cannot be read out of an Oracle collection through this binder.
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
				// Matches Blob and any class that implements it.
				if (Blob.class.isAssignableFrom(params.getParameterClass()))
					return instance;
				else {
					return null;
				}
			}
		};
	}

}
