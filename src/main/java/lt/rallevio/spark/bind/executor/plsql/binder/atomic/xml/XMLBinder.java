/*
 * Keeps XMLType as its own Java type. Each parameter hook of AbstractXMLBinder hands straight to
 * its XMLType helper, whether for a Datum, an OUT value or an IN value. DOMBinder therefore only
 * has to convert between XMLType and Document.
 */
package lt.rallevio.spark.bind.executor.plsql.binder.atomic.xml;

import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;

import oracle.sql.Datum;
import oracle.xdb.XMLType;

/**
 * Binds XMLType values as they are.
 */
public class XMLBinder extends AbstractXMLBinder<XMLType> {

	@Override
	protected XMLType getParameter(BinderParameters parameters, Datum datum) throws Exception {
		return getParameterAsXMLType(parameters, datum);
	}

	@Override
	protected XMLType getParameter(BinderParameters parameters) throws Exception {
		return getParameterAsXMLType(parameters);
	}

	@Override
	protected void setParameter(BinderParameters parameters, XMLType parameter) throws Exception {
		setParameterAsXMLType(parameters, parameter);
	}
}
