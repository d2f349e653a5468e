package lt.rallevio.spark.bind.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String parameter or field that is bound as national characters (NVARCHAR).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NChar {}
