/*
 * Lists message kinds, each pairing a one-letter severity code with a numeric priority where
 * higher means more severe; getType maps a code back to its kind.
 */
package lt.rallevio.spark.bind.executor.plsql.errors;

public enum SparkMessageType {
	// ----- instances -----

	FATAL("F", 1000),
	ERROR("E", 800),
	CONFIRM("C", 700),
	WARNING("W", 600),
	INFO("I", 400),
	SUCCESS("S", 200);

	// ----- private fields -----
	private String severity;
	private int priority;

	// ----- private constructors -----
	private SparkMessageType(String severity, int priority) {
		this.severity = severity;
		this.priority = priority;
	}

	// ----- public methods -----
	public String getSeverity() {
		return this.severity;
	}

	public int getPriority() {
		return this.priority;
	}

	public String getNameLower() {
		return this.name().toLowerCase();
	}

	// Types at least as severe as ERROR count as errors
	public boolean isError() {
		// FATAL (1000) and ERROR (800) pass, while CONFIRM (700) and below do not.
		return this.priority >= SparkMessageType.ERROR.priority;
	}

	/**
	 * Scans the constants in declaration order; an unknown or null code yields null rather than an
	 * exception.
	 */
	public static SparkMessageType getType(String severity) {
		for (SparkMessageType type : SparkMessageType.values()) {
			if (type.severity.equals(severity)) {
				return type;
			}
		}
		return null;
	}

}
