/*
 * Serialises DOM documents through an identity XSLT transformer, either to a stream or to a
 * string. Both paths share write, so the output settings are identical.
 */
package solvitix.modules.schema.io;

import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes XML documents with the document type they follow.
 */
public final class DocumentManager {

    private DocumentManager() {
    }

    /**
     * A new transformer per call; it writes UTF-8, indented, with a DOCTYPE carrying the given
     * system id.
     */
    private static void write(Document document, String systemId, Result result) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
        transformer.transform(new DOMSource(document), result);
    }

    public static void storeDocument(Document document, OutputStream out, String systemId) throws TransformerException {
        // The stream is not closed here; the caller keeps ownership of it.
        write(document, systemId, new StreamResult(out));
    }

    public static String extractDocument(Document document, String systemId) throws TransformerException {
        // For string output the characters are collected unencoded; UTF-8 only appears in the XML
        // declaration.
        StringWriter writer = new StringWriter();
        write(document, systemId, new StreamResult(writer));
        return writer.toString();
    }
}
