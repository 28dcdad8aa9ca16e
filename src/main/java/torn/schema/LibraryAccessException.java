package torn.schema;

/**
 * A stored schema names a symbol library that is not open in the project.
 */
public class LibraryAccessException extends SchemaLoadingException {

    /**
     * Extends SchemaLoadingException, so loaders catching that also catch this.
     */
    public LibraryAccessException(String message) {
        super(message);
    }
}
