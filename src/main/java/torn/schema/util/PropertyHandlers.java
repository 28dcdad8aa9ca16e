/*
 * Holds parse and format pairs that turn property values into the one-line text the storage
 * handler writes, and back again. Every numeric form goes through one comma splitter. Element and
 * resource values are named through the reference translators passed in, so their text depends on
 * the schema and libraries being stored or loaded. The handlers keep no state and are shared as
 * constants.
 */
package torn.schema.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.text.ParseException;

import torn.schema.Element;
import torn.schema.PropertyHandler;
import torn.schema.ReferenceTranslator;
import torn.schema.SymbolLibrary;

/**
 * Handlers for the common kinds of property values.
 */
public final class PropertyHandlers {

    /**
     * Only the static handlers are used; no instance is made.
     */
    private PropertyHandlers() {
    }

    /** Splits "a,b,..." into exactly count numbers. */
    private static double[] numbers(String value, int count) throws ParseException {
        // split drops trailing empty strings, so "1,2," yields two parts and passes a count of 2,
        // while "1,,2" yields an empty part that fails to parse.
        String[] parts = value.split(",");
        // Any error is reported at offset 0 with the whole text as its message.
        if (parts.length != count) throw new ParseException(value, 0);
        double[] result = new double[count];
        try {
            // trim allows spaces around each number, and Double.parseDouble also accepts forms
            // such as "1e3" or "NaN".
            for (int i = 0; i < count; i++) result[i] = Double.parseDouble(parts[i].trim());
        } catch (NumberFormatException e) {
            throw new ParseException(value, 0);
        }
        return result;
    }

    public static final PropertyHandler stringPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) {
            return value;
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            // Format expects a String; any other object throws ClassCastException.
            return (String)object;
        }
    };

    public static final PropertyHandler booleanPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            // Only the exact lowercase words pass; "True" is rejected even though Boolean.valueOf
            // would read it.
            if (!value.equals("true") && !value.equals("false")) throw new ParseException(value, 0);
            return Boolean.valueOf(value);
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            return object.toString();
        }
    };

    public static final PropertyHandler doublePropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            // Exactly one number is required; "2.5" gives 2.5, and "2,5" fails because it splits
            // into two parts.
            return Double.valueOf(numbers(value, 1)[0]);
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            return object.toString();
        }
    };

    /** A java.awt.Point as "x,y". */
    public static final PropertyHandler pointPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            double[] n = numbers(value, 2);
            // The casts truncate toward zero: "1.9,-1.9" gives Point(1,-1). NaN becomes 0, and
            // values past the int range clamp to its limits.
            return new Point((int)n[0], (int)n[1]);
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            Point p = (Point)object;
            return p.x + "," + p.y;
        }
    };

    /** Any Point2D as "x,y" in doubles; read back as Point2D.Double. */
    public static final PropertyHandler point2DPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            double[] n = numbers(value, 2);
            // Any Point2D is written, but reading always gives Point2D.Double, so a stored
            // Point2D.Float comes back as a Double.
            return new Point2D.Double(n[0], n[1]);
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            Point2D p = (Point2D)object;
            return p.getX() + "," + p.getY();
        }
    };

    /** A java.awt.Rectangle as "x,y,width,height". */
    public static final PropertyHandler rectanglePropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            double[] n = numbers(value, 4);
            // The same truncation applies as for points. Negative width or height is accepted
            // here.
            return new Rectangle((int)n[0], (int)n[1], (int)n[2], (int)n[3]);
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            Rectangle r = (Rectangle)object;
            return r.x + "," + r.y + "," + r.width + "," + r.height;
        }
    };

    /** An element of the same schema, by its reference. */
    public static final PropertyHandler elementPropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            // During load the references are element numbers, so "0" is the first element in the
            // text.
            Object element = elements.getObject(value);
            // instanceof is false for null, so an unknown reference fails here.
            if (!(element instanceof Element)) throw new ParseException("No element " + value, 0);
            return element;
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            // Gives the element's number in the list being stored.
            return elements.getReference(object);
        }
    };

    /**
     * A resource of a symbol library (see SymbolLibrary.getResourcesTranslator()) as
     * "library:resource"; the value must tell its library through LibraryResource.
     */
    public static final PropertyHandler resourcePropertyHandler = new PropertyHandler() {
        public Object parse(ReferenceTranslator libraries, ReferenceTranslator elements, String value) throws ParseException {
            // The last colon splits the text, so "com.x.Lib:icon" names library "com.x.Lib" and
            // resource "icon", and a resource name cannot contain a colon.
            int colon = value.lastIndexOf(':');
            SymbolLibrary library = colon < 0 ? null : (SymbolLibrary)libraries.getObject(value.substring(0, colon));
            // A missing colon, an unknown library, a library without a resources translator, or an
            // unknown resource all leave null, which fails below.
            Object resource = library == null || library.getResourcesTranslator() == null ? null : library.getResourcesTranslator().getObject(value.substring(colon + 1));
            if (resource == null) throw new ParseException("No resource " + value, 0);
            return resource;
        }

        public String format(ReferenceTranslator libraries, ReferenceTranslator elements, Object object) {
            // The value must implement LibraryResource; otherwise this throws ClassCastException.
            SymbolLibrary library = ((LibraryResource)object).getLibrary();
            return libraries.getReference(library) + ':' + library.getResourcesTranslator().getReference(object);
        }
    };

    /** A resource that belongs to a symbol library. */
    public interface LibraryResource {
        /**
         * Gives the library whose resources translator names this resource when it is formatted.
         */
        SymbolLibrary getLibrary();
    }
}
