package torn.editor.textblock;

/**
 * A view whose child views (one per line) can be hidden.
 */
public interface FilterableView {
    /**
     * Tile indices are the line indices of the document's default root element.
     */
    public boolean isVisible(int tileIndex);

    public void setVisible(int tileIndex, boolean visible);

    /** Shows or hides the tiles from startTile (inclusive) to endTile (exclusive). */
    public void setVisible(int startTile, int endTile, boolean visible);
}
