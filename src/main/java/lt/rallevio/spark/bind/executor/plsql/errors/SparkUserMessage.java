/*
 * Read-only view of a user message: a severity code, a message code, default text, up to five
 * parameters, and module and item fields.
 */
package lt.rallevio.spark.bind.executor.plsql.errors;

import java.io.Serializable;

public interface SparkUserMessage
	extends Serializable {
	// ----- public instance methods -----
	public String getSeverity();

	public String getCode();

	public String getDefault_text();

	public String getParam1();

	public String getParam2();

	public String getParam3();

	public String getParam4();

	public String getParam5();

	public String getModule();

	public String getItem();
}
