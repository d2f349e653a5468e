package lt.rallevio.spark.bind.executor.plsql;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderFactory;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.AtomicBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.CursorBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.TableBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.TypedCursorBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ArrayBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.BlobBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.BlobInputStreamBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobReaderBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.ClobStringBinder;
import lt.rallevio.spark.bind.executor.plsql.binder.composed.StructBinder;

/**
 * Chooses, per parameter, the binder that moves its value between Java and PL/SQL.
 */
public class PLSQLExecutor {

    /**
     * Asked in order, the more specific first: the annotation-led binders before AtomicBinder,
     * whose map takes any String; Map[] and QueryResult before any array; StructBinder, which
     * takes every class, last.
     */
    private static final BinderFactory[] FACTORIES = {
            TypedCursorBinder.getFactory(),
            ClobStringBinder.getFactory(),
            AtomicBinder.getFactory(),
            TableBinder.getFactory(),
            CursorBinder.getFactory(),
            ArrayBinder.getFactory(),
            BlobBinder.getFactory(),
            BlobInputStreamBinder.getFactory(),
            ClobBinder.getFactory(),
            ClobReaderBinder.getFactory(),
            StructBinder.getFactory() };

    /**
     * Gives the binder of the first factory that works with the parameter.
     */
    public static Binder<?> findBinder(BinderParameters parameters) {
        // The first non-null binder wins, so moving a factory in FACTORIES changes which binder a
        // parameter gets.
        for (BinderFactory factory : FACTORIES) {
            Binder<?> binder = factory.worksWith(parameters);
            if (binder != null) {
                return binder;
            }
        }
        // No factory took the parameter; callers get null, not an exception.
        return null;
    }

    /**
     * Gives the array class with one dimension per "[" of prefix over the component class, or the
     * class itself for "".
     */
    public static Class<?> getClass(Class<?> component, String prefix) {
        Class<?> result = component;
        // Only the prefix's length counts, not its characters: "[[" over int.class gives int[][].
        for (int i = 0; i < prefix.length(); i++) {
            result = result.arrayType();
        }
        return result;
    }
}
