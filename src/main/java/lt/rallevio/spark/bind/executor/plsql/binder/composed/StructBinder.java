/*
 * Converts between Java objects and Oracle STRUCT objects by matching struct attribute names to
 * bean property names. Outbound, each attribute's property value is handed to whatever binder
 * PLSQLExecutor.findBinder picks and collected into the map that builds the STRUCT. Inbound, a
 * Java instance is created and filled through setters, one converted attribute at a time. The same
 * per-property lookup drives both directions, plus the debug string, so nested objects recurse
 * through this binder. Arrays of structs are converted element by element, and any Clob or
 * Closeable produced along the way is registered on the parameters for later closing.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.composed;

import java.beans.PropertyDescriptor;
import java.io.Closeable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import lt.rallevio.spark.bind.executor.Utils;
import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class StructBinder extends ObjectBinder<STRUCT> {

	public static BinderFactory getFactory() {
		return new BinderFactory() {
			@Override
			public Binder<STRUCT> worksWith(BinderParameters params) {
				// True for every reference type and false only for primitives. Each match gets a
				// new instance.
				return (Object.class.isAssignableFrom(params.getParameterClass()) ? new StructBinder() : null);
			}
		};
	}

	@Override
	protected void setParameter(BinderParameters parameters, STRUCT parameter) throws Exception {
		parameters.getStatement().setSTRUCT(parameters.getI(), parameter);
	}

	@Override
	protected STRUCT convertToPlsqlNotNull(BinderParameters parameters, Connection conn) throws Exception {
		// The struct type name is derived from the declared parameter class.
		return convertToPlsqlNotNull(parameters, conn, getOracleName(parameters, parameters.getParameterClass()));
	}

	@Override
	protected STRUCT convertToPlsqlNotNull(BinderParameters parameters, Connection conn, String structName) throws Exception {
		Class<?> currentClass = parameters.getValue().getClass();
		// When the runtime value is a subclass of the declared type, the Oracle name is taken from
		// the subclass, so its own attributes are bound.
		if (!currentClass.equals(parameters.getParameterClass())) {
			structName = getOracleNameFromClass(currentClass);
		}

		StructDescriptor structdesc = StructDescriptor.createDescriptor(structName, conn);
		Map<String, Object> params = objectToMap(parameters, structdesc, conn, currentClass);
		return new STRUCT(structdesc, conn, params);
	}

	@Override
	protected int getPlsqlType() {
		return Types.STRUCT;
	}

	protected Map<String, Object> objectToMap(BinderParameters parameters, StructDescriptor structdesc, Connection conn,
			Class<?> actual) throws Exception {
		Object value = parameters.getValue();
		Map<String, Object> result = new HashMap<>();
		// Property descriptors of the runtime class are keyed by name, so an attribute named NAME
		// needs a property named NAME.
		Map<String, PropertyDescriptor> descriptors = Utils.hashDescriptors(actual, true);
		ResultSetMetaData metaData = structdesc.getMetaData();
		// Struct attribute metadata is 1-based, matching JDBC column numbering.
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String name = metaData.getColumnName(i);
			PropertyDescriptor descriptor = descriptors.get(name);
			checkDescriptor(descriptor, name, parameters);
			BinderParameters modified = getModifiedParameters(parameters, descriptor, value);
			String type = metaData.getColumnTypeName(i);
			// A CLOB attribute forces the parameter class to java.sql.Clob so findBinder selects a
			// CLOB binder rather than a plain String binder.
			if (type.equals("CLOB")) {
				modified.setParameterClass(Clob.class);
			}
			Binder<?> binder = PLSQLExecutor.findBinder(modified);
			Object converted = binder.convertToPlsql(modified, conn, type);
			// Produced LOBs or streams must outlive this call until the STRUCT is executed, so
			// they are handed to the parameters for later closing.
			if (converted instanceof Clob || converted instanceof Closeable) {
				parameters.addCloseable(converted);
			}
			result.put(name, converted);
		}
		return result;
	}

	protected void checkDescriptor(PropertyDescriptor descriptor, String name, BinderParameters params) throws Exception {
		// A struct attribute with no matching Java property is an error, not skipped. The message
		// names the declared class, which may differ from the runtime subclass.
		if (descriptor == null) {
			throw new Exception("The property " + name + " was not found in class " + params.getParameterClass().getName());
		}
	}

	protected boolean isSameType(String currentType, String originalType) throws Exception {
		// Matches an exact name or a schema-qualified one. For example, "HR.PERSON" against
		// "PERSON" is true because the character before the suffix is '.', while "HR.XPERSON"
		// against "PERSON" is false.
		if (currentType.endsWith(originalType)) {
			int originalLength = originalType.length();
			int currentLength = currentType.length();
			if (originalLength == currentLength) {
				return true;
			}
			if (currentLength < originalLength) {
				return false;
			}
			return currentType.charAt(currentLength - originalLength - 1) == '.';
		}
		return false;
	}

	// For an Oracle subtype, resolves the Java subclass with the same simple name in the parameter class's package
	protected Class<?> getContainerClass(BinderParameters parameters, STRUCT oracleType, String originalType) throws Exception {
		String currentType = oracleType.getSQLTypeName();
		Class<?> cl = parameters.getParameterClass();
		if (!isSameType(currentType, originalType)) {
			// Example: subtype "HR.EMPLOYEE" drops the schema and keeps the first letter while
			// lowercasing the rest, giving "Employee", then becomes "pkg.Employee" in the declared
			// class's package. With an empty package name, the declared class is kept.
			String currentClass = currentType.substring(currentType.indexOf('.') + 1);
			currentClass = currentClass.charAt(0) + currentClass.substring(1).toLowerCase();
			String packageName = cl.getPackage().getName();
			if (packageName.length() > 0) {
				currentClass = packageName + "." + currentClass;
				try {
					cl = Class.forName(currentClass);
				} catch (ClassNotFoundException e) {
					throw new Exception("Class " + currentClass + " for subtype " + currentType + " was not found", e);
				}
				Class<?> original = parameters.getParameterClass();
				// The loaded class must be a subclass of the declared parameter type, or the
				// caller could not use the result.
				if (!original.isAssignableFrom(cl)) {
					throw new Exception(currentClass + " should extend from " + original.getName());
				}
			}
		}
		return cl;
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, STRUCT oracleType) throws Exception {
		return convertToJavaTypeNotNull(parameters, oracleType, getOracleName(parameters, parameters.getParameterClass()));
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, STRUCT oracleType, String originalType) throws Exception {
		Class<?> containerClass = null;
		try {
			ResultSetMetaData metaData = oracleType.getDescriptor().getMetaData();
			containerClass = getContainerClass(parameters, oracleType, originalType);
			// The container class needs a public no-argument constructor.
			Object result = containerClass.newInstance();
			Map<String, PropertyDescriptor> descriptors = Utils.hashDescriptors(containerClass, true);
			Datum[] values = oracleType.getOracleAttributes();
			for (int k = 1; k <= metaData.getColumnCount(); k++) {
				String columnName = null;
				try {
					columnName = metaData.getColumnName(k);
					PropertyDescriptor d = descriptors.get(columnName);
					checkDescriptor(d, columnName, parameters);
					// The fresh result object is passed, so each property's value here is whatever
					// the constructor left in it.
					BinderParameters newParameters = getModifiedParameters(parameters, d, result);
					Binder<?> binder = PLSQLExecutor.findBinder(newParameters);
					Object converted = binder.convertToJavaType(newParameters, values[k - 1], metaData.getColumnTypeName(k));
					// The Datum slot is cleared once converted, dropping the reference to it
					// early.
					values[k - 1] = null;
					d.getWriteMethod().invoke(result, converted);
				} catch (Exception e) {
					// The column index and name are added, and the outer catch wraps this again
					// with both type names.
					throw new RuntimeException(k + " column '" + columnName + "': " + e, e);
				}
			}
			return result;
		} catch (Exception e) {
			String oraName = (oracleType != null ? oracleType.getSQLTypeName() : null);
			String javaName = (containerClass != null ? containerClass.getSimpleName() : null);
			throw new RuntimeException("Could not convert oracle '" + oraName + "' object to java '" + javaName + "' object: " + e, e);
		}
	}

	public static BinderParameters getModifiedParameters(BinderParameters original, PropertyDescriptor d, Object result) throws Exception {
		original = original.copy();
		Method method = d.getReadMethod();
		Class<?> declaring = method.getDeclaringClass();
		// A field with exactly the property's name must be declared in the class that declares the
		// getter, because its annotations, such as Clob, steer which binder is chosen. Otherwise
		// getDeclaredField throws.
		Field field = declaring.getDeclaredField(d.getName());
		original.setParameterAnnotation(field.getAnnotations());
		original.setParameterClass(d.getPropertyType());
		// With a null object, only the type and annotations are set and the copied value is kept.
		if (result != null) {
			original.setValue(method.invoke(result));
		}
		return original;
	}

	@Override
	protected STRUCT getParameter(BinderParameters parameters) throws Exception {
		return parameters.getStatement().getSTRUCT(parameters.getI());
	}

	@Override
	public ARRAY convertToPlsqlArray(BinderParameters parameters, Connection conn, Class<?> realParameter, ArrayDescriptor descriptor)
			throws Exception {
		parameters = parameters.copy();
		// Java elements are first turned into STRUCTs with toPLSql true before the superclass
		// builds the ARRAY.
		parameters.setValue(convert(parameters.getValue(), parameters, conn, realParameter, true, descriptor));
		return super.convertToPlsqlArray(parameters, conn, realParameter, descriptor);
	}

	protected String getArrayElementName(ArrayDescriptor descriptor, Connection conn) throws Exception {
		// Nested collection types are unwrapped until the innermost element type name, which names
		// the struct of each element.
		while (descriptor.getBaseType() == Types.ARRAY) {
			descriptor = ArrayDescriptor.createDescriptor(descriptor.getBaseName(), conn);
		}
		return descriptor.getBaseName();
	}

	@Override
	protected Object convertSimpleArray(Object value, BinderParameters parameters, Connection conn, Class<?> realParameterClass,
			boolean toPLSql, ArrayDescriptor descriptor) throws Exception {
		if (value instanceof ARRAY) {
			value = ((ARRAY) value).getArray();
		}
		// Outbound elements are STRUCTs, so an Object[] holds them. Inbound, the array is typed to
		// the Java element class.
		Class<?> toBeHeld = (toPLSql ? Object.class : realParameterClass);
		int arrayLength = Array.getLength(value);
		Object[] result = (Object[]) Array.newInstance(toBeHeld, arrayLength);
		for (int i = 0; i < arrayLength; i++) {
			BinderParameters newParameters = parameters.copy();
			newParameters.setParameterClass(realParameterClass);
			String originalType = getArrayElementName(descriptor, conn);
			if (toPLSql) {
				newParameters.setValue(Array.get(value, i));
				result[i] = convertToPlsql(newParameters, conn, originalType);
			} else {
				newParameters.setValue(getValueFromOriginal(parameters.getValue(), i));
				// Each source element is cleared after conversion to release it.
				result[i] = convertToJavaType(newParameters, (STRUCT) Array.get(value, i), originalType);
				Array.set(value, i, null);
			}
		}
		return result;
	}

	@Override
	protected String getDebugStringNotNull(BinderParameters parameters) throws Exception {
		Object value = parameters.getValue();
		// The false flag is passed to hashDescriptors here, unlike the true used for binding.
		// Output looks like "[a = 1, b = x]", with each value rendered by its own binder, so
		// nested structs recurse.
		Map<String, PropertyDescriptor> descriptors = Utils.hashDescriptors(value.getClass(), false);
		StringBuffer result = new StringBuffer();
		result.append("[");
		boolean addComma = false;
		for (Map.Entry<String, PropertyDescriptor> e : descriptors.entrySet()) {
			if (addComma) {
				result.append(", ");
			} else {
				addComma = true;
			}
			result.append(e.getKey());
			result.append(" = ");
			BinderParameters modified = getModifiedParameters(parameters, e.getValue(), value);
			Binder<?> binder = PLSQLExecutor.findBinder(modified);
			result.append(binder.getDebugString(modified));
		}
		result.append("]");
		return result.toString();
	}

	@Override
	public Object convertToJavaArray(BinderParameters parameters, ARRAY oracleType, Class<?> realParameterClass) throws Exception {
		// The ARRAY's own connection and descriptor are used, so no connection is needed from the
		// caller.
		return convert(oracleType.getArray(), parameters, oracleType.getJavaSqlConnection(), realParameterClass, false,
				oracleType.getDescriptor());
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		Object result = set.getObject(parameters.getI());
		// Only STRUCT values are converted. Nulls and any other type are returned as read.
		if (result instanceof STRUCT) {
			result = convertToJavaTypeNotNull(parameters, (STRUCT) result);
		}
		return result;
	}
}
