package lt.rallevio.spark.bind.executor.plsql.binder;

/**
 * Gives the binder for a parameter, or null so that another factory can try.
 */
public interface BinderFactory {

    /**
     * Returns null rather than throwing for a parameter it doesn't handle, so the next factory is
     * asked.
     */
    Binder<?> worksWith(BinderParameters params);
}
