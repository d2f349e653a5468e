/*
 * Base for binders that exchange Oracle XMLType values. Out parameters and nulls are declared as
 * OPAQUE with the SYS.XMLTYPE type name. Values are read as OPAQUE from the statement, a result
 * set or a Datum and wrapped with XMLType.createXML, and are written back with setOPAQUE.
 * Converting between XMLType and T is left to subclasses, and DOM documents can be rendered as
 * text for debug output.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml;

import java.io.StringWriter;
import java.sql.ResultSet;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import lt.rallevio.spark.bind.executor.plsql.binder.atomic.AtomicBinder;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;

public abstract class AbstractXMLBinder<T> extends AtomicBinder<T> {
	private static final String XML_TYPE_NAME = "SYS.XMLTYPE";

	@Override
	protected void registerOut(BinderParameters parameters) throws Exception {
		// OPAQUE alone does not say which object type is meant, so the SYS.XMLTYPE name is passed
		// with it.
		parameters.getStatement().registerOutParameter(parameters.getI(),
				getPlsqlType(), XML_TYPE_NAME);
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters,
			ResultSet set) throws Exception {
		// The result set must be an OracleResultSet, since getOPAQUE is not part of plain JDBC.
		return XMLType.createXML(((OracleResultSet) set)
				.getOPAQUE(parameters.getI()));
	}

	protected XMLType getParameterAsXMLType(BinderParameters parameters, Datum datum) throws Exception {
		// The datum must be an OPAQUE, otherwise the cast throws ClassCastException.
		return XMLType.createXML((OPAQUE) datum);
	}

	protected XMLType getParameterAsXMLType(BinderParameters parameters) throws Exception {
		return XMLType.createXML(parameters.getStatement()
				.getOPAQUE(parameters.getI()));
	}

	@Override
	protected int getPlsqlType() {
		return OracleTypes.OPAQUE;
	}

	protected void setParameterAsXMLType(BinderParameters parameters,
			XMLType parameter) throws Exception {
		parameters.getStatement().setOPAQUE(parameters.getI(), parameter);
	}

	@Override
	protected void setNull(BinderParameters parameters) throws Exception {
		parameters.getStatement().setNull(parameters.getI(), getPlsqlType(),
				XML_TYPE_NAME);
	}
	
	protected String convertToDebugString(Document document) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),new StreamResult(writer));
		// The serialized XML is wrapped in single quotes and newlines so it stands apart in a
		// debug line.
		return "\n'"+writer.toString()+"'\n";
	}
}
