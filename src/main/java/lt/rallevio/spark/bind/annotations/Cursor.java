package lt.rallevio.spark.bind.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an array or List parameter or field that is read from a cursor, row by row, into beans.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Cursor {}
