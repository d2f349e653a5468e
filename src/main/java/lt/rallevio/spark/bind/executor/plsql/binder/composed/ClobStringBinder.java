/*
 * Binds Java String values to CLOB parameters by streaming them as character data, and reads CLOB
 * results back into Strings. The factory picks this binder only for String parameters marked with
 * the Clob annotation. Outgoing values go through convertToPlsqlNotNull, which wraps the text in a
 * StringReader, and then setParameter, which passes that Reader to the statement. OUT parameters
 * and result-set columns are read as character streams and drained by toString.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.annotations.Clob;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class ClobStringBinder extends ObjectBinder {
	/**
	 * Holds no per-call state, so the factory returns this one shared instance for every match.
	 */
	private static ClobStringBinder instance = new ClobStringBinder();

	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@Override
			public Binder<?> worksWith(BinderParameters params) {
				// Accepts only String-typed parameters that carry the Clob annotation; a null or
				// empty annotation array, or any other type, yields null so another binder can be
				// chosen.
				if (String.class.isAssignableFrom(params.getParameterClass())) {
					Annotation[] annots = params.getParameterAnnotation();
					if (annots != null && annots.length > 0) {
						for (Annotation annot : annots) {
							if (annot.annotationType().equals(Clob.class)) {
								return instance;
							}
						}
					}
				}
				return null;
			}
		};
	}

	@Override
	protected void setParameter(BinderParameters parameters, Object parameter) throws Exception {
		// The value is the Reader built by convertToPlsqlNotNull, streamed into the parameter at
		// index getI().
		parameters.getStatement().setCharacterStream(parameters.getI(), (Reader) parameter);
	}

	@Override
	protected int getPlsqlType() {
		return Types.CLOB;
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, Object oracleType) throws Exception {
		// The driver's value is returned unchanged.
		return oracleType;
	}

	@Override
	protected Reader convertToPlsqlNotNull(BinderParameters parameters, Connection conn) throws Exception {
		return new StringReader((String) parameters.getValue());
	}

	@Override
	protected Reader convertToPlsqlNotNull(BinderParameters parameters, Connection conn, String typeName) throws Exception {
		return convertToPlsqlNotNull(parameters, conn);
	}

	@Override
	protected String getParameter(BinderParameters parameters) throws Exception {
		return toString(parameters.getStatement().getCharacterStream(parameters.getI()));
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		return toString(set.getCharacterStream(parameters.getI()));
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters, ARRAY oracleType, Class realParameterClass) throws Exception {
		return null;
	}

	@Override
	protected Object convertSimpleArray(Object value, BinderParameters parameters, Connection conn, Class realParameterClass,
			boolean toPLSql, ArrayDescriptor descriptor) throws Exception {
		return null;
	}

	/**
	 * Drains the reader in 10240-char chunks, appending only the n chars each read returns, until
	 * read gives -1. An empty reader yields "" and a null reader yields null. The reader is closed
	 * in finally even when reading fails, and errors from close are swallowed.
	 */
	public static String toString(Reader input) throws IOException {
		if (input != null) {
			try {
				StringBuilder out = new StringBuilder();
				char[] buffer = new char[10 * 1024];
				int n = 0;
				while ((n = input.read(buffer)) != -1) {
					out.append(buffer, 0, n);
				}
				return out.toString();
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return null;
	}

}
