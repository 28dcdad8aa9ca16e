/*
 * DOM helpers for finding elements, reading and writing an element's text, and parsing XML
 * documents. Parsing goes through a factory with external entities, external DTD loading and
 * XInclude switched off. Any parse or I/O failure is wrapped in a RuntimeException.
 */
package torn.omea.utils;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils
{
    private XMLUtils() {}

    public static Element getElement (Element root, String type)
    {
        // Searches all descendants in document order and returns the first match, or null when
        // there is none, because item past the end of the list is null.
        return (Element) root.getElementsByTagName (type).item (0);
    }
    public static Element getElement (Element root, String type, String attribute, String value)
    {
        final NodeList list = root.getElementsByTagName (type);
        // Searches all descendants, not only direct children, and a null value throws
        // NullPointerException.
        for (int s = list.getLength(), i = 0; i < s; ++i)
        {
            final Element element = (Element) list.item (i);
            if (value.equals (element.getAttribute (attribute)))
                return element;
        }
        return null;
    }
    public static Element getElement (Element root, String attribute, String value)
    {
        // Unlike the overload above, this checks only direct children, and it skips text and
        // comment nodes.
        final NodeList list = root.getChildNodes();
        for (int s = list.getLength(), i = 0; i < s; ++i)
        {
            final Node node = list.item (i);
            if (node instanceof Element)
            {
                final Element element = (Element) node;
                if (value.equals (element.getAttribute (attribute)))
                    return element;
            }
        }
        return null;
    }

    public static String getElementContent (Element parent, String element)
    {
        return getElementContent ((Element) parent.getElementsByTagName(element).item(0));
    }
    public static String getElementContent (Element element)
    {
        if (element == null) return null;
        final NodeList childs = element.getChildNodes();
        if ((childs == null) || (childs.getLength() == 0)) return null;

        // Only the first child's value is read. Text split by a comment yields just its first
        // piece, and a first child that is an element yields null.
        return childs.item (0).getNodeValue();
    }
    public static void setElementContent (Element element, String content)
    {
        final NodeList childs = element.getChildNodes();
        if ((childs == null) || (childs.getLength() == 0))
            element.appendChild (element.getOwnerDocument().createCDATASection(content));
        else
            childs.item(0).setNodeValue(content);
    }
    // factory that does not resolve external entities or DTDs
    private static DocumentBuilderFactory createFactory ()
    {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // All three calls share one try block, so an unsupported feature stops the calls after
            // it; the factory is still returned either way.
            factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException e)
        {
            // parser does not support these features
        }
        factory.setXIncludeAware (false);
        return factory;
    }
    public static Document loadXML (URL file)
    {
        try
        {
            // Each call builds a new factory and document builder.
            return createFactory().newDocumentBuilder().parse (file.openStream());
        }
        catch (Exception e)
        {
            throw new RuntimeException (e);
        }
    }
    public static Document loadXML (InputStream stream)
    {
        try
        {
            return createFactory().newDocumentBuilder().parse (stream);
        }
        catch (Exception e)
        {
            throw new RuntimeException (e);
        }
    }
}
