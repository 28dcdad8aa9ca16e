/*
 * Both loaders parse the stream with dom4j, check the root element, then walk the elements
 * recursively: the definition walk grows a NodeDescription tree and records defaults, while the
 * value walk puts values into the matching Preferences nodes, creating nodes the description
 * lacks. Saving walks a Preferences tree the other way, writes only values that differ from the
 * defaults and drops node elements that end up empty. The lenient flag is read by both walks, so
 * it must be set before a load to take effect.
 */
package torn.prefs;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import torn.util.FileFormatException;

/**
 * Reads the preferences definition and reads and writes preferences (the user profile), both in
 * one XML form:
 * <pre>
 * &lt;preferences&gt;
 *   &lt;node name="gui" ui-name="..."&gt;
 *     &lt;value key="tab-size" type="int"&gt;4&lt;/value&gt;
 * </pre>
 * A node's attributes other than "name" are its description properties. A value's type is one of
 * string, boolean, int, color (#rrggbb); a value without a type is null. In the definition the
 * values are the defaults; a profile holds the values that differ from them.
 * In lenient mode, unknown elements and values that can't be read are skipped instead of failing.
 */
public class PreferencesExchanger {

    /**
     * Shared by every caller of getGlobalInstance, so a setLenient call on it changes their loads
     * too.
     */
    private static final PreferencesExchanger globalInstance = new PreferencesExchanger();

    /**
     * False by default, so an unknown element or an unreadable value aborts the load.
     */
    private boolean lenient;

    public static PreferencesExchanger getGlobalInstance() {
        return globalInstance;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public NodeDescription loadPreferencesMetaData(InputStream in) throws FileFormatException, IOException {
        // The root description has an empty name; top-level node elements become its children and
        // top-level values its own defaults.
        NodeDescription root = new NodeDescription("");
        readDescription(read(in), root);
        return root;
    }

    public void loadPreferences(Preferences preferences, InputStream in) throws FileFormatException, IOException {
        // Values go through Preferences.put, so listeners fire for each value that actually
        // changes.
        readValues(read(in), preferences);
    }

    public void savePreferences(Preferences preferences, OutputStream out) throws IOException {
        Document document = DocumentHelper.createDocument();
        writeValues(document.addElement("preferences"), preferences);
        // The stream is flushed but not closed; it stays with the caller.
        XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
        writer.write(document);
        writer.flush();
    }

    private Element read(InputStream in) throws FileFormatException {
        try {
            Element root = new SAXReader().read(in).getRootElement();
            if (!root.getName().equals("preferences"))
                throw new FileFormatException("Not a preferences document : " + root.getName());
            return root;
        } catch (DocumentException ex) {
            // Only the parser's message is kept in the FileFormatException.
            throw new FileFormatException(ex.getMessage());
        }
    }

    private void readDescription(Element element, NodeDescription description) throws FileFormatException {
        for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
            Element child = (Element) i.next();
            if (child.getName().equals("node")) {
                // obtainNode reuses a description of the same name, so a node repeated in the file
                // merges its properties, defaults and children into one.
                NodeDescription node = description.obtainNode(name(child, "name"));
                for (Iterator<?> a = child.attributeIterator(); a.hasNext();) {
                    Attribute attribute = (Attribute) a.next();
                    if (!attribute.getName().equals("name"))
                        node.setProperty(attribute.getName(), attribute.getValue());
                }
                readDescription(child, node);
            } else if (child.getName().equals("value")) {
                try {
                    // A repeated key overwrites the earlier default; a missing key attribute also
                    // throws here and is skipped when lenient.
                    description.setDefault(name(child, "key"), parse(child));
                } catch (FileFormatException ex) {
                    if (!lenient)
                        throw ex;
                }
            } else if (!lenient)
                throw new FileFormatException("Unknown element : " + child.getName());
        }
    }

    private void readValues(Element element, Preferences node) throws FileFormatException {
        for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
            Element child = (Element) i.next();
            // The name goes through Preferences.node, so a name starting with '/' resolves from
            // the tree's root and a name like "a/b" descends two levels.
            if (child.getName().equals("node"))
                readValues(child, node.node(name(child, "name")));
            else if (child.getName().equals("value")) {
                try {
                    // A value element without a type puts null, which can clear a default.
                    node.put(name(child, "key"), parse(child));
                } catch (FileFormatException ex) {
                    if (!lenient)
                        throw ex;
                }
            } else if (!lenient)
                throw new FileFormatException("Unknown element : " + child.getName());
        }
    }

    /**
     * Writes the values differing from the defaults; returns whether anything was written.
     */
    private boolean writeValues(Element element, Preferences node) {
        boolean written = false;
        Map<String, Object> defaults = node.getMetaData().getDefaults();
        for (Map.Entry<String, Object> entry : node.values().entrySet()) {
            Object value = entry.getValue();
            // Example: default 4 and value 4 is skipped; no default and value null is skipped;
            // default 4 and value null is written with no type, which parse reads back as null.
            if (defaults.containsKey(entry.getKey()) ? Objects.equals(defaults.get(entry.getKey()), value) : value == null)
                continue;
            Element valueElement = element.addElement("value").addAttribute("key", entry.getKey());
            if (value instanceof Color) {
                // The mask drops the alpha byte, so opaque red (getRGB 0xffff0000) is written as
                // "#ff0000".
                valueElement.addAttribute("type", "color").setText(String.format("#%06x", ((Color) value).getRGB() & 0xffffff));
            } else if (value != null) {
                // Every other non-null value is written as string with its toString text.
                valueElement.addAttribute("type", value instanceof Boolean ? "boolean" : value instanceof Integer ? "int" : "string");
                valueElement.setText(value.toString());
            }
            written = true;
        }
        for (Preferences child : node.nodes()) {
            // The child element is added before the recursion and removed when nothing below it
            // was written, so only paths to differing values appear.
            Element childElement = element.addElement("node").addAttribute("name", child.getName());
            if (writeValues(childElement, child))
                written = true;
            else
                element.remove(childElement);
        }
        return written;
    }

    private static String name(Element element, String attribute) throws FileFormatException {
        String name = element.attributeValue(attribute);
        if (name == null)
            throw new FileFormatException("Missing attribute '" + attribute + "' of element " + element.getName());
        return name;
    }

    private static Object parse(Element value) throws FileFormatException {
        String type = value.attributeValue("type");
        // int, color and boolean use the trimmed text; string below keeps the untrimmed text,
        // whitespace included.
        String text = value.getTextTrim();
        try {
            if (type == null)
                return null;
            if (type.equals("string"))
                return value.getText();
            if (type.equals("int"))
                return Integer.valueOf(text);
            // Color.decode throws NumberFormatException on bad text, which is caught and reported
            // below.
            if (type.equals("color"))
                return Color.decode(text);
            // Only lowercase "true" or "false" is accepted; "TRUE" or an unknown type falls
            // through to the exception.
            if (type.equals("boolean") && (text.equals("true") || text.equals("false")))
                return Boolean.valueOf(text);
        } catch (NumberFormatException ex) {
            // reported below
        }
        throw new FileFormatException("Bad value of " + value.attributeValue("key") + " : " + type + " " + text);
    }
}
