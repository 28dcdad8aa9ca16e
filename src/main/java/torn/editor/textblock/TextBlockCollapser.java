package torn.editor.textblock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import torn.editor.common.PendingTasks;
import torn.editor.features.LineHeights;
import torn.editor.features.LineHeightsChangeEvent;
import torn.editor.features.LineHeightsChangeListener;

/**
 * Provides functionality for collapsing text blocks in a text component and presentation of such blocks
 * in the gutter component. <p>
 *
 * Collapsing a block hides the lines between its first and last line; expanding shows them again.
 * The text block model supplies the blocks of the component document, and the collapser listens
 * to its events to keep the collapsed state of the blocks consistent. <p>
 *
 * The root view of the installed text component must implement FilterableView. The collapser
 * also installs listeners on the text component, including a caret listener that moves the caret
 * out of hidden lines. <p>
 *
 * The gutter component shows the block buttons and should be placed next to the text component;
 * clicking a button toggles the collapsed state of the block. The collapsed state is stored in
 * the text block properties.
 */
public class TextBlockCollapser {

    /**
     * The icon for expanded node.
     */
    private final Icon expandedIcon = new ImageIcon(TextBlockCollapser.class.getResource("/torn/editor/images/editor/block-expanded.gif"));

    /**
     * The icon for collapsed node.
     */
    private final Icon collapsedIcon = new ImageIcon(TextBlockCollapser.class.getResource("/torn/editor/images/editor/block-collapsed.gif"));

    /**
     * Property key that we put into properties of the text block that
     * is collapsed.
     */
    private final static String CollapsedProperty = "CollapsedProperty";
    
    /** 
     * Name of the property key that stores integer of how many lines
     * this text block corresponded to the last time it was checked. 
     */ 
    private final static String SizeProperty = "SizeProperty";     

    /**
     * Text component that we install into and managed.
     */
    private JTextComponent textComponent;

    /**
     * Line heights of the installed text component.
     */
    private LineHeights lineHeights;

    /**
     * Text block model that provides text block information.
     */
    private TextBlockModel textBlockModel;

    /**
     * Position of the first line index relative to the top
     * of the gutter component.
     */
    private int firstIndexOffset;

    /**
     * Handler for various component events.
     */
    private final TextComponentHandler textComponentHandler = new TextComponentHandler();

    /**
     * Handler for text block model events.
     */
    private final TextBlockModelHandler textBlockModelHandler = new TextBlockModelHandler();

    /**
     * Handler for line height change event.
     */
    private final LineHeightsChangetHandler lineHeightsChangetHandler = new LineHeightsChangetHandler();

    /**
     * Gutter component that we return by the getGutterComponent()
     * call.
     */
    private GutterComponent gutterComponent;

    /**
     * @see paint(Graphics)
     */
    private static final Rectangle clip = new Rectangle();


    /**
     * Creates unoperative text block collapser.
     */
    public TextBlockCollapser() {
    }

    /**
     * Creates text block collapser that works with specified model.
     *
     * @param model the model to work with.
     */
    public TextBlockCollapser(TextBlockModel model) {
        // The model is only attached here; no document is passed to it until install() is called.
        setTextBlockModel(model);
    }


    /**
     * Sets new text block model for the collapser.
     *
     * @param model the model to work with.
     */
    public void setTextBlockModel(TextBlockModel model) {
        // Setting the same model again is a no-op, so no listener is added twice.
        if(textBlockModel != model) {
            if(textBlockModel != null) {
                textBlockModel.removeTextBlockModelListener(textBlockModelHandler);
                if(textComponent != null) {
                    // Blocks collapsed under the old model are expanded in the view first, or
                    // their lines would stay hidden with no block left to expand them. Their
                    // collapsed property is left as is.
                    for(int i = 0, n = textBlockModel.getBlockCount(); i < n; i++) {
                        TextBlock block = textBlockModel.getBlock(i);
                        if(isCollapsed(block)) {
                            updateViewAfterCollapsedStateChange(block, false);
                        }
                    }
                }
            }

            textBlockModel = model;

            if(textBlockModel != null) {
                textBlockModel.addTextBlockModelListener(textBlockModelHandler);
                if(textComponent != null) {
                    // The new model only learns the document when a component is already
                    // installed; otherwise install() passes it.
                    textBlockModel.setDocument(textComponent.getDocument());
                }
            }

            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }
    }

    /**
     * Returns the currently set text block model.
     *
     * @return the currently set text block model.
     *
     * @see setTextBlockModel(TextBlockModel)
     */
    public TextBlockModel getTextBlockModel() {
        return textBlockModel;
    }

    /**
     * Installs the collapser to the specified text component.
     * This method will throw exception if
     * <li> the text blocks model was not set before;
     * <li> the specified component is <code>null</code>;
     * <li> or the collapser has already been installed to some component.
     *
     * @param textComponent the text component to install to.
     */
    public void install(JTextComponent textComponent) {
        if(textComponent == null) {
            throw new IllegalArgumentException("Null component to install to");
        }
        if(this.textComponent != null) {
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        }

        // Only the "document" property is observed, so a document swap reaches the block model
        // through propertyChange.
        textComponent.addPropertyChangeListener("document", textComponentHandler);
        textComponent.addComponentListener(textComponentHandler);
        textComponent.addAncestorListener(textComponentHandler);
        textComponent.addCaretListener(textComponentHandler);

        lineHeights = LineHeights.getLineHeightsForComponent(textComponent);
        lineHeights.addLineHeightsChangeListener(lineHeightsChangetHandler);
        
        // This dereferences the model without a check, so a collapser built with the no-argument
        // constructor must have a model set before install().
        textBlockModel.setDocument(textComponent.getDocument());
        
        lineHeights = lineHeights;
        // Storing the component is the last step, so a failure in the calls above leaves the
        // collapser counted as not installed, though the listeners already added stay attached.
        this.textComponent = textComponent;

        if(gutterComponent != null) {
            gutterComponent.repaint();
        }
    }

    /**
     * Removes this colapser from the text component. The method will
     * throw exception if
     * <li> specified component is <code>null</code>;
     * <li> if specified component is not this component;
     * <li> or the text block model is not set.
     *
     * @param component the text component to uninstall from, it must
     * be the same component this collapser was installed to.
     *
     * @throws IllegalArgumentException if the specified component is not
     * the component this collapser was installed to.
     */
    public void uninstall(JTextComponent component) {
        if(component == null) {
            throw new IllegalArgumentException("Null component to uninstall from");
        }
        if(component != textComponent) {
            throw new IllegalArgumentException("Bad component to uninstall from");
        }
        if(textBlockModel == null) {
            throw new IllegalStateException("Must have textBlockModel set to install");
        }

        // Detaching the document comes first, while the handlers are still registered; a model
        // event fired here can still be handled.
        textBlockModel.setDocument(null);

        component.removePropertyChangeListener("document", textComponentHandler);
        component.removeComponentListener(textComponentHandler);
        component.removeAncestorListener(textComponentHandler);
        component.removeCaretListener(textComponentHandler);

        lineHeights.removeLineHeightsChangeListener(lineHeightsChangetHandler);

        // Clearing the component makes the gutter skip painting and ignore clicks, and makes
        // setCollapsed throw until the next install.
        textComponent = null;
        lineHeights   = null;

        if(gutterComponent != null) {
            gutterComponent.repaint();
        }
    }

    /**
     * Returns the currently installed text component.
     * 
     * @return the currently installed text component or <code>null</code>
     * if not installed.
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Returns true if the specified block is in the "collapsed" state,
     * this means all its content except for the first block label is hidden.
     *
     * @param textBlock the block to check.
     *
     * @return true if the specified block is collapsed.
     */
    public static boolean isCollapsed(TextBlock textBlock) {
        // Only Boolean.TRUE counts as collapsed; an absent property (null) means expanded, which
        // is how setCollapsed clears the state.
        return Boolean.TRUE.equals(textBlock.getProperty(CollapsedProperty));
    }

    /**
     * Returns the root view that the text component provides. For
     * the right work of the collapser the text component should have
     * UI controller that provide FilterableView root view.
     *
     * @return the root filterable view being queried.
     *
     * @throws IllegalStateException if the root view does not implement
     * FilterableView.
     */
    private FilterableView getRootView() {
        // The FilterableView is taken as the first child of the UI root view, not the UI root view
        // itself.
        View rootView = textComponent.getUI().getRootView(textComponent).getView(0);
        if(!(rootView instanceof FilterableView)) {
            throw new IllegalStateException("Root view must implement FilterableView");
        }
        return (FilterableView)rootView;
    }

    /**
     * Updates text view after collapsed state of the text block changes.
     *
     * @param textBlock the block which state changes.
     *
     * @param collapsed the new collapsed state.
     */
    private void updateViewAfterCollapsedStateChange(TextBlock textBlock, boolean collapsed) {
        FilterableView rootView = getRootView();
        Element rootElement = textComponent.getDocument().getDefaultRootElement();

        int firstLine = textBlock.getStartLine();
        int lastLine  = textBlock.getEndLine();

        if(collapsed) {
            // Blocks spanning fewer than three lines (end - start <= 1) have no inner lines to
            // hide. For start 10 and end 14, lines 11..13 are hidden and then line 13 is shown
            // again, leaving 10 and 13 visible.
            if(lastLine - firstLine > 1) {
                rootView.setVisible(firstLine, true);
                rootView.setVisible(firstLine + 1, lastLine - 1, false);
                rootView.setVisible(lastLine - 1, true);

                // A direct call with a null event only schedules the caret check, so a caret now
                // inside hidden lines is moved out later.
                textComponentHandler.caretUpdate(null);
            }
        } else {
            rootView.setVisible(firstLine, lastLine, true);
        }

        // Heights are refreshed from the start of line firstLine + 1 to the end of line lastLine -
        // 1. With start 10 and end 14 that is the text of lines 11..13.
        int  firstOffset =   rootElement.getElement(firstLine + 1).getStartOffset();
        int  lastOffset  =   rootElement.getElement(lastLine - 1).getEndOffset();
        lineHeights.notifyViewChanged(firstOffset, lastOffset);
    }

    /**
     * Changes the collapsed state of the specified text block.
     * Its inner lines are either hidden from the text view or restored.
     * The collapser updates its view and gutter component automatically.
     * This method will throw an exception if the collapser is not installed
     * to some text component.
     *
     * @param textBlock the block to change collapsed state of.
     *
     * @param collapsed the new collapsed state of the text block.
     */
    public void setCollapsed(TextBlock textBlock, boolean collapsed) {
        if(textComponent == null) {
            throw new IllegalStateException("Must be installed");
        }

        // Setting an unchanged state does nothing: no view update and no repaint.
        if(isCollapsed(textBlock) != collapsed) {
            // Expanding stores null rather than FALSE, which removes the mark; isCollapsed treats
            // both as expanded.
            textBlock.putProperty(CollapsedProperty, collapsed ? Boolean.TRUE : null);

            updateViewAfterCollapsedStateChange(textBlock, collapsed);
            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }
    }

    /**
     * Gets a component that presents text blocks in the text being collapsed.
     *
     * @return a gutter component to add next to a text component. Never returns
     * <code>null</code>, but may return the same component instance.
     */
    public JComponent getGutterComponent() {
        if(gutterComponent == null) {
            // Created lazily and cached, so every call returns the same gutter instance.
            gutterComponent = new GutterComponent();
        }
        return gutterComponent;
    }

    /**
     * Custom component that paints the collasping hierarchy of text blocks.
     */
    final class GutterComponent extends JComponent {

        /**
         * Constructs this gutter component.
         */
        GutterComponent() {
            setForeground(new Color(0x80, 0, 0));
            setLayoutPreferences();
            installMouseHandler();
        }

        /**
         * Sets preferences of the gutter compunent for its layout.
         */
        void setLayoutPreferences() {
            // The width is the larger icon dimension plus 2, so the icon fits whichever way it is
            // drawn. Height 0 and a maximum of Integer.MAX_VALUE let the layout stretch it
            // vertically only.
            int size = Math.max(
                collapsedIcon.getIconWidth(),
                collapsedIcon.getIconHeight()
            ) + 2;

            setMinimumSize(new Dimension(size, 0));
            setPreferredSize(new Dimension(size, 0));
            setMaximumSize(new Dimension(size, Integer.MAX_VALUE));

            revalidate();
        }

        /**
         * Repaints component at line indices that are greater or equal to
         * the specified value.
         *
         * @param firstIndex the line first index to repaint.
         */
        void repaintAtAndBelowLine(int firstIndex) {
            if(isShowing()) {
                // Line 0 means everything may have moved, so the whole component is repainted
                // without computing a position.
                if(firstIndex == 0) {
                    repaint();
                } else {
                    // y is the top of the given line in gutter coordinates; the area from there to
                    // the bottom is repainted.
                    int y = getFirstLineOffset() + lineHeights.getLineStartPosition(firstIndex);
                    repaint(0, y, getWidth(), getHeight() - y);
                }
            }
        }

        /**
         * Installs the mouse listener to detect clicks on the node button presentations.
         */
        void installMouseHandler() {
            addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent event) {
                    // Clicks are ignored while the collapser is not installed.
                    if(textComponent == null) {
                        return;
                    }

                    if(SwingUtilities.isLeftMouseButton(event)) {
                        final int offset = getFirstLineOffset();
                        final int index  = lineHeights.getLineIndexAtPosition(event.getY() - offset);
                        final TextBlock block = textBlockModel.getBlockAtLine(index);

                        if(block != null) {
                            // Only the start line of a block carries its button, so clicks on
                            // other lines of the block are ignored.
                            if(block.getStartLine() == index) {
                                // button position
                                final Insets insets = getInsets();
                                final int x = insets.left + (getWidth() - insets.left - insets.right) / 2;
                                final int y = offset + lineHeights.getLineStartPosition(index) + lineHeights.getLineHeight(index) / 2;

                                // check that the inside the button bounds
                                final Icon icon = isCollapsed(block) ? collapsedIcon : expandedIcon;
                                // The hit area is the icon plus 2 pixels on each side, centred
                                // where paintBlock draws the icon.
                                if(Math.abs(event.getX() - x) <= 2 + icon.getIconWidth()  / 2) {
                                    if(Math.abs(event.getY() - y) <= 2 + icon.getIconHeight() / 2) {
                                        // finally we are inside
                                        setCollapsed(block, !isCollapsed(block));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Completely reimplements painting scheme of a Swing component.
         *
         * @param g the Graphics object for this update cycle;
         */
        public void paint(Graphics g) {
            if(isOpaque()) {
                // The clip rectangle is a shared static reused on every paint to avoid allocation,
                // so painting must stay on a single thread.
                g.getClipBounds(clip);
                g.setColor(getBackground());
                g.fillRect(clip.x, clip.y, clip.width, clip.height);
            }
            paintBlocks(g);
        }

        /**
         * Paints all text blocks that can be seen.
         *
         * @param g the graphics to paint at.
         */
        void paintBlocks(Graphics g) {
            if(textComponent != null) {
                g.getClipBounds(clip);
                // This offset is one pixel above the one used for mouse hit tests, so painted
                // positions sit one pixel higher.
                final int offset = getFirstLineOffset() - 1;

                final int firstLineIndex = lineHeights.getLineIndexAtPosition(clip.y - offset);
                final int lastLineIndex  = lineHeights.getLineIndexAtPosition(clip.y + clip.height - offset);

                final int maxLineIndex = lineHeights.getLineCount();
                // The last index is clamped to the line count, so a clip reaching below the text
                // does not ask for lines that do not exist.
                final int lastIndexToPaint = lastLineIndex >= maxLineIndex ? maxLineIndex - 1 : lastLineIndex;

                for(int lineIndex = firstLineIndex; lineIndex <= lastIndexToPaint; ) {
                    final TextBlock block = textBlockModel.getBlockAtLine(lineIndex);
                    if(block != null) {
                        // Only blocks of three or more lines get a button, matching the blocks
                        // updateViewAfterCollapsedStateChange can hide.
                        if(block.getEndLine() - block.getStartLine() >= 2) {
                            paintBlock(g, block, offset);
                            // The scan jumps to the block's end line, so nested blocks starting
                            // inside it are not painted from this loop.
                            lineIndex = block.getEndLine();
                            continue;
                        }
                    }
                    lineIndex++;
                }
            }
        }

        /**
         * Paints the specified text block.
         *
         * @param g the graphics to paint at.
         */
        void paintBlock(Graphics g, TextBlock block, int offset) {
            //  we expect that the block starts from the line in its first
            // line, at least block.getStartLine() should inside its first
            // showing line interval

            final Insets insets = getInsets();
            final int x = insets.left + (getWidth() - insets.left - insets.right) / 2;

            final int startLine = block.getStartLine();
            final int endLine   = block.getEndLine();
            final Icon icon = isCollapsed(block) ? collapsedIcon : expandedIcon;

            final int startY = offset + lineHeights.getLineStartPosition(startLine) + lineHeights.getLineHeight(startLine) / 2;
            // The line is drawn down to the middle of line endLine - 1, the last line kept visible
            // when collapsed, and ends with a short horizontal tick toward the text.
            final int endY   = offset + lineHeights.getLineStartPosition(endLine - 1) + lineHeights.getLineHeight(endLine - 1) / 2;

            g.setColor(getForeground());
            g.fillRect(x - 1, startY, 2, endY - startY);
            g.fillRect(x - 1, endY, 1 + icon.getIconWidth() / 2, 2);

            icon.paintIcon(this, g, x - icon.getIconWidth() / 2, startY - icon.getIconHeight() / 2);
        }

        /**
         * Returns the text component coordinates of the line first index.
         * Means that if this gutter component have zero (y) layout coordinate,
         * then this value will be the y coordinate in the text component where
         * to start placing the block buttons.
         *
         * @return text component y coordinate of the first line index.
         */
        int getFirstLineOffset() {
            // Both components must be showing, because the offset is derived from their screen
            // locations; otherwise the call throws.
            if(isShowing() && textComponent.isShowing()) {
                //  may compute using root view, but +/- half line should have minimal influence.
                //  For better results sholud calculate first showing index and get modelToView
                // for it.

                try {
                    final Rectangle rectangle = textComponent.modelToView(0);
                    // The y of offset 0 in the text component is translated into gutter
                    // coordinates through the two screen locations.
                    return rectangle == null ? defaultTopMargin() : rectangle.y + textComponent.getLocationOnScreen().y - getLocationOnScreen().y;
                } catch(final BadLocationException exception) {
                    return defaultTopMargin();
                }
            } else {
                throw new IllegalComponentStateException("Cannot determine offset of the first index unless both components are showing");
            }
        }

        /**
         * Returns default top margin of the component.
         *
         * @return default top margin of the gutter component.
         */
        private int defaultTopMargin() {
            return textComponent.getLocationOnScreen().y - getLocationOnScreen().y;
        }
    }

    /**
     * Class that monitors changes of the text component's line heights.
     */
    final class LineHeightsChangetHandler implements LineHeightsChangeListener {

        public void linesChanged(final LineHeightsChangeEvent event) {
            if(gutterComponent != null) {
                gutterComponent.repaintAtAndBelowLine(event.getFirstIndex());
            }
        }

        public void linesInserted(final LineHeightsChangeEvent event) {
            if(gutterComponent != null) {
                gutterComponent.repaintAtAndBelowLine(event.getFirstIndex());
            }
        }

        public void linesRemoved(final LineHeightsChangeEvent event) {
            if(gutterComponent != null) {
                gutterComponent.repaintAtAndBelowLine(event.getFirstIndex());
            }
        }
    };

    /**
     * Class that monitors changes made in the text block model and
     * reflects these changes in the text component and the collapse view.
     */
    final class TextBlockModelHandler implements TextBlockModelListener {

        /**
         * Events are ignored until a gutter exists, so sizes are only stored for blocks inserted
         * after getGutterComponent() was first called.
         */
        public void nodelChanged(TextBlockModelEvent event) {
            if(gutterComponent == null) {
                return;
            }

            // expand collapsed blocks if they are removed
            if(!event.hasDocumentChanged()) {
                final TextBlock[] removedBlocks = event.getRemovedBlocks();
                for(int i = 0; i < removedBlocks.length; i++) {
                    final TextBlock removeBlock = removedBlocks[i];
                    if(isCollapsed(removeBlock) && removeBlock.getEndLine() - removeBlock.getStartLine() >= 2) {
                        updateViewAfterCollapsedStateChange(removeBlock, false);
                    }
                }
            }

            // handle changed blocks: expand them if their size changed,
            // otherwise refresh the view of the collapsed ones
            final TextBlock[] changedBlocks = event.getChangedBlocks();
            for(int i = 0; i < changedBlocks.length; i++) {
                final TextBlock changedBlock = changedBlocks[i];
                // A changed block that never went through the inserted-block branch has no stored
                // size and is treated as resized.
                final Integer size = (Integer)changedBlock.getProperty(SizeProperty);
                final int currentSize = changedBlock.getEndLine() - changedBlock.getStartLine();

                // A block whose line span changed is expanded, since its stored hidden range no
                // longer matches. An unchanged collapsed block has its hidden lines reapplied
                // instead.
                if(size == null || size.intValue() != currentSize) {
                    changedBlock.putProperty(SizeProperty, new Integer(currentSize));
                    if(isCollapsed(changedBlock)) {
                        setCollapsed(changedBlock, false);
                    }
                } else if(isCollapsed(changedBlock)) {
                    updateViewAfterCollapsedStateChange(changedBlock, true);
                }
            }

            final TextBlock[] insertedBlocks = event.getInsertedBlocks();
            for(int i = 0; i < insertedBlocks.length; i++) {
                TextBlock newBlock = insertedBlocks[i];
                // The span is recorded so a later change event can tell whether the block grew or
                // shrank.
                newBlock.putProperty(SizeProperty, new Integer(newBlock.getEndLine() - newBlock.getStartLine()));
            }

            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }
    };

    /**
     * Class that takes care of various text component events.
     */
    final class TextComponentHandler implements Runnable, ComponentListener, PropertyChangeListener, AncestorListener, CaretListener {

        /**
         * The last text component position in the screen. We need to grab this to
         * know when it moves, which means our gutter should be repainted.
         */
        private int lastPosition = Integer.MAX_VALUE;
        
        /**
         * The caret position seen at the previous caret check.
         */
        int prevCaretPosition = 0;

        public void ancestorAdded(AncestorEvent event) {
            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }

        public void ancestorRemoved(AncestorEvent event) {
        }

        public void ancestorMoved(AncestorEvent event) {
			// getLocationOnScreen throws unless the component is showing, hence this check.
			if(textComponent.isShowing()) {	
				int position = textComponent.getLocationOnScreen().y;
				// The gutter is repainted only when the vertical screen position really changed.
				if(lastPosition != position) {
					lastPosition = position;
					if(gutterComponent != null) {
						gutterComponent.repaint();
					}
				}
			}
        }

        public void reset() {
            // MAX_VALUE acts as "no position seen", so the next ancestorMoved always repaints.
            lastPosition = Integer.MAX_VALUE;
        }

        public void componentHidden(ComponentEvent event) {
        }

        public void componentMoved(ComponentEvent event) {
        }

        public void componentResized(ComponentEvent event) {
            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }

        public void componentShown(ComponentEvent event) {
        }

        public void propertyChange(PropertyChangeEvent event) {
            // new document is installed, so pass it to the text block model
            textBlockModel.setDocument(textComponent.getDocument());
            if(gutterComponent != null) {
                gutterComponent.repaint();
            }
        }

        /**
         * Catches caret changes, to make sure that the caret is not placed
         * in the "dead" range of lines that are not visible to the user.
         * The actual check is scheduled to run later.
         *
         * @param event the caret event catched.
         */
        public void caretUpdate(CaretEvent event) {
            // The check is deferred so that it runs after the view visibility updates that caused
            // the event.
            PendingTasks.invokeLater(this);
        }

        /**
         * Puts the caret to the closest visible position, in the
         * direction the caret was moving.
         */
        public void run() {
            int position = textComponent.getCaretPosition();
            FilterableView filterableView = getRootView();
            Element rootElement = textComponent.getDocument().getDefaultRootElement();

            int elementIndex = rootElement.getElementIndex(position);
            if(!filterableView.isVisible(elementIndex)) {
                // Direction comes from the previous position: moving down or staying put searches
                // forward, moving up searches backward.
                if(position >= prevCaretPosition) {
                    // move forward
                    for(int lastIndex = rootElement.getElementCount();elementIndex < lastIndex - 1; elementIndex++) {
                        if(filterableView.isVisible(elementIndex)) {
                            break;
                        }
                    }
                    position = rootElement.getElement(elementIndex).getStartOffset();
                } else {
                    for(;elementIndex > 0; elementIndex--) {
                        if(filterableView.isVisible(elementIndex)) {
                            break;
                        }
                    }
                    // End offset minus 1 puts the caret before the line's newline, at the end of
                    // the visible line.
                    position = rootElement.getElement(elementIndex).getEndOffset() - 1;
                }

                textComponent.setCaretPosition(position);
            }
            // The adjusted position is saved, so the next move's direction is measured from where
            // the caret actually ended up.
            prevCaretPosition = position;
        }
    };
}
