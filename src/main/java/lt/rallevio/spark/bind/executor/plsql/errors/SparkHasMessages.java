/*
 * Marks a serializable type that exposes a collection of user messages.
 */
package lt.rallevio.spark.bind.executor.plsql.errors;

import java.io.Serializable;
import java.util.Collection;

public interface SparkHasMessages
	extends Serializable {
	// ----- public instance methods -----
	public abstract Collection<SparkUserMessage> getMessages();
}
