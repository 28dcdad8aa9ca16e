package torn.editor.syntax;

/**
 * Converts displayed characters in place, e.g. to upper case; set as the "TextConversion" style
 * attribute.
 */
public interface TextConversion {
    /**
     * Works in place on chars[offset] up to, but not including, chars[offset + length].
     */
    public void convertText(char[] chars, int offset, int length);
}
