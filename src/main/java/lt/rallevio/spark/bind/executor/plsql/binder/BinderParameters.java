/*
 * Carries everything a binder needs about one call parameter: the statement, the value, the
 * reflective caller, the declared class, annotations and generic type, the IN/OUT flags, size,
 * offsets, and objects registered for closing. A binder reads the statement and value from it and
 * may replace the value and class. Binder.convert does this on copies, one per array element. Four
 * fields are package-private and are also reachable through setters.
 */
package lt.rallevio.spark.bind.executor.plsql.binder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;

public class BinderParameters {
    private OracleCallableStatement   statement;

    private Object              value;

    private Method              caller;

    private int                 i;

    private Class<?>            parameterClass;

    private Annotation[]         parameterAnnotation;

    private Type                rawType;

    int                         size;

    boolean                     in;

    boolean                     out;

    int                         originalIndex;

    int                         outOffset;

    public BinderParameters(
            OracleCallableStatement statement,
            Object value,
            Method caller,
            int i,
            Class<?> parameterClass,
            Annotation[] parameterAnnotation,
            Type rawType, boolean isIn, boolean isOut, int originalIndex) {
        super();
        this.statement = statement;
        this.value = value;
        this.caller = caller;
        this.i = i;
        this.parameterClass = parameterClass;
        this.parameterAnnotation = parameterAnnotation;
        this.rawType = rawType;
        this.in = isIn;
        this.out = isOut;
        this.originalIndex = originalIndex;
    }

    /**
     * The copy carries all ten constructor values plus size and outOffset. It starts with its own
     * empty closeables list, so objects registered on a copy are not seen on the original. The
     * value object and the annotation array are shared references, not duplicated.
     */
    public BinderParameters copy() {
        BinderParameters result = new BinderParameters(statement, value, caller, i, parameterClass,
                parameterAnnotation, rawType, in, out, originalIndex);
        result.setSize(size);
        result.setOutOffset(outOffset);
        return result;
    }
    /**
     * One list per instance, created at construction and never replaced. Entries are plain
     * Objects, so no close method is enforced here.
     */
    private final List<Object>  closeables = new ArrayList<Object>();

    /**
     * @return the outOffset
     */
    public int getOutOffset() {
        return outOffset;
    }

    /**
     * @param outOffset the outOffset to set
     */
    public void setOutOffset(int outOffset) {
        this.outOffset = outOffset;
    }

    /**
     * @return the originalIndex
     */
    public int getOriginalIndex() {
        return originalIndex;
    }

    /**
     * @param originalIndex the originalIndex to set
     */
    public void setOriginalIndex(int originalIndex) {
        this.originalIndex = originalIndex;
    }

    /**
     * Returns true if parameter is used for input.
     */
    public boolean isIn() {
        return in;
    }

    /**
     * Sets whether parameter is used for input.
     */
    public void setIn(boolean in) {
        this.in = in;
    }

    /**
     * Returns true if parameter is used for output
     */
    public boolean isOut() {
        return out;
    }

    /**
     * Sets whether parameter is used for output.
     */
    public void setOut(boolean out) {
        this.out = out;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatement(OracleCallableStatement statement) {
        this.statement = statement;
    }

    public OracleCallableStatement getStatement() {
        return statement;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setCaller(Method caller) {
        this.caller = caller;
    }

    public Method getCaller() {
        return caller;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getI() {
        return i;
    }

    public void setParameterClass(Class<?> parameterClass) {
        this.parameterClass = parameterClass;
    }

    public Class<?> getParameterClass() {
        return parameterClass;
    }

    public void setParameterAnnotation(Annotation[] parameterAnnotation) {
        this.parameterAnnotation = parameterAnnotation;
    }

    public Annotation[] getParameterAnnotation() {
        return parameterAnnotation;
    }

    public void setRawType(Type rawType) {
        this.rawType = rawType;
    }

    public Type getRawType() {
        return rawType;
    }

    /**
     * Returns the live list, so changes made by callers are seen by this instance.
     */
    public List<Object> getCloseable() {
        return closeables;
    }

    /**
     * Registers closeable object in the context.
     */
    public void addCloseable(Object closeable) {
        closeables.add(closeable);
    }

    /**
     * Shows only the declared class and the annotations. The value is left out, and a null
     * annotation array prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(parameterClass).append(" / ");
        builder.append("annotations: ");
        if (null != parameterAnnotation) {
            builder.append(Arrays.asList(parameterAnnotation));
        } else {
            builder.append(parameterAnnotation);
        }
        return builder.toString();
    }
}
