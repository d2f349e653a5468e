/*
 * Checks cursor OUT parameters. The procedure answers the parameter's position with a CachedRowSet
 * from OracleStandIn.cursor, and fillObject turns it into the declared shape: an array of maps
 * keyed by column name, an array or list of beans, or a QueryResult of names and string rows.
 * Binding a cursor as IN is refused. The call helper runs bind, sets the procedure, executes and
 * fills, in that order, since execute runs the procedure and fillObject reads what execute stored.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.junit.Test;

import lt.rallevio.spark.bind.annotations.Clob;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobStringBinder;
import standin.OracleStandIn;

public class CursorBinderTest extends BinderTestSupport {

    private Object call(BinderParameters parameters, ResultSet cursor) throws Exception {
        Binder<?> binder = bind(parameters);
        // Answers at parameters.getI(), the position the binder reads, so the cursor lands where
        // fillObject looks.
        database.procedure = in -> Collections.singletonMap(parameters.getI(), cursor);
        statement.execute();
        return binder.fillObject(parameters);
    }

    /**
     * Three columns; EXTRA has no property in Person, so the bean tests show that such a column is
     * skipped.
     */
    private static ResultSet people(Object[]... rows) throws Exception {
        return OracleStandIn.cursor(new String[] { "NAME", "AGE", "EXTRA" },
                new int[] { Types.VARCHAR, Types.INTEGER, Types.VARCHAR }, rows);
    }

    @Test
    public void cursorGivesMapsOfRowsKeyedByColumnName() throws Exception {
        Map<?, ?>[] rows = (Map<?, ?>[]) call(declared("rows", null, false, true, 1),
                people(new Object[] { "Ann", 30, "x" }, new Object[] { "Bob", 40, "y" }));
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("NAME", "Ann");
        first.put("AGE", 30);
        first.put("EXTRA", "x");
        // Each row map holds every column, EXTRA included, with AGE kept as the Integer the row
        // gave.
        assertEquals(2, rows.length);
        assertEquals(first, rows[0]);
        assertEquals("Bob", rows[1].get("NAME"));
    }

    @Test
    public void mapInterfacesGetAnImplementingClass() throws Exception {
        // Pairs of declared array class and the class expected of each row: an interface gets a
        // concrete map, while a concrete TreeMap array keeps TreeMap.
        Class<?>[][] expected = { { Map[].class, HashMap.class }, { SortedMap[].class, TreeMap.class },
                { ConcurrentMap[].class, ConcurrentHashMap.class }, { TreeMap[].class, TreeMap.class } };
        for (Class<?>[] row : expected) {
            // parameter is used because these array types are not fields of Declared.
            Object[] rows = (Object[]) call(parameter(row[0], null, false, true, 1), people(new Object[] { "Ann", 30, "x" }));
            assertEquals(row[1], rows[0].getClass());
        }
    }

    @Test
    public void cursorsMayNotBePassedIn() throws Exception {
        // Both a null and an empty array are refused, so the check depends on the IN direction,
        // not on the value.
        for (Object value : new Object[] { null, new Map<?, ?>[0] }) {
            try {
                bind(declared("rows", value, true, false, 1));
                fail();
            } catch (Exception e) {
                assertEquals("Cursors may not be passed to pl/sql", e.getMessage());
            }
        }
    }

    @Test
    public void typedCursorFillsBeansAndSkipsColumnsWithNoProperty() throws Exception {
        Person[] people = (Person[]) call(declared("people", null, false, true, 1),
                people(new Object[] { "Ann", 30, "x" }, new Object[] { "Bob", null, "y" }));
        assertEquals(2, people.length);
        assertEquals("Ann", people[0].getName());
        assertEquals(30, people[0].getAge());
        assertEquals("Bob", people[1].getName());
        // A NULL AGE leaves the int property at its default 0.
        assertEquals(0, people[1].getAge());
    }

    @Test
    public void typedCursorGivesAListForAListOrAnOutParameterOfList() throws Exception {
        BinderParameters list = declared("personList", null, false, true, 1);
        BinderParameters holder = declared("personHolder", null, false, true, 1);
        // The holder's class is set to List, the class inside the OutParameter, so both parameters
        // yield a List of Person.
        holder.setParameterClass(List.class);
        for (BinderParameters parameters : Arrays.asList(list, holder)) {
            List<?> people = (List<?>) call(parameters, people(new Object[] { "Ann", 30, "x" }));
            assertEquals("Ann", ((Person) people.get(0)).getName());
        }
    }

    @Test
    public void typedCursorNamesTheFieldThatFails() throws Exception {
        // AGE is VARCHAR here, and "old" cannot fill the int age, so the error names the field age
        // and the bean class.
        ResultSet cursor = OracleStandIn.cursor(new String[] { "NAME", "AGE" },
                new int[] { Types.VARCHAR, Types.VARCHAR }, new Object[] { "Ann", "old" });
        try {
            call(declared("people", null, false, true, 1), cursor);
            fail();
        } catch (Exception e) {
            assertEquals("An error occured while retrieving field 'age' of class " + Person.class.getName(),
                    e.getMessage());
        }
    }

    public static class Letter {
        @Clob String body;
        Reader notes;
        InputStream data;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public Reader getNotes() {
            return notes;
        }

        public void setNotes(Reader notes) {
            this.notes = notes;
        }

        public InputStream getData() {
            return data;
        }

        public void setData(InputStream data) {
            this.data = data;
        }
    }

    @Test
    public void typedCursorReadsLobPropertiesAsTheirOutValuesAre() throws Exception {
        // BODY fills a @Clob String, NOTES a Reader and DATA an InputStream, so each property
        // takes the value in the form its own type needs.
        ResultSet cursor = OracleStandIn.cursor(new String[] { "BODY", "NOTES", "DATA" },
                new int[] { Types.LONGVARCHAR, Types.LONGVARCHAR, Types.LONGVARBINARY },
                // getObject gives the StringBuilder, as Oracle's gives a Clob: only the stream is text.
                new Object[] { new StringBuilder("Dear Ann"), "seen", new byte[] { 7, 8 } });
        Letter letter = ((Letter[]) call(declared("letters", null, false, true, 1), cursor))[0];
        assertEquals("Dear Ann", letter.getBody());
        // NOTES comes back as a Reader, read into a String with ClobStringBinder.toString.
        assertEquals("seen", ClobStringBinder.toString(letter.getNotes()));
        assertArrayEquals(new byte[] { 7, 8 }, letter.getData().readAllBytes());
    }

    @Test
    public void cursorGivesAQueryResultOfNamesAndStringRows() throws Exception {
        // Every cell is turned into a String, so AGE 30 becomes "30", while a NULL stays null
        // rather than the text null.
        QueryResult table = (QueryResult) call(declared("table", null, false, true, 1),
                people(new Object[] { "Ann", 30, "x" }, new Object[] { "Bob", 40, null }));
        assertEquals(Arrays.asList("NAME", "AGE", "EXTRA"), table.getNames());
        assertEquals(2, table.getRows().size());
        assertArrayEquals(new String[] { "Ann", "30", "x" }, table.getRows().get(0));
        assertArrayEquals(new String[] { "Bob", "40", null }, table.getRows().get(1));
    }
}
