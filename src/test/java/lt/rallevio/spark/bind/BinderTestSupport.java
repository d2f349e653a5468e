/*
 * Gives the binder tests a shared setup. Each instance gets its own OracleStandIn with a distinct
 * URL, and the @Before step prepares a fresh callable statement on it. The helpers build
 * BinderParameters either from a field of Declared, taking its class, generic type and
 * annotations, or from a bare class. bind finds the binder through PLSQLExecutor.findBinder and
 * binds at once, so a test can read what was set from the in, setters and outTypes maps.
 * prepareCall clears those maps, so it runs before any bind.
 */
package lt.rallevio.spark.bind;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.w3c.dom.Document;

import lt.rallevio.spark.bind.annotations.Clob;
import lt.rallevio.spark.bind.annotations.Cursor;
import lt.rallevio.spark.bind.annotations.NChar;
import lt.rallevio.spark.bind.annotations.Type;
import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.service.params.OutParameter;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CHAR;
import oracle.sql.CharacterSet;
import standin.OracleStandIn;

/**
 * A call on the database stand-in, and its parameters declared as a caller declares them.
 */
public abstract class BinderTestSupport {
    /**
     * Static counter shared by all test instances; each new instance takes the next number into
     * its URL, so no two instances in one JVM share a URL.
     */
    private static int databases;

    /** Each test has its own URL, so that the type-name cache carries nothing over. */
    protected final OracleStandIn database = new OracleStandIn("SCOTT", "jdbc:oracle:thin:@localhost:1521/T" + databases++);

    /**
     * Set by prepareCall before each test; every BinderParameters built here carries this
     * statement, so binders set and register their positions on it.
     */
    protected OracleCallableStatement statement;

    /** The parameters of the calls, as declared in Java. */
    static class Declared {
        String string;
        @NChar String nchar;
        @Clob String clob;
        Integer integer;
        int primitiveInt;
        Long longValue;
        long primitiveLong;
        Double doubleValue;
        double primitiveDouble;
        Float floatValue;
        float primitiveFloat;
        Boolean bool;
        Date date;
        Timestamp timestamp;
        Time time;
        Calendar calendar;
        Document document;
        Map<?, ?>[] rows;
        @Cursor Person[] people;
        @Cursor List<Person> personList;
        @Cursor OutParameter<List<Person>> personHolder;
        @Cursor CursorBinderTest.Letter[] letters;
        QueryResult table;
        String[] strings;
        @Type("APP.NAMES") String[] typedStrings;
        int[][] numbers;
        Blob blob;
        java.sql.Clob sqlClob;
        java.io.Reader reader;
        Person person;
        Person[] personArray;
        Employee employee;
    }

    @Before
    public void prepareCall() throws Exception {
        // The SQL text is not looked at; prepareCall on this connection clears the maps recorded
        // for the previous statement and returns a proxy that records each setter.
        statement = (OracleCallableStatement) database.connection().prepareCall("call");
    }

    /**
     * Builds parameters from the Declared field named name, so the binder sees the field's
     * declared class, generic type and annotations as a real call would; i is the 1-based
     * statement position and the last argument is one less, e.g. i = 2 gives 1.
     */
    protected BinderParameters declared(String name, Object value, boolean in, boolean out, int i) throws Exception {
        Field field = Declared.class.getDeclaredField(name);
        return new BinderParameters(statement, value, null, i, field.getType(), field.getAnnotations(),
                field.getGenericType(), in, out, i - 1);
    }

    /**
     * Like declared but for a bare class with no annotations, the class also serving as the
     * generic type; used for array types that are not fields of Declared.
     */
    protected BinderParameters parameter(Class<?> type, Object value, boolean in, boolean out, int i) {
        return new BinderParameters(statement, value, null, i, type, new Annotation[0], type, in, out, i - 1);
    }

    /**
     * findBinder picks the binder from the parameters, and bind sets IN values and registers OUT
     * positions on the statement at once, so the recorded maps can be checked right after.
     */
    protected Binder<?> bind(BinderParameters parameters) throws Exception {
        Binder<?> binder = PLSQLExecutor.findBinder(parameters);
        binder.bind(parameters);
        return binder;
    }

    /**
     * Wraps text in an oracle.sql.CHAR of the AL32UTF8 character set, the form a VARCHAR2
     * attribute of a struct takes in these tests.
     */
    protected static CHAR chars(String text) throws Exception {
        return new CHAR(text, CharacterSet.make(CharacterSet.AL32UTF8_CHARSET));
    }
}
