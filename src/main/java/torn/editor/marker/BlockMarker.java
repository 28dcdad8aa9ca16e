package torn.editor.marker;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import torn.editor.RichTextEditor;
import torn.editor.common.Fragment;
import torn.util.CollectionUtils;

/**
 * BlockMarker feature redisplays the specified mark if there is
 * some.
 */
public class BlockMarker extends RichTextEditorFeature {
    /**
     * Used for painting the mark.
     */
    private MarkPainter markPainter;
    
    /**
     * Container for Mark painting.
     */
    private final Component painter = new Painter();
    
    /**
     * Specifies the location to mark.
     */
    private Fragment mark;

    /**
     * Bounds of the mark in painter parent coordinates.
     */
    private Rectangle markBounds;
    
    /**
     * Constructs BlockMarker with default mark painter.
     */
    public BlockMarker() {
        this(new DefaultMarkPainter());
    }
    
    /**
     * Constructs BlockMarker with specified mark painter.
     */
    public BlockMarker(MarkPainter markPainter) {
        this.markPainter = markPainter;
        // A zero delay makes each lazy update run without waiting, so the mark follows the caret
        // with no visible lag.
        setDelayMillis(0);
    }
    
    /**
     * Detaches this feature from specified text editor.
     * @see   RichTextEditorFeature#uninstall
     * @param editor    text editor to detach feature from
     */
    public void uninstall(RichTextEditor editor) {
        // Both fields are cleared before the superclass detaches, so a later install starts with
        // no stale mark or bounds from the old editor.
        mark = null;
        markBounds = null;
        super.uninstall(editor);
    }

    /**
     * Prepares the painter for redrawing of the mark.
     */
    protected void installPainter() {
        // puts component to the top of editor layers
        if (editor != null && !CollectionUtils.contains(
                                getParentForPainter().getComponents(), painter)) {
            // The painter is added only once; the contains check keeps repeated installs from
            // stacking duplicate children in the layer.
            getParentForPainter().add(painter, JLayeredPane.PALETTE_LAYER);
        }
        // sets the size of the painter
        if (markBounds != null) {
            painter.setBounds(markBounds);
            getParentForPainter().repaint(markBounds);
        } else {
            // With no mark the painter stays attached but collapsed to zero size, so it covers and
            // paints nothing.
            painter.setBounds(0, 0, 0, 0);
        }
    }

    /**
     * Removes the painter from editor.
     */
    protected void uninstallPainter() {
        // The old bounds are repainted after removal so the last drawn mark is erased from the
        // layer.
        getParentForPainter().remove(painter);
        if (markBounds != null) {
            getParentForPainter().repaint(markBounds);
        }
    }

    /**
     * Gets the parent for painting of the mark.
     */
    private JComponent getParentForPainter() {
        // the rich text editor layers hold the painter
        return editor.getLayers();
    }

    /**
     * Gets the vertical location of the offset within the text component
     * or zero if such location cannot be calculated.
     * @param offset      offset within document
     * @param bottom      if the location should be in upper, or lower part of the rectangle
     */
    private int getVerticalLocationForOffset(int offset, boolean bottom) throws BadLocationException {
        int textLength = editor.getDocument().getLength();
        if (textLength == 0) {
            // An empty document has no character to map, so modelToView is never called with a
            // negative offset.
            return 0;
        }
        if (offset >= textLength) {
            // moves location to the end of document
            Rectangle r = editor.getTextComponent().modelToView(textLength - 1);
            return r != null ? r.y + r.height : 0;
        }
        Rectangle r = editor.getTextComponent().modelToView(offset);
        // A null view rectangle, which occurs while the component is not laid out, falls back to
        // zero.
        return r == null ? 0
                           : (bottom ? r.y + r.height : r.y);
    }
    /**
     * Computes the position of the fragment calculated to the painter coordinates.
     */
    protected Rectangle calculateMarkBounds(Fragment mark) throws BadLocationException {
        if (mark == null) {
            return null;
        }
        // calculates the y location of the upper end of mark rectangle
        int y1 = getVerticalLocationForOffset(mark.getStartOffset(), false);
        // calculates the y location of the bottom end of mark rectangle
        int y2 = mark.getLength() > 0
                 ? getVerticalLocationForOffset(mark.getEndOffset() - 1, true)
                 : y1;
        // The extra pixel makes the height inclusive; for y1 = 10 and y2 = 30 the mark is 21
        // pixels high.
        y2 ++; // includes pixel delimiters

        // vertical offset between the painter parent and the text component
        int py = 0;
        // getLocationOnScreen throws when a component is not showing, so the offset stays zero
        // until both are visible.
        if (getParentForPainter().isShowing() && editor.getTextComponent().isShowing()) {
            py = getParentForPainter().getLocationOnScreen().y -
                 editor.getTextComponent().getLocationOnScreen().y;
        }
        // gets the extents of the text fields
        Rectangle r1 = SwingUtilities.convertRectangle(editor.getGutter(),
                                              editor.getGutter().getVisibleRect(),
                                              getParentForPainter());
        Rectangle r2 = SwingUtilities.convertRectangle(editor.getTextComponent(),
                                              editor.getTextComponent().getVisibleRect(),
                                              getParentForPainter());
        // this will cover whole width of the gutter and text component
        int x1 = Math.min(r1.x, r2.x);
        // The mark spans the union of the gutter and text visible widths. For a gutter at 0..40
        // and text at 40..500, the span is x = 0, width 500.
        int x2 = Math.max(r1.x + r1.width, r2.x + r2.width);
        // builds the mark rectangle
        return new Rectangle(x1, y1 - py, x2 - x1, y2 - y1);
    }
    
    /**
     * Overriden method from {@link RichTextEditorFeature} updates position
     * of the mark, too.
     */
    protected void updatePainter() throws BadLocationException {
        // The superclass runs first. Then the stored mark is passed back through
        // setMarkedFragment, so its bounds are recomputed after layout or scroll changes.
        super.updatePainter();
        
        // sets the state again, will update the painter position if needed
        setMarkedFragment(mark);
    }

    /**
     * Invoked from updatePainter, sets the position
     * of the mark.
     */
    protected void setMarkedFragment(Fragment mark) throws BadLocationException {
        this.mark = mark;
        // computes the location of the mark painter
        Rectangle markBounds = this.markBounds;
        // The previous bounds are kept in a local variable so the old area can be repainted after
        // the field is replaced.
        this.markBounds = this.mark == null
                        ? null : calculateMarkBounds(this.mark);
        // if the location changed, updates painter position accordingly and
        // generates event to the listeners
        if (!eq(this.markBounds, markBounds)) {
            if (editor != null) {
                // repaints the old place
                if (markBounds != null) {
                    getParentForPainter().repaint(markBounds);
                }
                // moves the painter and repaints the new place
                if (this.markBounds != null) {
                    painter.setBounds(this.markBounds);
                    getParentForPainter().repaint(this.markBounds);
                } else {
                    // places empty painter
                    painter.setBounds(0, 0, 0, 0);
                }
            }
            // Listeners are notified even when no editor is attached, as long as the bounds
            // changed.
            fireStateChanged();
        }
    }
    
    /**
     * Utility equals method with nulls granted.
     */
    private static boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Gets currently used mark painter or null if painting is disabled.
     */
    public MarkPainter getMarkPainter() {
        return markPainter;
    }

    /**
     * Sets mark painter to use for painting of the mark. Passes null value
     * to disable painting at all.
     */
    public void setMarkPainter(MarkPainter markPainter) {
        this.markPainter = markPainter;
        
        if (editor != null && markBounds != null) {
            // The extra pixel on each side matches the inclusive drawRect edge of
            // DefaultMarkPainter.
            getParentForPainter().repaint(
                markBounds.x, markBounds.y, markBounds.width + 1, markBounds.height + 1
            );
        }
    }

    /**
     * Sets mark location within editor document.
     */
    public void setMark(Fragment mark) {
        this.mark = mark;
        // The mark is stored now, but its bounds and the painter move later, when the lazy update
        // runs setMarkedFragment.
        runLazyUpdate();
    }

    /**
     * Gets currently marked fragment of the feature.
     */
    public Fragment getMark() {
        return mark;
    }

    /**
     * Gets bounds used to paint the mark.
     */
    public Rectangle getMarkBounds() {
        return markBounds;
    }

    // innerclass ...................................................................
    /**
     * Container for mark painting, covers the bounds of the mark
     * and paints it using the mark painter.
     */
    final class Painter extends JComponent {
        /** shared rectangle. */
        final Rectangle sharedRectangle = new Rectangle();
        
        /**
         * Paints the content of the painter.
         */
        public void paint(Graphics g) {
            if (markPainter != null && markBounds != null) {
                // Painting happens in the painter's own coordinates, so the rectangle always
                // starts at the origin with the component size.
                sharedRectangle.setBounds(0, 0, getWidth(), getHeight());
                markPainter.paintMark(g, sharedRectangle);
            }
        }
        
        /**
         * Painter is not opaque.
         */
        public boolean isOpaque() {
            return false;
        }
        
        /**
         * Painter does not accept keyboard focus
         */
        public boolean isFocusable() {
            return false;
        }
        
        /**
         * Overloaded for performance reasons. We don't need
         * to revalidate the parent of painter.
         */
        public void invalidate() {}

        /**
         * Overloaded for performance reasons. We don't need
         * to revalidate the parent of painter.
         */
        public void validate() {}
    }
}
