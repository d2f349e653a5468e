package lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml;

import java.sql.Connection;
import java.sql.ResultSet;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.xdb.XMLType;

import org.w3c.dom.Document;

/**
 * Binds a DOM Document: it is made into an XMLType on the call's connection going in, and its
 * Document comes back.
 */
public class DOMBinder extends XMLBinder {

	@Override
	protected XMLType convertToPlsqlNotNull(BinderParameters parameters, Connection conn) throws Exception {
		// XMLType.createXML builds on a connection, so the call's own connection is passed in.
		return XMLType.createXML(conn, (Document) parameters.getValue());
	}

	@Override
	protected Object convertToJavaTypeNotNull(BinderParameters parameters, XMLType oracleType) throws Exception {
		return oracleType.getDocument();
	}

	@Override
	public Object convertFromResultSet(BinderParameters parameters, ResultSet set) throws Exception {
		// The superclass reads the column as an XMLType; the OUT-value conversion then turns it
		// into a Document.
		return convertToJavaType(parameters, (XMLType) super.convertFromResultSet(parameters, set));
	}

	@Override
	protected String getDebugStringNotNull(BinderParameters parameters) throws Exception {
		// Shown through the Document, since the XMLType doesn't exist until binding.
		return convertToDebugString((Document) parameters.getValue());
	}
}
