/*
 * Hands out FormatHandler instances: shared ones for String, Boolean and Date, and for any other
 * class a new handler that looks up its parser by reflection on every parse call. Each format
 * writes toString of a non-null value, except DATE, which writes the millisecond count. STRING
 * parses by returning the text as is, BOOLEAN accepts only true or false in any case, and DATE
 * reads the text through LONG.
 */
package torn.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.Date;

/**
 * Format handlers of the common value classes. Values are written with toString (null as null), dates as
 * milliseconds since the epoch, and read back with the class's valueOf(String) or String
 * constructor; text the class rejects gives a ParseException.
 */
public class FormatHandlers {
    private static final FormatHandler STRING = new FormatHandler() {
        public String format(Object object) {
            return object == null ? null : object.toString();
        }

        public Object parse(String text) {
            return text;
        }
    };

    private static final FormatHandler BOOLEAN = new FormatHandler() {
        public String format(Object object) {
            return object == null ? null : object.toString();
        }

        public Object parse(String text) throws ParseException {
            // Case is ignored, so "TRUE" gives Boolean.TRUE; null or any other text, such as
            // "yes", reaches the throw with error offset 0.
            if ("true".equalsIgnoreCase(text))
                return Boolean.TRUE;
            if ("false".equalsIgnoreCase(text))
                return Boolean.FALSE;
            throw new ParseException("Not a boolean: " + text, 0);
        }
    };

    /**
     * Static fields are set in textual order, and formatHandlerForClass compares its argument with
     * String, Boolean and Date; Integer matches none, so this gets a new reflective handler
     * whatever STRING, BOOLEAN and DATE hold at this point.
     */
    private static final FormatHandler INTEGER = formatHandlerForClass(Integer.class);

    private static final FormatHandler DATE = new FormatHandler() {
        public String format(Object object) {
            return object == null ? null : Long.toString(((Date) object).getTime());
        }

        public Object parse(String text) throws ParseException {
            // LONG is assigned after this field, but parse runs only after class initialization,
            // when LONG is set; "1500" gives new Date(1500), and text that Long rejects throws
            // LONG's ParseException.
            return new Date(((Long) LONG.parse(text)).longValue());
        }
    };

    private static final FormatHandler LONG = formatHandlerForClass(Long.class);

    private FormatHandlers() {
    }

    public static FormatHandler stringFormatHandler() {
        return STRING;
    }

    public static FormatHandler booleanFormatHandler() {
        return BOOLEAN;
    }

    public static FormatHandler integerFormatHandler() {
        return INTEGER;
    }

    public static FormatHandler formatHandlerForClass(final Class type) {
        if (type == String.class)
            return STRING;
        if (type == Boolean.class)
            return BOOLEAN;
        if (type == Date.class)
            return DATE;
        return new FormatHandler() {
            public String format(Object object) {
                return object == null ? null : object.toString();
            }

            public Object parse(String text) throws ParseException {
                try {
                    Method valueOf = type.getMethod("valueOf", String.class);
                    // A public valueOf(String), inherited ones included, is used only if it is
                    // static and returns the type or a subtype; otherwise parsing falls through to
                    // a public String constructor. For Integer, "42" gives Integer.valueOf("42").
                    if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType()))
                        return valueOf.invoke(null, text);
                } catch (NoSuchMethodException e) {
                    // read with the constructor below
                } catch (InvocationTargetException e) {
                    // What valueOf threw, e.g. NumberFormatException for "4x", becomes the cause,
                    // with the message "Not a java.lang.Integer: 4x".
                    throw parseException(text, e.getTargetException());
                } catch (IllegalAccessException e) {
                    throw parseException(text, e);
                }
                try {
                    return type.getConstructor(String.class).newInstance(text);
                } catch (InvocationTargetException e) {
                    // This catch must come before the broader ReflectiveOperationException one; it
                    // unwraps what the constructor threw, while the broader one covers a missing
                    // constructor or an abstract class.
                    throw parseException(text, e.getTargetException());
                } catch (ReflectiveOperationException e) {
                    throw parseException(text, e);
                }
            }

            private ParseException parseException(String text, Throwable cause) {
                ParseException e = new ParseException("Not a " + type.getName() + ": " + text, 0);
                e.initCause(cause);
                return e;
            }
        };
    }
}
