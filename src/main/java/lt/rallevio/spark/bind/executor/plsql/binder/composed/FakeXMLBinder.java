package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.AtomicBinder;

import oracle.sql.Datum;

/**
 * Stands for Document when the XML libraries are absent: binding or reading with it fails.
 */
public class FakeXMLBinder extends AtomicBinder<Object> {
	/**
	 * Every throwing method below uses this message.
	 */
	private static final String MESSAGE="Add xdb.jar and xmlparserv2.jar to the classpath to enable xml support";

	/**
	 * Binding and reading an XML value both fail with MESSAGE. Every binding and reading method
	 * throws, so a call with such a parameter fails when it is bound or read. getPlsqlType alone
	 * returns normally.
	 */
	@Override
	public void bind(BinderParameters parameters) throws Exception {
		// bind is overridden as well as setParameter, so even a null or OUT-only value fails here
		// before the statement is touched.
		throw new Exception(MESSAGE);
	}

	@Override
	protected void setParameter(BinderParameters parameters, Object value) throws Exception {
		throw new Exception(MESSAGE);
	}

	@Override
	protected Object getParameter(BinderParameters parameters) throws Exception {
		throw new Exception(MESSAGE);
	}

	@Override
	protected Object getParameter(BinderParameters parameters, Datum datum) throws Exception {
		throw new Exception(MESSAGE);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		throw new Exception(MESSAGE);
	}

	@Override
	protected int getPlsqlType() {
		return Types.SQLXML;
	}
}
