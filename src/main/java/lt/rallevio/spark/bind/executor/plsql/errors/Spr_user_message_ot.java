/*
 * Mutable, serializable holder for the ten string fields of a user message, with the interface
 * getters and a setter for each field. The shorter constructors all delegate to the full
 * ten-argument one and leave omitted fields null, while the copy constructor reads each field
 * through the source's getters.
 */
package lt.rallevio.spark.bind.executor.plsql.errors;

public class Spr_user_message_ot
	implements SparkUserMessage {
	// ----- private constant -----
	private static final long serialVersionUID = 1L;
	// ----- private attributes -----
	private String severity,
			code,
			default_text,
			param1,
			param2,
			param3,
			param4,
			param5,
			module,
			item;

	// ----- public instance constructors -----
	public Spr_user_message_ot() {
		// empty
	}

	/**
	 * Leaves all five parameters, module and item null.
	 */
	public Spr_user_message_ot(String severity, String code, String default_text) {
		this(severity, code, default_text, null, null, null, null, null, null, null);
	}

	/**
	 * Sets only severity and code; every other field stays null.
	 */
	public Spr_user_message_ot(String severity, String code) {
		this(severity, code, null, null, null, null, null, null, null, null);
	}

	/**
	 * Unlike the three-argument form, default_text is left null here while the five parameters are
	 * filled. So the third string lands in default_text in the three-argument call but in param1
	 * in this seven-argument call.
	 */
	public Spr_user_message_ot(String severity, String code, String param1, String param2, String param3, String param4, String param5) {
		this(severity, code, null, param1, param2, param3, param4, param5, null, null);
	}

	/**
	 * Assigns each argument to the field of the same name with no checks, so nulls and empty
	 * strings are kept as given.
	 */
	public Spr_user_message_ot(String severity, String code, String default_text, String param1, String param2, String param3, String param4, String param5,
			String module, String item) {
		this.severity = severity;
		this.code = code;
		this.default_text = default_text;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.param5 = param5;
		this.module = module;
		this.item = item;
	}

	/**
	 * A null source yields a message with every field null instead of throwing. Field values end
	 * up as the same String references as in the source.
	 */
	public Spr_user_message_ot(Spr_user_message_ot src) {
		if (src == null) {
			return;
		}
		this.severity = src.getSeverity();
		this.code = src.getCode();
		this.default_text = src.getDefault_text();
		this.param1 = src.getParam1();
		this.param2 = src.getParam2();
		this.param3 = src.getParam3();
		this.param4 = src.getParam4();
		this.param5 = src.getParam5();
		this.module = src.getModule();
		this.item = src.getItem();
	}

	// ----- public instance methods -----
	@Override
	public String getSeverity() {
		return this.severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getDefault_text() {
		return this.default_text;
	}

	public void setDefault_text(String default_text) {
		this.default_text = default_text;
	}

	@Override
	public String getParam1() {
		return this.param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	@Override
	public String getParam2() {
		return this.param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	@Override
	public String getParam3() {
		return this.param3;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	@Override
	public String getParam4() {
		return this.param4;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	@Override
	public String getParam5() {
		return this.param5;
	}

	public void setParam5(String param5) {
		this.param5 = param5;
	}

	@Override
	public String getModule() {
		return this.module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	@Override
	public String getItem() {
		return this.item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	// ----- object overrides -----
	@Override
	public String toString() {
		// Prints every field, showing null for unset ones, prefixed with the fully qualified class
		// name rather than a hash code, so two messages with equal fields print alike.
		return Spr_user_message_ot.class.getName()
				+ "@["
				+ "severity = " + this.severity
				+ ", code = " + this.code
				+ ", default_text = " + this.default_text
				+ ", param1 = " + this.param1
				+ ", param2 = " + this.param2
				+ ", param3 = " + this.param3
				+ ", param4 = " + this.param4
				+ ", param5 = " + this.param5
				+ ", module = " + this.module
				+ ", item = " + this.item
				+ "]";
	}
}
