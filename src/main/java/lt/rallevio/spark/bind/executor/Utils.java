package lt.rallevio.spark.bind.executor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {

    /**
     * Gives the first annotation of the given type, or null when there is none or the array is
     * null.
     */
    public static Annotation getAnnotation(Annotation[] annotations, Class<? extends Annotation> type) {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (type.isInstance(annotation)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /**
     * Gives the bean properties of a class, without Object's "class", keyed by the upper-cased
     * property name when upperCase is true, as Oracle names attributes and columns, else by the
     * plain name.
     */
    public static Map<String, PropertyDescriptor> hashDescriptors(Class<?> c, boolean upperCase) throws IntrospectionException {
        // LinkedHashMap keeps the order the Introspector gives.
        Map<String, PropertyDescriptor> result = new LinkedHashMap<String, PropertyDescriptor>();
        // Stopping at Object.class leaves out the "class" property of getClass.
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors()) {
            String name = descriptor.getName();
            // Names that differ only in case collide when upper-cased: the later descriptor
            // replaces the earlier but keeps the earlier's place.
            result.put(upperCase ? name.toUpperCase() : name, descriptor);
        }
        return result;
    }
}
