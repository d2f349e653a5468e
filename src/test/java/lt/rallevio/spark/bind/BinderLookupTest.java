/*
 * Checks the order of PLSQLExecutor's factories. Each named property is declared, and the test
 * asserts the exact class of the binder findBinder returns. The pairs that matter are IntBinder
 * against IntegerBinder, StringNCharBinder against StringBinder, CalendarBinder against
 * DateBinder, and TypedCursorBinder against CursorBinder. The exact class matters because a parent
 * binder that accepted the value would also look right to an assignability check.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.CalendarBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.BooleanBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.CursorBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.DateBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.IntBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.IntegerBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.StringBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.StringNCharBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.TableBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.TypedCursorBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml.DOMBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ArrayBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.BlobBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobReaderBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobStringBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.StructBinder;

public class BinderLookupTest extends BinderTestSupport {

    @Test
    public void findsTheMostSpecificBinderFirst() throws Exception {
        // "clob" needs ClobStringBinder, which is asked before AtomicBinder takes any String.
        // "person" reaches StructBinder, the last factory, only after every other factory
        // declines.
        Object[][] expected = {
                { "string", StringBinder.class },
                { "nchar", StringNCharBinder.class },
                { "clob", ClobStringBinder.class },
                { "integer", IntegerBinder.class },
                { "primitiveInt", IntBinder.class },
                { "bool", BooleanBinder.class },
                { "date", DateBinder.class },
                { "calendar", CalendarBinder.class },
                { "document", DOMBinder.class },
                { "rows", CursorBinder.class },
                { "people", TypedCursorBinder.class },
                { "table", TableBinder.class },
                { "strings", ArrayBinder.class },
                { "blob", BlobBinder.class },
                { "sqlClob", ClobBinder.class },
                { "reader", ClobReaderBinder.class },
                { "person", StructBinder.class } };
        for (Object[] row : expected) {
            // The property name is the failure message, so a wrong factory order points at the row
            // it broke. getClass equality means a subclass returned where a superclass is expected
            // also fails.
            assertEquals((String) row[0], row[1],
                    PLSQLExecutor.findBinder(declared((String) row[0], null, true, false, 1)).getClass());
        }
    }
}
