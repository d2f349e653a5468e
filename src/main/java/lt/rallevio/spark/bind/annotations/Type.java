package lt.rallevio.spark.bind.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the Oracle type of a parameter or field, instead of the name derived from its class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Type {
    /**
     * The Oracle type name, used as given.
     */
    String value();
}
