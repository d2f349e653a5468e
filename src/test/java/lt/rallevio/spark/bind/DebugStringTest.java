/*
 * Checks getDebugString, the text a binder gives for a parameter. Strings and dates are quoted,
 * dates as year.month.day, time and milliseconds in brackets, arrays in square brackets, and beans
 * as their properties in name order. A parameter that is not IN shows as a question mark.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

public class DebugStringTest extends BinderTestSupport {

    private String debug(String declared, Object value, boolean in) throws Exception {
        // Every case is OUT as well, so only the in flag decides whether the value is shown.
        BinderParameters parameters = declared(declared, value, in, true, 1);
        return PLSQLExecutor.findBinder(parameters).getDebugString(parameters);
    }

    @Test
    public void debugTextShowsEachKindOfValue() throws Exception {
        Timestamp time = Timestamp.valueOf("2026-01-02 03:04:05.6");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        Person ann = new Person();
        ann.setName("Ann");
        ann.setAge(30);
        Object[][] cases = {
                { "string", "abc", "'abc'" },
                { "integer", 5, "5" },
                { "date", time, "'2026.01.02 03:04:05 (600)'" },
                { "calendar", calendar, "'2026.01.02 03:04:05 (600)'" },
                { "strings", new String[] { "a", null }, "['a', null]" },
                { "numbers", new int[][] { { 1, 2 }, { 3 } }, "[[1, 2], [3]]" },
                { "person", ann, "[age = 30, name = 'Ann', notes = null]" },
                { "string", null, "null" } };
        for (Object[] row : cases) {
            // The field name is the assertion message, so a failure tells which kind broke.
            assertEquals((String) row[0], row[2], debug((String) row[0], row[1], true));
        }
        assertEquals("?", debug("string", "abc", false));
        // A Document is printed as its XML text in quotes followed by a new line.
        assertTrue(debug("document", XmlBinderTest.document("<a>1</a>"), true).contains("<a>1</a>'\n"));
    }
}
