package torn.editor.textblock;

import java.util.EventObject;

import torn.util.EventDispatcher;

/**
 * Describes change in the text block model: the blocks that were removed,
 * inserted or changed.
 */
public abstract class TextBlockModelEvent extends EventObject {

    /**
     * Creates new text block model event with the specified model as source.
     *
     * @param model the text block model that fired this event.
     */
    public TextBlockModelEvent(TextBlockModel model) {
        // The model is the event source, available through getSource().
        super(model);
    }

    /**
     * Says whether this change in the model was caused by change of the underlying document.
     *
     * @return true if this change was caused by change of the underlying document.
     */
    public abstract boolean hasDocumentChanged();

    /**
     * Retrieves the list of old text blocks that were removed by the change.
     *
     * @return the list of text blocks that were removed by the change.
     */
    public abstract TextBlock[] getRemovedBlocks();

    /**
     * Retrieves the list of new text blocks that were inserted by the change.
     *
     * @return the list of text blocks that were inserted by the change.
     */
    public abstract TextBlock[] getInsertedBlocks();

    /**
     * Retrieves the list of text blocks that were changed by the change.
     *
     * @return the list of text blocks that were changed by the change.
     */
    public abstract TextBlock[] getChangedBlocks();

    /**
     * Default event dispatcher for the TextBlockModelEvent and TextBlockModelListener
     * interface.
     */
    public static final EventDispatcher DISPATCHER = new EventDispatcher() {
        // This lets EventDispatcher deliver events to TextBlockModelListener instances without
        // knowing their type. It expects every listener given to it to implement
        // TextBlockModelListener and every event to be a TextBlockModelEvent.
        public void dispatchEvent(Object listener, EventObject event) {
            ((TextBlockModelListener)listener).nodelChanged((TextBlockModelEvent)event);
        }
    };
}
