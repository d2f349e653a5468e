/*
 * Checks scalar binding in one statement. Each kind of Declared field is bound at its own position
 * as IN and OUT, the procedure echoes the IN map as OUT, and every value must come back as
 * expected. A second test binds null for several kinds and expects setNull. It then expects null
 * for boxed types and zero for primitives, both from fillObject and from convertFromResultSet on a
 * one-column cursor.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import standin.OracleStandIn;

public class ScalarBinderTest extends BinderTestSupport {

    @Test
    public void setsInValuesAndReadsOutValuesBack() throws Exception {
        // One instant serves all date kinds: a Date and a Time of it go in with setTimestamp and
        // read back as this Timestamp, while the Calendar reads back as a Calendar.
        Timestamp time = Timestamp.valueOf("2026-01-02 03:04:05.6");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // declared parameter, IN value, setter, OUT type, value read back
        Object[][] kinds = {
                { "string", "abc", "setString", Types.VARCHAR, "abc" },
                { "nchar", "žąsis", "setNString", Types.NVARCHAR, "žąsis" },
                { "integer", 5, "setInt", Types.INTEGER, 5 },
                { "primitiveInt", 6, "setInt", Types.INTEGER, 6 },
                { "longValue", 7L, "setLong", Types.BIGINT, 7L },
                { "primitiveLong", 8L, "setLong", Types.BIGINT, 8L },
                { "doubleValue", 1.5d, "setDouble", Types.DOUBLE, 1.5d },
                { "primitiveDouble", 2.5d, "setDouble", Types.DOUBLE, 2.5d },
                { "floatValue", 3.5f, "setFloat", Types.FLOAT, 3.5f },
                { "primitiveFloat", 4.5f, "setFloat", Types.FLOAT, 4.5f },
                { "date", new Date(time.getTime()), "setTimestamp", Types.TIMESTAMP, time },
                { "timestamp", time, "setTimestamp", Types.TIMESTAMP, time },
                { "time", new Time(time.getTime()), "setTimestamp", Types.TIMESTAMP, time },
                { "calendar", calendar, "setTimestamp", Types.TIMESTAMP, calendar } };
        // All 14 binders are bound before the single execute, so positions 1 to 14 share one
        // statement; each binder is kept to fill its own value afterwards.
        BinderParameters[] parameters = new BinderParameters[kinds.length];
        Binder<?>[] binders = new Binder<?>[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            parameters[i] = declared((String) kinds[i][0], kinds[i][1], true, true, i + 1);
            binders[i] = bind(parameters[i]);
        }
        // Echoes every IN value as the OUT value at the same position.
        database.procedure = in -> in;
        statement.execute();
        for (int i = 0; i < kinds.length; i++) {
            String name = (String) kinds[i][0];
            assertEquals(name, kinds[i][2], database.setters.get(i + 1));
            assertEquals(name, kinds[i][3], database.outTypes.get(i + 1));
            assertEquals(name, kinds[i][4], binders[i].fillObject(parameters[i]));
        }
    }

    @Test
    public void nullGoesInThroughSetNullAndComesBackAsNullOrZero() throws Exception {
        String[] names = { "integer", "primitiveInt", "primitiveDouble", "calendar" };
        // Boxed Integer and Calendar read back null; the primitive int and double read back 0 and
        // 0.0.
        Object[] back = { null, 0, 0d, null };
        BinderParameters[] parameters = new BinderParameters[names.length];
        Binder<?>[] binders = new Binder<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            parameters[i] = declared(names[i], null, true, true, i + 1);
            binders[i] = bind(parameters[i]);
        }
        database.procedure = in -> in;
        statement.execute();
        // A one-row cursor whose single column is NULL, to show that the result-set path gives the
        // same null or zero.
        ResultSet column = OracleStandIn.cursor(new String[] { "N" }, new int[] { Types.INTEGER },
                new Object[] { null });
        // Moves onto the row, since convertFromResultSet reads the current row.
        column.next();
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], "setNull", database.setters.get(i + 1));
            assertNull(names[i], database.in.get(i + 1));
            assertEquals(names[i], back[i], binders[i].fillObject(parameters[i]));
            // Points each parameter at column 1 of the cursor, after fillObject has used its
            // statement position.
            parameters[i].setI(1);
            assertEquals(names[i], back[i], binders[i].convertFromResultSet(parameters[i], column));
        }
    }
}
