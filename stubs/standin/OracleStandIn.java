/*
 * A STAND-IN FOR THE ORACLE DATABASE, for the tests and the example only; it is not part of the
 * library's jar. No Oracle database runs here, and the library reaches the database only through
 * an OracleCallableStatement and its connection, so those are java.lang.reflect.Proxy objects
 * answering just what the binders and the example call; anything else throws
 * UnsupportedOperationException. It runs no PL/SQL: the caller hands it a procedure, a Java
 * function standing for the block, that gets the IN values by position and gives the OUT values by
 * position.
 */
package standin;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public class OracleStandIn {

    /** The block that a call runs: IN values by position in, OUT values by position out. */
    public interface Procedure {
        Map<Integer, Object> call(Map<Integer, Object> in) throws Exception;
    }

    private static final List<String> SETTERS = Arrays.asList("setString", "setNString", "setInt", "setLong",
            "setFloat", "setDouble", "setTimestamp", "setNull", "setBlob", "setBinaryStream", "setClob",
            "setCharacterStream", "setARRAY", "setSTRUCT", "setOPAQUE");

    private static final List<String> GETTERS = Arrays.asList("getString", "getNString", "getInt", "getLong",
            "getFloat", "getDouble", "getTimestamp", "getCursor", "getBlob", "getBinaryStream", "getClob",
            "getCharacterStream", "getARRAY", "getSTRUCT", "getOPAQUE");

    /** The values set on the last statement, by position (a setNull gives null). */
    public final Map<Integer, Object> in = new HashMap<Integer, Object>();

    /** The setter that set each position of the last statement. */
    public final Map<Integer, String> setters = new HashMap<Integer, String>();

    /** The java.sql.Types of each position registered as OUT on the last statement. */
    public final Map<Integer, Integer> outTypes = new HashMap<Integer, Integer>();

    /** The SQL type name that setNull or registerOutParameter gave with a position of a named type. */
    public final Map<Integer, String> typeNames = new HashMap<Integer, String>();

    /** The values that the procedure gave, by position. */
    public final Map<Integer, Object> out = new HashMap<Integer, Object>();

    /** Synonyms of the all_synonyms view: "NAME/OWNER" to "TABLE_OWNER.TABLE_NAME". */
    private final Map<String, String[]> synonyms = new HashMap<String, String[]>();

    /** How often the all_synonyms view was queried. */
    public int synonymQueries;

    public Procedure procedure;

    private final String user;

    private final String url;

    private boolean wasNull;

    public OracleStandIn(String user, String url) {
        this.user = user;
        this.url = url;
    }

    public void addSynonym(String name, String owner, String tableOwner, String tableName) {
        synonyms.put(name + "/" + owner, new String[] { tableOwner, tableName });
    }

    public OracleConnection connection() {
        return proxy(OracleConnection.class, (self, method, args) -> {
            switch (method.getName()) {
            case "prepareCall":
                // The SQL text is ignored, unlike a real connection, which prepares the call it is
                // given.
                return statement((OracleConnection) self);
            case "getMetaData":
                return proxy(DatabaseMetaData.class,
                        (m, metaMethod, a) -> metaMethod.getName().equals("getUserName") ? user
                                : metaMethod.getName().equals("getURL") ? url : unsupported(metaMethod.getName()));
            case "createClob":
                return clob(new StringBuilder());
            case "prepareStatement":
                if (((String) args[0]).contains("all_synonyms")) {
                    return synonymQuery();
                }
                // any other query is not answered
            default:
                return unsupported(method.getName());
            }
        });
    }

    private OracleCallableStatement statement(OracleConnection connection) {
        in.clear();
        setters.clear();
        outTypes.clear();
        typeNames.clear();
        out.clear();
        return proxy(OracleCallableStatement.class, (self, method, args) -> {
            String name = method.getName();
            if ((name.equals("setNull") || name.equals("registerOutParameter"))
                    && args.length == 3 && args[2] instanceof String) {
                typeNames.put((Integer) args[0], (String) args[2]);
            }
            if (SETTERS.contains(name)) {
                in.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
                setters.put((Integer) args[0], name);
                return null;
            } else if (GETTERS.contains(name)) {
                Object value = out.get(args[0]);
                wasNull = value == null;
                Class<?> type = method.getReturnType();
                return type.isPrimitive() ? toNumber(wasNull ? 0 : (Number) value, type) : value;
            }
            switch (name) {
            case "registerOutParameter":
                outTypes.put((Integer) args[0], (Integer) args[1]);
                return null;
            case "execute":
                out.putAll(procedure.call(new HashMap<Integer, Object>(in)));
                return false;
            case "wasNull":
                return wasNull;
            case "getConnection":
                return connection;
            default:
                return unsupported(name);
            }
        });
    }

    /** A NULL number reads as 0, as a driver gives it. */
    private static Object toNumber(Number value, Class<?> type) {
        if (type == int.class) {
            return value.intValue();
        } else if (type == long.class) {
            return value.longValue();
        } else if (type == float.class) {
            return value.floatValue();
        } else if (type == double.class) {
            return value.doubleValue();
        }
        return value;
    }

    private PreparedStatement synonymQuery() {
        Map<Integer, String> values = new HashMap<Integer, String>();
        return proxy(PreparedStatement.class, (self, method, args) -> {
            switch (method.getName()) {
            case "setString":
                values.put((Integer) args[0], (String) args[1]);
                return null;
            case "executeQuery":
                synonymQueries++;
                // Only the two bound strings, name then owner, choose the answer. The query text
                // is never run, as a real driver would run it.
                String[] found = synonyms.get(values.get(1) + "/" + values.get(2));
                int[] types = { Types.VARCHAR, Types.VARCHAR };
                return found == null ? cursor(new String[] { "TABLE_OWNER", "TABLE_NAME" }, types)
                        : cursor(new String[] { "TABLE_OWNER", "TABLE_NAME" }, types, (Object[]) found);
            case "close":
                return null;
            default:
                return unsupported(method.getName());
            }
        });
    }

    /** An in-memory Clob that setString fills and getSubString, length and getCharacterStream read. */
    private static Clob clob(StringBuilder text) {
        return proxy(Clob.class, (self, method, args) -> {
            switch (method.getName()) {
            case "setString":
                int start = (int) (long) (Long) args[0] - 1;
                String value = (String) args[1];
                text.replace(start, Math.min(text.length(), start + value.length()), value);
                return value.length();
            case "getSubString":
                int from = (int) (long) (Long) args[0] - 1;
                return text.substring(from, Math.min(text.length(), from + (Integer) args[1]));
            case "length":
                return (long) text.length();
            case "getCharacterStream":
                return new StringReader(text.toString());
            default:
                return unsupported(method.getName());
            }
        });
    }

    /**
     * A cursor for a procedure to give back: the JDK's CachedRowSet over the given columns, their
     * java.sql.Types, and rows.
     */
    public static ResultSet cursor(String[] columns, int[] types, Object[]... rows) throws SQLException {
        RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
        metaData.setColumnCount(columns.length);
        for (int i = 0; i < columns.length; i++) {
            metaData.setColumnName(i + 1, columns[i]);
            metaData.setColumnType(i + 1, types[i]);
        }
        CachedRowSet set = RowSetProvider.newFactory().createCachedRowSet();
        set.setMetaData(metaData);
        for (Object[] row : rows) {
            // A row is inserted after the current one, so the cursor stands on the last row first.
            set.last();
            set.moveToInsertRow();
            for (int i = 0; i < row.length; i++) {
                set.updateObject(i + 1, row[i]);
            }
            set.insertRow();
            set.moveToCurrentRow();
        }
        set.beforeFirst();
        return set;
    }

    private static Object unsupported(String name) {
        throw new UnsupportedOperationException(name + " is not answered by the database stand-in");
    }

    /** A proxy of the type; Object's own methods answer by identity. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] { type },
                (self, method, args) -> {
                    switch (method.getDeclaringClass() == Object.class ? method.getName() : "") {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    case "toString":
                        return type.getSimpleName() + " of the database stand-in";
                    default:
                        return handler.invoke(self, method, args);
                    }
                });
    }
}
