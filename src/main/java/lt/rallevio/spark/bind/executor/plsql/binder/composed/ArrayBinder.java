/*
 * Binds Java arrays to Oracle ARRAY collections by delegating to the binder of the element class.
 * The factory computes the real parameter class from the array class and finds an element binder
 * with a copy of the parameters. Conversion in both directions is then forwarded to that binder's
 * array methods, and the collection type name also comes from it. This binder's own array-of-array
 * methods throw, and debug strings are built recursively element by element.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class ArrayBinder extends ObjectBinder<ARRAY> {
	Class<?> realParameterClass;
	Binder<?> binder;

	public ArrayBinder(Class<?> realParameterClass, Binder<?> binder) {
		this.realParameterClass = realParameterClass;
		this.binder = binder;
	}

	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@Override
			public Binder<ARRAY> worksWith(BinderParameters params) {
				Class<?> from = params.getParameterClass();
				Class<?> realParameterClass = getRealParameter(from);
				// Works on a copy so the caller's parameters keep the original array class.
				params = params.copy();
				params.setParameterClass(realParameterClass);
				// Because of the conditional operator, the element binder is only looked up when
				// the parameter really is an array.
				return from.isArray() ? new ArrayBinder(realParameterClass,
						PLSQLExecutor.findBinder(params)) : null;
			}
		};

	}

	protected static Class<?> getType() {
		return Object[].class;
	}

	@Override
	protected int getPlsqlType() {
		return Types.ARRAY;
	}

	@Override
	public String getOracleName(BinderParameters parameters,Class<?> parameterClass) {
		return binder.getArrayTypeName(parameters, realParameterClass);
	}

	@Override
	protected ARRAY getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getARRAY(parameters.getI());
	}

	@Override
	protected void setParameter(BinderParameters parameters, ARRAY parameter)
			throws Exception {
		parameters.getStatement().setARRAY(parameters.getI(), parameter);
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters, ARRAY oracleType,
			Class<?> realParameterClass) throws Exception {
		// This binder only forwards to its element binder, so reaching this method means it was
		// itself used as the element binder of another array.
		throw new Exception("Nested arrays should be handled by according Binder's convertToJavaArray method");
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, ARRAY oracleType)
			throws Exception {
		return binder.convertToJavaArray(parameters, oracleType, realParameterClass);
	}
	
	protected void appendString(StringBuffer buffer, BinderParameters oldParams) throws Exception {
		BinderParameters newParams=oldParams.copy();
		newParams.setParameterClass(newParams.getParameterClass()
				.getComponentType());
		// For a multidimensional array the component is still an array, so each row is printed through
		// this binder again (a null row as null); for a one-level array each element by its own binder.
		boolean simpleArray = !newParams.getParameterClass().isArray();
		Object value = oldParams.getValue();
		buffer.append("[");
		// The value is walked with reflective Array access, so primitive arrays such as int[] work
		// as well as object arrays.
		for (int i = 0; i < Array.getLength(value); i++) {
			// One parameters copy is reused, and only its value changes on each iteration.
			newParams.setValue(Array.get(value, i));
			if (i != 0)
				buffer.append(", ");
			if (simpleArray) {
				// For each element a binder is looked up from the copied parameters, which hold
				// the component class and that element's value.
				Binder<?> binder = PLSQLExecutor.findBinder(newParams);
				buffer.append(binder.getDebugString(newParams));
			} else {
				buffer.append(getDebugString(newParams));
			}
		}
		buffer.append("]");
	}
	
	@Override
	protected String getDebugStringNotNull(BinderParameters parameters)
			throws Exception {
		StringBuffer result = new StringBuffer();
		appendString(result, parameters);
		return result.toString();
	}

	@Override
	protected ARRAY convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn) throws Exception {
		return binder.convertToPlsqlArray(parameters, conn,
				realParameterClass);
	}

	@Override
	protected ARRAY convertToPlsqlNotNull(BinderParameters parameters,
			Connection conn, String typeName) throws Exception {
		return binder.convertToPlsqlArray(parameters, conn,
				realParameterClass, typeName);
	}

	@Override
	public ARRAY convertToPlsqlArray(BinderParameters parameters, Connection conn,
			Class<?> realParameter, ArrayDescriptor descriptor) throws Exception {
		throw new Exception("Nested arrays should be handled by according Binder's convertToPlsqlArray method");
	}

	@Override
	protected Object convertSimpleArray(Object value, BinderParameters parameters, Connection conn,
			Class<?> realParameterClass, boolean toPLSql, ArrayDescriptor descriptor) throws Exception {
		throw new Exception(
				"Simple arrays should be handled by according Binder's convertSimpleArray method");
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,
			ResultSet set) throws Exception {
		// getObject may return something other than an ARRAY, such as null, and that result is
		// returned unconverted.
		Object result = set.getObject(parameters.getI());
		if (result instanceof ARRAY) {
			result = convertToJavaTypeNotNull(parameters, (ARRAY) result);
		}
		return result;
	}
}
