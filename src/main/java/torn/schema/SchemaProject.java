package torn.schema;

import java.util.Collection;

/**
 * The project that schemas belong to: it holds the open libraries and shows elements to the user.
 */
public interface SchemaProject {

    /**
     * The only libraries a stored schema may name; naming any other causes LibraryAccessException.
     */
    Collection<SymbolLibrary> getLibraries();

    void selectElement(Element element);
}
