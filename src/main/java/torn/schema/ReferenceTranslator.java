package torn.schema;

/**
 * Translates objects (libraries, elements, library resources) to the names under which they are
 * stored, and back.
 */
public interface ReferenceTranslator {

    /** Returns the name of the object, or null when it has none. */
    String getReference(Object object);

    /** Returns the object stored under the name, or null when there is none. */
    Object getObject(String reference);
}
