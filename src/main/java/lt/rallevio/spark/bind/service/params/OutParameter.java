package lt.rallevio.spark.bind.service.params;

/**
 * Holds the value that a call returns through an OUT parameter.
 */
public class OutParameter<T> {
    /**
     * null until the call sets it.
     */
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
