/*
 * Checks how a Boolean parameter is bound. Its value goes in as an integer, 0 or 1, and the binder
 * emits PL/SQL that turns it into a boolean local variable named after the position, then back to
 * a number for OUT. Each test follows one parameter from bind through execute to fillObject.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.Collections;

import org.junit.Test;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

public class BooleanBinderTest extends BinderTestSupport {

    @Test
    public void inBooleanTravelsAsANumberThroughItsLocalVariable() throws Exception {
        BinderParameters parameters = declared("bool", false, true, false, 2);
        Binder<?> binder = bind(parameters);
        // false is set as 0 with setInt at position 2, and the PL/SQL text below assigns
        // to_boolean(?) to l_param_2.
        assertEquals(0, database.in.get(2));
        assertEquals("setInt", database.setters.get(2));
        assertTrue(binder.getStaticDeclare(parameters).contains("function to_boolean(p_param number) return boolean"));
        assertEquals("l_param_2 boolean;\n", binder.getDynamicDeclare(parameters));
        assertEquals("l_param_2", binder.getParamValueExp(parameters));
        assertEquals("  l_param_2 := to_boolean(?);\n", binder.getPreBeginPart(parameters));
        assertNull(binder.getPostBeginPart(parameters));
        assertTrue(binder.goesFirst(parameters));
    }

    @Test
    public void inOutBooleanReadsItsNumberAtTheShiftedPosition() throws Exception {
        BinderParameters parameters = declared("bool", true, true, true, 1);
        // With an out offset of 3 the OUT number is registered at 1 + 3 = 4, not at the IN
        // position 1, so the procedure must answer at 4.
        parameters.setOutOffset(3);
        parameters.setSize(1);
        Binder<?> binder = bind(parameters);
        assertEquals(1, database.in.get(1));
        assertEquals(Collections.singletonMap(4, Types.INTEGER), database.outTypes);
        assertEquals("  ? := to_number(l_param_1);\n", binder.getPostBeginPart(parameters));
        // Position 4 answers 0, which reads back as false.
        database.procedure = in -> Collections.singletonMap(4, 0);
        statement.execute();
        assertEquals(false, binder.fillObject(parameters));
        // fillObject leaves the position i at 1, the IN position, after reading at the shifted
        // one.
        assertEquals(1, parameters.getI());
    }

    @Test
    public void outBooleanOtherThanZeroOrOneIsRejected() throws Exception {
        BinderParameters parameters = declared("bool", null, false, true, 3);
        Binder<?> binder = bind(parameters);
        // An OUT-only boolean does not go first, unlike the IN one in the first test.
        assertFalse(binder.goesFirst(parameters));
        // 2 is neither 0 nor 1, so fillObject throws rather than mapping it to a boolean.
        database.procedure = in -> Collections.singletonMap(3, 2);
        statement.execute();
        try {
            binder.fillObject(parameters);
            fail();
        } catch (Exception e) {
            assertEquals("Something really bad has happened", e.getMessage());
        }
    }
}
