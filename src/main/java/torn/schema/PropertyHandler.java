package torn.schema;

import java.text.ParseException;

/**
 * Converts a property value to the text under which it is stored, and back.
 */
public interface PropertyHandler {

    /**
     * The translators turn stored names back into the libraries and elements that the value refers
     * to.
     */
    Object parse(ReferenceTranslator librariesTranslator, ReferenceTranslator elementsTranslator, String value) throws ParseException;

    String format(ReferenceTranslator librariesTranslator, ReferenceTranslator elementsTranslator, Object object);
}
