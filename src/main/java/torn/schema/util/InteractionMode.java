package torn.schema.util;

/**
 * What the user may do with a schema: edit it, or only look at it.
 */
public enum InteractionMode {
    NORMAL,
    /**
     * Presses only change the active element: templates are not placed and Delete is ignored.
     */
    READONLY
}
