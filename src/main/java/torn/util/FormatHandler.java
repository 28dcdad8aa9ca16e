package torn.util;

import java.text.ParseException;

/**
 * Turns a value into text and text back into the value.
 */
public interface FormatHandler extends Formatter {
    /**
     * The FormatHandlers implementations report unreadable text as a ParseException at offset 0.
     */
    Object parse(String text) throws ParseException;
}
