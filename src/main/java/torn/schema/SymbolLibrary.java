package torn.schema;

/**
 * A set of element kinds, the templates that create them and the resources they share.
 */
public interface SymbolLibrary {

    String getName();

    String getDescription();

    /**
     * elementClass is the name an element returns from getElementClass.
     */
    Element createElement(String elementClass, Schema schema) throws SchemaException;

    Template[] getTemplates();

    /** Names the library's shared resources (such as arrows) for storage; null when it has none. */
    ReferenceTranslator getResourcesTranslator();

    SchemaImporter[] getImporters();
}
