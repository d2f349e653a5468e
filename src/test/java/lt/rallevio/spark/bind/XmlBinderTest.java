/*
 * Checks Document binding. The Document is turned into an XMLType by XMLType.createXML, mocked
 * statically here, and set with setOPAQUE while the OUT is registered as OPAQUE. After execute
 * echoes the IN value, fillObject gives back the Document from the XMLType's getDocument.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.StringReader;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import oracle.jdbc.OracleTypes;
import oracle.xdb.XMLType;

public class XmlBinderTest extends BinderTestSupport {

    /**
     * Parses a string into a DOM Document; DebugStringTest uses it too.
     */
    static Document document(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void documentGoesInAsAnXMLTypeAndComesBackAsADocument() throws Exception {
        Document document = document("<a>1</a>");
        XMLType xml = mock(XMLType.class);
        when(xml.getDocument()).thenReturn(document);
        BinderParameters parameters = declared("document", document, true, true, 1);
        Binder<?> binder;
        // createXML is mocked only inside this block, so bind must run within it; fillObject later
        // reads through getDocument on the mock, which outlives the block.
        try (MockedStatic<XMLType> xmlTypes = mockStatic(XMLType.class)) {
            xmlTypes.when(() -> XMLType.createXML(any(Connection.class), eq(document))).thenReturn(xml);
            binder = bind(parameters);
        }
        assertEquals("setOPAQUE", database.setters.get(1));
        assertSame(xml, database.in.get(1));
        assertEquals(OracleTypes.OPAQUE, (int) database.outTypes.get(1));
        database.procedure = in -> in;
        statement.execute();
        // The very Document that went in comes back, since getDocument on the mock returns it.
        assertSame(document, binder.fillObject(parameters));
    }
}
