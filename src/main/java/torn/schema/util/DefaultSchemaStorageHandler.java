/*
 * Writes a schema's elements as lines of text and rebuilds elements into a schema from such text.
 * Both directions name libraries by class name and elements by their zero-based position, through
 * identity-matching translators from ReferenceTranslatorFactory, and each property's handler turns
 * values to and from text. Loading reads the whole text first, then adds every element, then sets
 * properties, then validates. Because of that order, a property may refer to an element that
 * appears later in the text.
 */
package torn.schema.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import torn.schema.Element;
import torn.schema.LibraryAccessException;
import torn.schema.Properties;
import torn.schema.PropertyHandler;
import torn.schema.ReferenceTranslator;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.SchemaLoadingException;
import torn.schema.SymbolLibrary;

/**
 * Stores a schema as text and reads it back. After the header, each element is a line
 * "element LIBRARY CLASS" (the library by its class name), followed by one line " NAME=VALUE" for
 * each property that is not redundant and not null, the value as its handler formats it, with
 * backslashes and line breaks escaped. Elements refer to each other by their number in this order.
 */
public class DefaultSchemaStorageHandler {

    /**
     * The first line must equal this exactly. Load rejects any other first line, including none at
     * all.
     */
    private static final String HEADER = "torn.schema 1";
    /**
     * The trailing space separates the keyword from the library name. Property lines instead start
     * with a single space, so the two kinds of line never clash.
     */
    private static final String ELEMENT = "element ";

    /**
     * Two open libraries of the same class get the same name, and reading that name back gives the
     * first of them in list order.
     */
    private static ReferenceTranslator librariesTranslator(Schema schema) {
        List<SymbolLibrary> libraries = new ArrayList<>(schema.getProject().getLibraries());
        String[] names = new String[libraries.size()];
        for (int i = 0; i < names.length; i++) names[i] = libraries.get(i).getClass().getName();
        return ReferenceTranslatorFactory.createTranslatorForArray(names, libraries.toArray());
    }

    /**
     * The element at index i gets the reference "i"; for example, the third element in the list is
     * "2".
     */
    private static ReferenceTranslator elementsTranslator(List<Element> elements) {
        String[] names = new String[elements.size()];
        for (int i = 0; i < names.length; i++) names[i] = Integer.toString(i);
        return ReferenceTranslatorFactory.createTranslatorForArray(names, elements.toArray());
    }

    public void store(Schema schema, PrintWriter out) throws SchemaException {
        // The copy fixes the order once. The numbers written for element references come from this
        // list, and load numbers elements by their order in the text, so both sides resolve to the
        // same elements.
        List<Element> elements = new ArrayList<>(schema.getElements());
        ReferenceTranslator libraries = librariesTranslator(schema);
        ReferenceTranslator references = elementsTranslator(elements);
        out.println(HEADER);
        for (Element element : elements) {
            String library = libraries.getReference(element.getLibrary());
            // An element whose library is not among the project's libraries cannot be named, so
            // storing stops here; lines already printed stay in out.
            if (library == null) throw new SchemaException("The library of " + element.getElementClass() + " is not open");
            out.println(ELEMENT + library + ' ' + element.getElementClass());
            Properties properties = element.getProperties();
            for (String name : properties.getNames()) {
                Object value = properties.getValue(name);
                // On load, a skipped property is never set, so it keeps whatever value the newly
                // created element starts with. isRedundant may throw for unknown names, which also
                // stops storing.
                if (value == null || element.isRedundant(name)) continue;
                // Escaping keeps every value on one line; a value holding a line break is written
                // as a backslash followed by n.
                out.println(' ' + name + '=' + escape(properties.getHandler(name).format(libraries, references, value)));
            }
        }
    }

    /**
     * Reads the elements into the (empty) schema: creates and adds them all, sets their
     * properties, then validates them in order.
     */
    public void load(Schema schema, Reader source) throws IOException, SchemaLoadingException {
        BufferedReader in = new BufferedReader(source);
        ReferenceTranslator libraries = librariesTranslator(schema);
        List<Element> elements = new ArrayList<>();
        // Holds one list per element, in text order, of {name, unescaped value, line number}.
        // Parsing is deferred until every element exists.
        List<List<String[]>> values = new ArrayList<>();
        String line = in.readLine();
        if (!HEADER.equals(line)) throw new SchemaLoadingException("Not a stored schema");
        int number = 1;
        try {
            while ((line = in.readLine()) != null) {
                number++;
                if (line.startsWith(ELEMENT)) {
                    // Splitting on single spaces needs exactly two parts. "element A B" gives
                    // library A and class B, while a double space or a class name containing a
                    // space is rejected.
                    String[] parts = line.substring(ELEMENT.length()).split(" ");
                    if (parts.length != 2) throw new SchemaLoadingException("Line " + number + ": bad element");
                    SymbolLibrary library = (SymbolLibrary)libraries.getObject(parts[0]);
                    if (library == null) throw new LibraryAccessException("Line " + number + ": library " + parts[0] + " is not open");
                    // The element is created for this schema but not added to it until every line
                    // has been read.
                    elements.add(library.createElement(parts[1], schema));
                    values.add(new ArrayList<String[]>());
                } else if (line.startsWith(" ") && line.indexOf('=') > 1 && !elements.isEmpty()) {
                    int eq = line.indexOf('=');
                    // The name runs from after the space to the first '=', so names cannot contain
                    // '=' but values can; " bounds=1,2,3,4" gives name "bounds" and value
                    // "1,2,3,4".
                    values.get(values.size() - 1).add(new String[]{line.substring(1, eq), unescape(line.substring(eq + 1)), Integer.toString(number)});
                } else if (!line.isEmpty()) throw new SchemaLoadingException("Line " + number + ": unknown content");
            }
            // Built only after all elements are read, which lets a reference name an element
            // defined further down.
            ReferenceTranslator references = elementsTranslator(elements);
            for (Element element : elements) {
                // StandardElements are marked as changing before they are added, so they defer
                // updates until every property is set and the flag is cleared below.
                changing(element, true);
                schema.addElement(element);
            }
            for (int i = 0; i < elements.size(); i++) {
                Properties properties = elements.get(i).getProperties();
                for (String[] value : values.get(i)) {
                    try {
                        PropertyHandler handler = properties.getHandler(value[0]);
                        properties.putValue(value[0], handler.parse(libraries, references, value[1]));
                    } catch (ParseException | SchemaException e) {
                        // Parse and setter failures report the line of the property, taken from
                        // the stored line number.
                        throw new SchemaLoadingException("Line " + value[2] + ": " + e.getMessage(), e);
                    }
                }
            }
            for (Element element : elements) changing(element, false);
            // Validation runs after the changing flags are cleared, in text order, so each element
            // checks its references with the final values in place.
            for (Element element : elements) element.validateProperties();
        } catch (SchemaException | RuntimeException e) {
            throw new SchemaLoadingException(e.getMessage(), e);
        }
    }

    /**
     * Only StandardElement has the flag; other Element kinds are left as they are.
     */
    private static void changing(Element element, boolean changing) {
        if (element instanceof StandardElement) ((StandardElement)element).setChanging(changing);
    }

    private static String escape(String value) {
        // Backslashes are doubled first; otherwise the backslashes added for line breaks would be
        // doubled as well.
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Reverses escape: a backslash followed by n or r gives a line break or carriage return, and
     * followed by any other character gives that character, so two backslashes become one. A lone
     * backslash at the end is kept.
     */
    private static String unescape(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                result.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            } else result.append(c);
        }
        return result.toString();
    }
}
