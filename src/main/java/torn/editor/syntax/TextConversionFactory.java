/*
 * Supplies shared upper-case and lower-case TextConversion objects. Each one is built by
 * reflection on first request from the class names table and then kept in the matching slot of
 * instances. Both conversions rewrite chars in place over [offset, offset + length).
 */
package torn.editor.syntax;

public class TextConversionFactory {

    /**
     * Binary names (with $) of the nested conversion classes. An index into this table also
     * indexes instances: 0 is upper case and 1 is lower case.
     */
    private static final String[] classNames = {
        "torn.editor.syntax.TextConversionFactory$UpperCaseConversion",
        "torn.editor.syntax.TextConversionFactory$LowerCaseConversion"
    };
    
    private static final TextConversion[] instances = 
        new TextConversion[classNames.length];
   
    /**
     * Returns the stored conversion at index, creating it on first use via
     * Class.forName(...).newInstance(), which relies on the implicit no-arg constructors of the
     * nested classes. Any failure, whether lookup, instantiation or cast, surfaces as an
     * InternalError instead of a checked exception.
     */
    private static TextConversion getLazyInstance(int index) {
        TextConversion textConversion = instances[index];
        if (textConversion == null) {
            try {
                textConversion = (TextConversion)
                    Class.forName(classNames[index]).newInstance();
            }
            catch (Exception e) {
                throw new InternalError(
                    "Could not instantiate " + classNames[index]);
            }
            instances[index] = textConversion;
        }
        return textConversion;
    }
    
    public static TextConversion upperCaseConversion() {
        return getLazyInstance(0);
    }
    
    public static TextConversion lowerCaseConversion() {
        return getLazyInstance(1);
    }
    
    
    static final class UpperCaseConversion implements TextConversion {
        public void convertText(char[] chars, int offset, int length) {
            // e is the exclusive end, so a length of zero leaves the array unchanged.
            int e = offset + length;
            for (int i=offset; i<e; i++) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
    }
    
    
    static final class LowerCaseConversion implements TextConversion {
        public void convertText(char[] chars, int offset, int length) {
            int e = offset + length;
            for (int i=offset; i<e; i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
        }
    }
}
