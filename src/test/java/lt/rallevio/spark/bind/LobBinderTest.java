/*
 * Checks LOB binding. A @Clob String goes in through setCharacterStream as a Reader, is registered
 * as CLOB, and comes back as a String read from the Reader the procedure returns. A String given
 * for a java.sql.Clob field is copied into a Clob that the connection creates, then set with
 * setClob.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Types;
import java.util.Collections;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobStringBinder;

public class LobBinderTest extends BinderTestSupport {

    @Test
    public void clobStringIsStreamedInAndReadBackAsAString() throws Exception {
        BinderParameters parameters = declared("clob", "a long text", true, true, 1);
        Binder<?> binder = bind(parameters);
        assertEquals("setCharacterStream", database.setters.get(1));
        // The IN value is a Reader, not the String, so it is read back to compare.
        assertEquals("a long text", ClobStringBinder.toString((Reader) database.in.get(1)));
        assertEquals(Types.CLOB, (int) database.outTypes.get(1));
        database.procedure = in -> Collections.singletonMap(1, new StringReader("the answer"));
        statement.execute();
        assertEquals("the answer", binder.fillObject(parameters));
    }

    @Test
    public void stringForAClobIsWrittenIntoANewClob() throws Exception {
        bind(declared("sqlClob", "text", true, false, 1));
        assertEquals("setClob", database.setters.get(1));
        Clob clob = (Clob) database.in.get(1);
        // getSubString counts from 1, so 1 with the full length reads the whole text.
        assertEquals("text", clob.getSubString(1, (int) clob.length()));
    }
}
