/*
 * Carries user messages as a checked exception, with an optional detail string passed to Exception
 * as its message. Every public constructor ends in one of the two two-argument constructors, which
 * keep the list non-empty by adding an error-severity fallback message when given null or nothing;
 * the protected constructor leaves the list empty.
 */
package lt.rallevio.spark.bind.executor.plsql.errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SparkBusinessException
	extends Exception
	implements SparkHasMessages {
	// ----- private constant -----
	private static final long serialVersionUID = 1L;
	// ----- private instance attribute -----
	private Collection<SparkUserMessage> messages = new ArrayList<SparkUserMessage>();
	// ----- protected instance constructors -----
	protected SparkBusinessException() {
	}

	// ----- public instance constructors -----
	public SparkBusinessException(SparkUserMessage message) {
		this(message, null);
	}

	public SparkBusinessException(SparkUserMessage[] messages) {
		// A null array is passed on as a null collection, so it reaches the fallback branch of the
		// collection constructor.
		this((messages == null ? null : Arrays.asList(messages)), null);
	}

	public SparkBusinessException(Collection<SparkUserMessage> messages) {
		this(messages, null);
	}

	public SparkBusinessException(SparkUserMessage message, String exceptionDetails) {
		super(exceptionDetails);
		if (message == null) {
			message = new Spr_user_message_ot(SparkMessageType.ERROR.getSeverity(), "Illegal creation of S2Exception: message is null");
		}
		this.messages.add(message);
	}

	public SparkBusinessException(Collection<SparkUserMessage> messages, String exceptionDetails) {
		super(exceptionDetails);
		if ((messages == null) || (messages.size() == 0)) {
			this.messages.add(new Spr_user_message_ot(SparkMessageType.ERROR.getSeverity(), "Illegal creation of S2Exception: messages is null"));
		} else {
			this.messages.addAll(messages);
		}
	}

	// ----- public instance methods -----
	@Override
	public Collection<SparkUserMessage> getMessages() {
		// Returns the same list the exception holds, so additions made through it appear in this
		// exception.
		return this.messages;
	}

	public void addMessage(SparkUserMessage message) {
		this.messages.add(message);
	}

	// ----- object overrides -----
	@Override
	public String toString() {
		return "SparkBusinessException [messages=" + this.messages + "]";
	}
}
