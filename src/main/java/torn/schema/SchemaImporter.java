package torn.schema;

/**
 * Imports a schema from a foreign format; offered by a symbol library.
 */
public interface SchemaImporter {
}
