/*
 * Tests ArrayBinder against OracleStandIn connections. It checks how the collection's Oracle type
 * name is resolved: through a synonym, a given name, or one derived from the element type. It also
 * checks that resolved names are cached per type name, user and URL. OUT collections, as mocked
 * oracle.sql.ARRAY values, are read into Java arrays element by element, and nested ones level by
 * level.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Types;
import java.util.Collections;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import standin.OracleStandIn;

public class ArrayBinderTest extends BinderTestSupport {

    /**
     * The statement is set before getOracleName because the name is looked up through it, so a
     * lookup runs against the given database's user, URL and synonyms.
     */
    private String typeName(String declared, OracleStandIn on) throws Exception {
        BinderParameters parameters = declared(declared, null, false, true, 1);
        parameters.setStatement((OracleCallableStatement) on.connection().prepareCall("call"));
        return PLSQLExecutor.findBinder(parameters).getOracleName(parameters, parameters.getParameterClass());
    }

    /**
     * The element binder reads these Datums through getOracleArray.
     */
    private static ARRAY array(Datum... elements) throws Exception {
        ARRAY array = mock(ARRAY.class);
        when(array.getOracleArray()).thenReturn(elements);
        return array;
    }

    @Test
    public void typeNameComesFromTypeFromASynonymOrFromTheElementName() throws Exception {
        // The synonym makes "strings" resolve to its target, APP.STRING_LIST. "typedStrings" gives
        // APP.NAMES with no synonym, and the nested int array "numbers" gives INT_ARRAY_ARRAY.
        database.addSynonym("STRING_ARRAY", "SCOTT", "APP", "STRING_LIST");
        assertEquals("APP.STRING_LIST", typeName("strings", database));
        assertEquals("APP.NAMES", typeName("typedStrings", database));
        assertEquals("INT_ARRAY_ARRAY", typeName("numbers", database));
    }

    @Test
    public void typeNamesAreCachedPerNameUserAndUrl() throws Exception {
        String url = "jdbc:oracle:thin:@localhost:1521/CACHE";
        OracleStandIn scott = new OracleStandIn("SCOTT", url);
        OracleStandIn hr = new OracleStandIn("HR", url);
        OracleStandIn elsewhere = new OracleStandIn("SCOTT", url + "2");
        scott.addSynonym("STRING_ARRAY", "SCOTT", "APP", "SCOTT_LIST");
        hr.addSynonym("STRING_ARRAY", "HR", "APP", "HR_LIST");
        assertEquals("APP.SCOTT_LIST", typeName("strings", scott));
        // Records the query count after the first lookup. The second lookup ignores the changed
        // synonym and adds no query, which proves the cached name was used.
        int queries = scott.synonymQueries;
        scott.addSynonym("STRING_ARRAY", "SCOTT", "APP", "CHANGED");
        assertEquals("APP.SCOTT_LIST", typeName("strings", scott));
        assertEquals(queries, scott.synonymQueries);
        // The same URL with user HR has its own cache entry and synonym.
        assertEquals("APP.HR_LIST", typeName("strings", hr));
        // The same user at another URL has no synonym, so it falls back to the plain name
        // STRING_ARRAY.
        assertEquals("STRING_ARRAY", typeName("strings", elsewhere));
    }

    @Test
    public void collectionIsReadIntoAJavaArrayThroughTheElementBinder() throws Exception {
        BinderParameters parameters = declared("strings", null, false, true, 1);
        Binder<?> binder = bind(parameters);
        // With no synonym here, the OUT registration uses type ARRAY and the bare name
        // STRING_ARRAY.
        assertEquals(Types.ARRAY, (int) database.outTypes.get(1));
        assertEquals("STRING_ARRAY", database.typeNames.get(1));
        // The null middle element stays null in the resulting String[].
        ARRAY array = array(chars("a"), null, chars("c"));
        database.procedure = in -> Collections.singletonMap(1, array);
        statement.execute();
        assertArrayEquals(new String[] { "a", null, "c" }, (String[]) binder.fillObject(parameters));
    }

    @Test
    public void nestedCollectionIsReadLevelByLevel() throws Exception {
        BinderParameters parameters = declared("numbers", null, false, true, 1);
        Binder<?> binder = bind(parameters);
        // The second inner array holds one null NUMBER, which the int element binder reads as 0,
        // giving { 0 }.
        Object[] rows = { array(new NUMBER(1), new NUMBER(2)), array((Datum) null) };
        ARRAY outer = mock(ARRAY.class);
        // The outer level is read through getArray and each inner level through getOracleArray.
        when(outer.getArray()).thenReturn(rows);
        database.procedure = in -> Collections.singletonMap(1, outer);
        statement.execute();
        assertArrayEquals(new int[][] { { 1, 2 }, { 0 } }, (int[][]) binder.fillObject(parameters));
    }
}
