/*
 * Builds a PL/SQL block around greet, binds its five arguments and reads back its OUT values. It
 * first reflects greet, then makes one BinderParameters per argument and lets
 * PLSQLExecutor.findBinder choose each binder. Only the Boolean's binder adds text to the block.
 * The OracleStandIn's procedure lambda turns the bound IN values into OUT values. Every binder
 * needs the statement before bind, every bind must come before execute, and fillObject only reads
 * after execute.
 */
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lt.rallevio.spark.bind.annotations.Cursor;
import lt.rallevio.spark.bind.executor.plsql.PLSQLExecutor;
import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.errors.Spr_user_message_ot;

import oracle.jdbc.OracleCallableStatement;

import standin.OracleStandIn;

/**
 * Calls one procedure of the database stand-in (stubs/) the way a caller of this library does.
 */
public class Example {

    /** The PL/SQL procedure that the example calls, declared as a Java method. */
    public static void greet(String name, Integer count, Boolean loud, Date when,
            @Cursor Spr_user_message_ot[] messages) {
    }

    public static void main(String[] args) throws Exception {
        OracleStandIn database = new OracleStandIn("SCOTT", "jdbc:oracle:thin:@localhost:1521/STANDIN");
        // Stands for the block below: the boolean's number is position 1, then greet's ?s.
        database.procedure = in -> {
            // The loud flag arrives at position 1 as an Integer, with 1 meaning true.
            boolean loud = (Integer) in.get(1) == 1;
            String text = "Hello, " + in.get(2) + (loud ? "!" : ".");
            // count is IN OUT at position 3: binding 41 gives 42 back.
            int count = (Integer) in.get(3) + 1;
            Map<Integer, Object> out = new HashMap<Integer, Object>();
            out.put(3, count);
            out.put(4, Timestamp.valueOf(LocalDate.of(2026, 1, 1).plusDays(count).atStartOfDay()));
            int[] types = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR };
            // Gives position 5 a two-row cursor with upper-case column names; the second row
            // leaves PARAM1 null.
            out.put(5, OracleStandIn.cursor(new String[] { "SEVERITY", "CODE", "DEFAULT_TEXT", "PARAM1" }, types,
                    new Object[] { "I", "GREETING", loud ? text.toUpperCase() : text, String.valueOf(count) },
                    new Object[] { "S", "DONE", "Greeted " + count + " times", null }));
            return out;
        };

        // greet's body is empty; it is used only for its reflected parameter classes, annotations
        // and generic types, so these classes must match its declaration exactly.
        Method greet = Example.class.getMethod("greet", String.class, Integer.class, Boolean.class, Date.class,
                Spr_user_message_ot[].class);
        // Parallel arrays, indexed in greet's parameter order: name, count, loud, when, messages.
        String[] names = { "name", "count", "loud", "when", "messages" };
        // when and messages start as null because they are OUT-only.
        Object[] values = { "World", 41, true, null, null };
        // loud takes position 1 and the remaining ?s of the call follow from 2 to 5.
        int[] positions = { 2, 3, 1, 4, 5 };
        boolean[] in = { true, true, true, false, false };
        boolean[] out = { false, true, false, true, true };

        BinderParameters[] parameters = new BinderParameters[values.length];
        Binder<?>[] binders = new Binder<?>[values.length];
        // The statement is null here and is set only once the block exists; the final i is the
        // argument's index.
        for (int i = 0; i < values.length; i++) {
            parameters[i] = new BinderParameters(null, values[i], greet, positions[i], greet.getParameterTypes()[i],
                    greet.getParameterAnnotations()[i], greet.getGenericParameterTypes()[i], in[i], out[i], i);
            binders[i] = PLSQLExecutor.findBinder(parameters[i]);
        }
        // Only loud's binder shapes the block; the other arguments appear as plain ?s.
        Binder<?> loud = binders[2];
        // Joins the static and dynamic declare parts, then begin and the pre-begin part, and puts
        // loud's value expression third in the call.
        String block = "declare\n" + loud.getStaticDeclare(parameters[2]) + loud.getDynamicDeclare(parameters[2])
                + "begin\n" + loud.getPreBeginPart(parameters[2])
                + "  greet(?, ?, " + loud.getParamValueExp(parameters[2]) + ", ?, ?);\nend;";
        System.out.println(block);
        // The post-begin part is printed but not added to the block.
        System.out.println("loud's post-begin part: " + loud.getPostBeginPart(parameters[2]));

        OracleCallableStatement statement = (OracleCallableStatement) database.connection().prepareCall(block);
        for (int i = 0; i < values.length; i++) {
            // Must come before bind, because the binders reach the statement through
            // parameters.getStatement().
            parameters[i].setStatement(statement);
            binders[i].bind(parameters[i]);
            System.out.println(names[i] + " (" + binders[i].getClass().getSimpleName() + "): "
                    + binders[i].getDebugString(parameters[i]));
        }
        // Runs the procedure lambda, whose map supplies the OUT values at positions 3, 4 and 5.
        statement.execute();
        for (int i = 0; i < values.length; i++) {
            if (out[i]) {
                Object value = binders[i].fillObject(parameters[i]);
                // messages comes back as an array, so Arrays.toString prints its elements and not
                // the array's identity.
                System.out.println(names[i] + " = "
                        + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            }
        }
    }
}
