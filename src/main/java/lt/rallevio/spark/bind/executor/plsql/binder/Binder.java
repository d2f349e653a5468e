/*
 * Converts values between Java and Oracle PL/SQL forms for one parameter of a callable statement,
 * where T is the Oracle-side representation a subclass works with. bind drives the input side: a
 * null value goes to setNull, any other value goes through convertToPlsql and then setParameter,
 * and output registration follows when the parameter is OUT. Results come back through fillObject,
 * which reads the statement via getParameterNullable and then convertToJavaType, or through the
 * Datum and ResultSet variants. Array support builds ARRAY objects whose SQL type name is resolved
 * from a Type annotation or a synonym lookup. The lookup result is kept in a static cache shared
 * by all binders.
 */
package lt.rallevio.spark.bind.executor.plsql.binder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lt.rallevio.spark.bind.annotations.Type;
import lt.rallevio.spark.bind.executor.Utils;
import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;

public abstract class Binder<T> {

    /**
     * Input is handled before output, so an IN OUT parameter is first given its value and then
     * registered. The connection comes from the statement, so any Oracle objects are created on
     * the connection that will execute the call.
     */
    public void bind(BinderParameters parameters) throws Exception {
        if (parameters.isIn()) {
            if (parameters.getValue() == null) {
                setNull(parameters);
            } else {
                Connection conn = parameters.getStatement().getConnection();
                T parameter = convertToPlsql(parameters, conn);
                setParameter(parameters, parameter);
            }
        }

        if (parameters.isOut()) {
            registerOut(parameters);
        }
    }

    protected abstract void registerOut(BinderParameters parameters) throws Exception;

    protected abstract void setParameter(BinderParameters parameters, T value) throws Exception;

    protected abstract void setNull(BinderParameters parameters) throws Exception;

    protected abstract int getPlsqlType();

    /**
     * A null Oracle value yields null without reaching the subclass, so convertToJavaTypeNotNull
     * can assume a non-null argument.
     */
    public Object convertToJavaType(BinderParameters parameters, T oracleType) throws Exception {
        return oracleType == null ? null : convertToJavaTypeNotNull(parameters, oracleType);
    }

    /**
     * The Datum is first turned into T by the subclass's getParameter and then converted. The
     * default three-argument convertToJavaTypeNotNull ignores originalType.
     */
    public Object convertToJavaType(BinderParameters parameters, Datum datum, String originalType) throws Exception {
        return datum == null ? null
                : convertToJavaTypeNotNull(parameters, getParameter(parameters, datum), originalType);
    }

    public abstract Object convertFromResultSet(BinderParameters parameters, ResultSet rs) throws Exception;

    protected abstract T getParameter(BinderParameters parameters, Datum datum) throws Exception;

    protected Object convertToJavaTypeNotNull(BinderParameters parameters, T oracleType, String originalType)
            throws Exception {
        return convertToJavaTypeNotNull(parameters, oracleType);
    }

    protected abstract Object convertToJavaTypeNotNull(BinderParameters parameters, T oracleType) throws Exception;

    public T convertToPlsql(BinderParameters parameters, Connection conn) throws Exception {
        return parameters.getValue() == null ? null : convertToPlsqlNotNull(parameters, conn);
    }

    /**
     * @param typeName type name passed from the caller.
     */
    public T convertToPlsql(BinderParameters parameters, Connection conn, String typeName) throws Exception {
        return parameters.getValue() == null ? null : convertToPlsqlNotNull(parameters, conn, typeName);
    }

    protected abstract T convertToPlsqlNotNull(BinderParameters parameters, Connection conn) throws Exception;

    /**
     * @param typeName type name passed from the caller.
     */
    protected abstract T convertToPlsqlNotNull(BinderParameters parameters, Connection conn, String typeName)
            throws Exception;

    protected abstract T getParameter(BinderParameters parameters) throws Exception;

    /**
     * By default this simply delegates to getParameter. It is the point a subclass overrides when
     * reading a value can produce null.
     */
    protected T getParameterNullable(BinderParameters parameters) throws Exception {
        return getParameter(parameters);
    }

    /**
     * Reads the bound output value and converts it. A null read gives null.
     */
    public Object fillObject(BinderParameters parameters) throws Exception {
        T parameter = getParameterNullable(parameters);
        return convertToJavaType(parameters, parameter);
    }

    public abstract Object convertToJavaArray(BinderParameters parameters, ARRAY arr, Class<?> realParameter)
            throws Exception;

    /**
     * Three overloads chain together here: a type name is resolved, a descriptor is built from
     * that name, and the ARRAY is built from the descriptor and the raw parameter value.
     */
    public ARRAY convertToPlsqlArray(BinderParameters parameters, Connection conn, Class<?> realParameter)
            throws Exception {
        return convertToPlsqlArray(parameters, conn, realParameter, getArrayTypeName(parameters, realParameter));
    }

    public ARRAY convertToPlsqlArray(BinderParameters parameters, Connection conn, Class<?> realParameter,
            String typeName) throws Exception {
        ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(typeName, conn);
        return convertToPlsqlArray(parameters, conn, realParameter, descriptor);
    }

    public ARRAY convertToPlsqlArray(BinderParameters parameters, Connection conn, Class<?> realParameter,
            ArrayDescriptor descriptor) throws Exception {
        return new ARRAY(descriptor, conn, parameters.getValue());
    }

    /**
     * The suffix gets one "_ARRAY" per array dimension. For example, the class name "[[I" has its
     * last '[' at index 1, so it is cut to "[[" and becomes "_ARRAY_ARRAY". With an element class
     * Foo, the potential name is then "FOO_ARRAY_ARRAY", unless the element name itself resolves
     * differently. A Type annotation on the parameter replaces the whole composed name.
     * SQLException is rethrown unchecked because this method declares no checked exceptions.
     */
    public String getArrayTypeName(BinderParameters parameters, Class<?> realParameter) {
        StringBuffer suffix = new StringBuffer(parameters.getParameterClass().getName());
        suffix.setLength(suffix.lastIndexOf("[") + 1);
        suffix.trimToSize();
        String result = suffix.toString().replaceAll("\\[", "_ARRAY");

        try {
            return getTypeNameFromAnnotationOrDb(parameters.getParameterAnnotation(),
                    getOracleName(parameters, realParameter) + result, parameters.getStatement().getConnection());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shared by every binder instance and synchronized for concurrent use. It holds only names
     * found by the synonym lookup, including fallbacks; annotation values are never stored.
     */
    private static final Map<String, String> typeNameCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The key joins the potential name, the database user and the connection URL with ':'. This
     * lets the same name resolve separately per user and per database.
     */
    private String getTypeNameCacheKey(Connection connection, String potential) throws SQLException {
        StringBuilder sb = new StringBuilder(potential)
                .append(':')
                .append(connection.getMetaData().getUserName())
                .append(':')
                .append(connection.getMetaData().getURL());
        return sb.toString();
    }

    /**
     * Resolves the type name from the {@link Type} annotation, or else through the user's synonyms,
     * falling back to the given name.
     */
    private String getTypeNameFromAnnotationOrDb(Annotation[] ants, String potential, Connection connection)
            throws SQLException {
        // The key is built even when an annotation is present, which costs two metadata calls.
        String key = getTypeNameCacheKey(connection, potential);
        Type t = (Type) Utils.getAnnotation(ants, Type.class);
        // An annotation bypasses the cache entirely; the cache is consulted only for unannotated
        // parameters.
        String typeName = null == t ? typeNameCache.get(key) : null;
        if (null == typeName) {
            if (null != t) {
                typeName = t.value();
            } else {
                // Looks for a synonym with exactly this name that the current user owns. A hit
                // gives "owner.name" of its target; a miss keeps the potential name unchanged.
                PreparedStatement st = connection
                        .prepareStatement("select table_owner, table_name from all_synonyms where synonym_name = ? and owner = ?");
                try {
                    st.setString(1, potential);
                    st.setString(2, connection.getMetaData().getUserName());
                    ResultSet rs = st.executeQuery();
                    try {
                        if (rs.next()) {
                            typeName = rs.getString(1) + "." + rs.getString(2);
                        } else {
                            typeName = potential;
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    st.close();
                }
                // Misses are cached too, so later calls with the same key skip the query.
                typeNameCache.put(key, typeName);
            }
        }
        return typeName;
    }

    /**
     * Resolves an element class name through the same annotation and synonym logic, turning
     * SQLException into RuntimeException.
     */
    public String getOracleName(BinderParameters parameters, Class<?> parameterClass) {
        try {
            return getTypeNameFromAnnotationOrDb(parameters.getParameterAnnotation(),
                    getOracleNameFromClass(parameterClass), parameters.getStatement().getConnection());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A class named Foo gives "FOO", since package and outer-class parts are not part of the
     * simple name.
     */
    protected String getOracleNameFromClass(Class<?> parameterClass) {
        return parameterClass.getSimpleName().toUpperCase();
    }

    /**
     * Strips every array dimension; for example, int[][] gives int, and a non-array class comes
     * back unchanged.
     */
    protected static Class<?> getRealParameter(Class<?> parameterClass) {
        while (parameterClass.getComponentType() != null) {
            parameterClass = parameterClass.getComponentType();
        }
        return parameterClass;
    }

    /**
     * Returns null when there is no original or the index is past its end. This lets a result
     * array be longer than the input. A non-null original must be an array, or Array.getLength
     * throws.
     */
    protected static Object getValueFromOriginal(Object original, int index) {
        if (original == null || index >= Array.getLength(original)) {
            return null;
        }

        return Array.get(original, index);
    }

    protected abstract Object convertSimpleArray(Object value, BinderParameters parameters, Connection conn,
            Class<?> realParameterClass, boolean toPLSql, ArrayDescriptor descriptor) throws Exception;

    /**
     * "[[I" gives "[[", "[Ljava.lang.String;" gives "[", and a non-array class gives "".
     */
    protected String getPrefix(Class<?> c) {
        String prefix = c.getName();
        if (prefix.contains("[")) {
            prefix = prefix.substring(0, prefix.lastIndexOf('[') + 1);
        } else {
            prefix = "";
        }
        return prefix;
    }

    /**
     * Recursive conversion of nested arrays; the parameter class must be an array class. For
     * int[][][], each level has an array component type and so recurses with int[][] and then
     * int[]. At int[] the component type int is not an array, so convertSimpleArray handles that
     * innermost level.
     */
    protected Object convert(Object value, BinderParameters parameters, Connection conn, Class<?> realParameterClass,
            boolean toPLSql, ArrayDescriptor descriptor) throws Exception {
        if (!parameters.getParameterClass().getComponentType().isArray()) {
            return convertSimpleArray(value, parameters, conn, realParameterClass, toPLSql, descriptor);
        }

        // When reading from the database, an ARRAY is unwrapped to its Java array before it is
        // indexed.
        if (value instanceof ARRAY) {
            value = ((ARRAY) value).getArray();
        }

        String prefix = getPrefix(parameters.getParameterClass());
        // The bracket prefix minus one '[' has one dimension fewer than the parameter class, which
        // suits the elements of the result. Elements are typed as Object when converting to PL/SQL
        // and as the real element class otherwise.
        Class<?> toBeHeld = PLSQLExecutor.getClass(toPLSql ? Object.class : realParameterClass, prefix.substring(1));
        int arrayLength = Array.getLength(value);
        Object[] result = (Object[]) Array.newInstance(toBeHeld, arrayLength);

        for (int i = 0; i < arrayLength; i++) {
            // Each element gets its own copy of the parameters, with the matching element of the
            // original value and the component class. Sibling conversions therefore do not affect
            // each other.
            BinderParameters newParameters = parameters.copy();
            newParameters.setValue(getValueFromOriginal(parameters.getValue(), i));
            newParameters.setParameterClass(parameters.getParameterClass().getComponentType());

            result[i] = convert(Array.get(value, i), newParameters, conn, realParameterClass, toPLSql, descriptor);
            if (!toPLSql) {
                // When converting to Java, each source slot is set to null once converted, leaving
                // the source array emptied.
                Array.set(value, i, null);
            }
        }
        return result;
    }

    /**
     * The SQL-generation hooks below have neutral defaults: no static declaration, an empty
     * dynamic declaration, a plain "?" placeholder, no pre- or post-begin text, and no ordering
     * preference. Subclasses override only what they need.
     */
    public String getStaticDeclare(BinderParameters parameters) {
        return null;
    }

    public String getDynamicDeclare(BinderParameters parameters) {
        return "";
    }

    public String getParamValueExp(BinderParameters parameters) {
        return "?";
    }

    public String getPreBeginPart(BinderParameters parameters) {
        return "";
    }

    public String getPostBeginPart(BinderParameters parameters) {
        return null;
    }

    public boolean goesFirst(BinderParameters parameters) {
        return false;
    }

    public boolean isLast(BinderParameters parameters) {
        return false;
    }
    /**
     * An OUT-only parameter has no input to show, so it prints as "?". A null input prints as
     * "null".
     */
    public String getDebugString(BinderParameters parameters) throws Exception {
        if (parameters.isOut() && !parameters.isIn()) {
            return "?";
        } else if (parameters.getValue() == null) {
            return "null";
        } else {
            return getDebugStringNotNull(parameters);
        }
    }

    /**
     * Text longer than 512 characters is cut to 512 plus "...". Square brackets become braces, so
     * "[1, 2]" prints as "{1, 2}".
     */
    protected String getDebugStringNotNull(BinderParameters parameters) throws Exception {
        String string = String.valueOf(parameters.getValue());
        if (string.length() > 512) {
            string = string.substring(0, 512) + "...";
        }
        return string.replaceAll("\\[", "{").replaceAll("\\]", "}");
    }
}
