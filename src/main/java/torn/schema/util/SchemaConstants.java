package torn.schema.util;

/**
 * Shared by the constants interfaces of the symbol libraries.
 */
public interface SchemaConstants {
}
