package torn.editor.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.common.PendingTasks;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.features.LineHeights;
import torn.editor.features.LineHeightsChangeEvent;
import torn.editor.features.LineHeightsChangeListener;
import torn.gui.EventDispatchers;
import torn.util.CollectionUtils;
import torn.util.ListenerList;
import torn.util.Timeout;
import torn.util.WeakCollection;

/**
 * Keeps track of marks in the text component. Use setMarkAreaSelector() to
 * specify which area of text to mark, and setMarkPainter() to control how
 * the marked area is visually presented to the user.
 *
 * @see MarkPainter
 * @see MarkAreaSelector
 * @see Fragment
 */
public class Marker {

    /**
     * Delay in milliseconds used by lazyUpdater before the mark is recomputed after a document,
     * caret or line-height change.
     */
    private static final int DEFAULT_DELAY = 50;

    private JTextComponent textComponent;
    private MarkAreaSelector markAreaSelector;
    private MarkPainter markPainter;

    /**
     * The current mark and its screen bounds are always replaced together in setMarkedFragment, so
     * markBounds is null whenever mark is null.
     */
    private Fragment mark;
    private Rectangle markBounds;

    private LineHeights lineHeights;

    /**
     * Coalesces bursts of edits and caret moves into a single update() call once the delay has
     * passed without a restart.
     */
    private final Timeout lazyUpdater =
        new Timeout(DEFAULT_DELAY, new Runnable() {
            public void run() {
                Marker.this.update();
            }
        });

    private final TextComponentDocumentHandler documentHandler =
        new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent e) {
                Marker.this.lazyUpdater.start();
            }
            public void removeUpdate(DocumentEvent e) {
                Marker.this.lazyUpdater.start();
            }
            public void changedUpdate(DocumentEvent e) {
                Marker.this.lazyUpdater.start();
            }
            // A replaced document is handled at once rather than lazily, so the mark never refers
            // to offsets in the old document.
            public void documentChanged() {
                Marker.this.update();
            }
        };

    private final ComponentHandler componentHandler =
        new ComponentHandler();

    /**
     * Only changes to existing line heights move the mark; inserted and removed lines also arrive
     * as document events, which already schedule an update.
     */
    LineHeightsChangeListener lineHeightsChangeHandler =
    	new LineHeightsChangeListener() {

            public void linesChanged(LineHeightsChangeEvent e) {
                lazyUpdater.start();
            }

            public void linesInserted(LineHeightsChangeEvent e) { }

            public void linesRemoved(LineHeightsChangeEvent e) { }
    	};

    protected ListenerList listenerList = new ListenerList();

    /**
     * Painter for mark background.
     */
    private final Component painter = new Painter();

    /**
     * Default colour of the gutter markers.
     */
    private static final Color DEFAULT_GUTTER_MARKER_COLOR = new Color(128, 0, 0);

    /**
     * This marker's gutter components, weakly referenced.
     */
    private WeakCollection gutterComponents = null;

    /**
     * Constructs marker with default MarkPainter.
     *
     * @param markAreaSelector MarkAreaSelector used to select fragments to be
     * marked
     */
    public Marker(MarkAreaSelector markAreaSelector) {
        this(markAreaSelector, new DefaultMarkPainter());
    }

    /**
     * Constructs marker.
     *
     * @param markAreaSelector MarkAreaSelector used to select fragments to be
     * marked
     * @param markPainter MarkPainter used to paint the fragments
     */
    public Marker(MarkAreaSelector markAreaSelector,
                  MarkPainter markPainter) {
        // The selector may never be null, while a null painter is allowed and means nothing is
        // drawn.
        if (markAreaSelector == null) {
            throw new IllegalArgumentException(
                "markAreaSelector cannot be null");
        }
        this.markAreaSelector = markAreaSelector;
        this.markPainter = markPainter;
    }

    /**
     * Hooks this marker to the component.
     *
     * @param component JTextComponent this marker is called to do marking in
     * @exception IllegalArgumentException if already installed, or if specified
     * component is null
     */
    public void install(JTextComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Null component to install to");
        }
        // A marker serves one text component at a time and must be uninstalled before it is
        // installed again.
        if (textComponent != null) {
            throw new IllegalArgumentException("Already installed to : "
                + textComponent);
        }
        this.textComponent = component;
        // The line heights are obtained before any listener is added, because the uninstall steps
        // assume the field is set.
        lineHeights = LineHeights.getLineHeightsForComponent(component);
        documentHandler.install(component);
        componentHandler.install(component);
        lineHeights.addLineHeightsChangeListener(lineHeightsChangeHandler);
        // Computes the first mark immediately so that a caret already placed in the text is marked
        // without waiting for an event.
        update();
    }

    /**
     * Unhooks this marker from the specified component. Removes the mark
     * (<tt>getMark()</tt> will return null).
     *
     * @exception IllegalArgumentException if specified component is null or not
     * bound to this marker
     */
    public void uninstall(JTextComponent component) {
        if (component == null) {
            throw new IllegalArgumentException(
                "Null component to uninstall from");
        }
        if (component != textComponent) {
            throw new IllegalArgumentException(
                "Bad component to uninstall from");
        }
        // The mark is cleared while textComponent is still set, so the old mark area gets
        // repainted and listeners are told the mark is gone.
        setMarkedFragment(null);
        documentHandler.uninstall(component);
        componentHandler.uninstall(component);
        lineHeights.removeLineHeightsChangeListener(lineHeightsChangeHandler);
        lineHeights = null;
        textComponent = null;
    }

    /**
     * Updates and repaints the gutter components of this marker.
     */
    public void activateMarkers() {
        updateAndRepaintGutterComponents();
    }

    /**
     * Returns the component marked by this marker, if any.
     */
    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Calculates bounds for given Fragment, occupied on the screen. If
     * <tt>textComponent.modelToView()</tt> fails, result is null, reporting that
     * bounds could not be calculated.
     */
    protected Rectangle calculateMarkBounds(Fragment fragment) {
        // If both offsets lie on one line, the two caret rectangles are joined. Otherwise the tail
        // of the first line, the head of the last line and every whole line between them are added
        // to the result.
        int startOffset = fragment.getStartOffset();
        int endOffset = fragment.getEndOffset();
        Element root = textComponent.getDocument().getDefaultRootElement();
        int startElementIndex = root.getElementIndex(startOffset);
        int endElementIndex = root.getElementIndex(endOffset);
        try {
            Rectangle result = null;
            if (startElementIndex == endElementIndex) {
                result = union(
                    result, textComponent.modelToView(startOffset),
                    textComponent.modelToView(endOffset));
            } else {
                // The start line contributes its area from the start offset up to its last
                // character.
                result = union(
                    result, textComponent.modelToView(startOffset),
                    // need to - 1 as it will be out of bounds otherwise (endOffset is exclusive)
                    textComponent.modelToView(
                        root.getElement(startElementIndex).getEndOffset() -
                        1));
                // The end line contributes its area from its first character up to the end offset.
                result = union(
                    result,
                    textComponent.modelToView(
                        root.getElement(endElementIndex).getStartOffset()),
                    textComponent.modelToView(endOffset));
                for (int i = startElementIndex + 1; i <= endElementIndex - 1;
                    i++) {
                    Element element = root.getElement(i);
                    result = union(
                        result, textComponent.modelToView(
                            element.getStartOffset()),
                        textComponent.modelToView(element.getEndOffset()));
                }
            }
            // A zero-height result is treated the same as no bounds, so an empty rectangle is
            // never installed as the painter area.
            return (result == null || result.height == 0) ? null : result;
        } catch (BadLocationException ex) {
            return null;
        }
    }

    /**
     * Puts union of specified two rectangles into result
     * (or to new instance of Rectangle if result is null), and returns result.
     */
    private static Rectangle union(Rectangle result, Rectangle r1,
        Rectangle r2) {
        // If either rectangle is null the whole result becomes null, even when an earlier union
        // gave a value. The caller then treats the bounds as unknown.
        if ((r1 == null) || (r2 == null)) {
            return null;
        }
        int minX = Math.min(r1.x, r2.x);
        int minY = Math.min(r1.y, r2.y);
        int maxX = Math.max(r1.x + r1.width, r2.x + r2.width);
        int maxY = Math.max(r1.y + r1.height, r2.y + r2.height);
        // Worked example: r1 = (10,5,0,12) and r2 = (40,5,0,12) give (10,5,30,12). With a previous
        // result of (0,20,5,12), that result grows in place to (0,5,40,27).
        if (result == null) {
            result = new Rectangle(minX, minY, maxX - minX, maxY - minY);
        } else {
            minX = Math.min(result.x, minX);
            minY = Math.min(result.y, minY);
            maxX = Math.max(result.x + result.width, maxX);
            maxY = Math.max(result.y + result.height, maxY);
            result.setBounds(minX, minY, maxX - minX, maxY - minY);
        }
        return result;
    }

    /**
     * Calculates selected fragment - if any.
     */
    private Fragment calculateMark() {
        if (textComponent == null) {
            return null;
        }
        Document doc = textComponent.getDocument();
        if (doc == null || markAreaSelector == null) {
            return null;
        }
        // The selector is asked about the character just before the caret. At offset 0 there is no
        // such character, so nothing is marked.
        int position = textComponent.getCaretPosition();
        if (position <= 0) {
            return null;
        }
        return markAreaSelector.getFragmentToMark(doc, position - 1);
    }

    /**
     * This method is used to react to changes in the text and caret
     * position.
     */
    private void update() {
        // Any pending lazy update is cancelled, because this call already brings the mark up to
        // date.
        this.lazyUpdater.stop();
        setMarkedFragment(calculateMark());
    }

    /**
     * Sets a fragment to be marked. The argument may be null to indicate that no
     * text fragment is to be marked.
     * @param mark a fragment to be marked - may be null
     */
    protected void setMarkedFragment(Fragment mark) {
        Fragment oldMark = this.mark;
        this.mark = mark;

        // The area is repainted only when the bounds change. Both the old area and the new area
        // are redrawn so no leftover mark stays on screen.
        Rectangle old = this.markBounds;
        this.markBounds =
            this.mark == null ? null : calculateMarkBounds(this.mark);
        if (!eq(this.markBounds, old) && (textComponent != null)) {
            if (old != null) {
                textComponent.repaint(old);
            }
            if (this.markBounds != null) {
                painter.setBounds(this.markBounds);
                textComponent.repaint(this.markBounds);
            } else {
                // The painter stays a child of the text component but shrinks to zero size, so it
                // draws nothing.
                painter.setBounds(0, 0, 0, 0);
            }
        }
        // Listeners are notified only when the fragment itself changes, even if only its bounds
        // moved.
        if (!eq(oldMark, mark)) {
            fireStateChanged();
        }
        // The gutter is always refreshed, because a caret move can shift the rule even when the
        // mark is unchanged.
        updateAndRepaintGutterComponents();
    }

    /**
     * Null-safe compare. Calls equals() - if both are null,
     * returns true.
     * @param o1 Object first operand or null.
     * @param o2 Object second operand or null.
     * @return whether arguments are equal
     */
    private static boolean eq(Object o1, Object o2) {
        // This compares with equals(), not identity, so an equal fragment that was recomputed is
        // not reported as a change.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * The MarkPainter that is responsible for drawing the mark in the
     * JTextComponent.
     */
    public MarkPainter getMarkPainter() {
        return markPainter;
    }

    /**
     * Sets a MarkPainter that will draw the mark in the JTextComponent.
     * May be null.
     */
    public void setMarkPainter(MarkPainter markPainter) {
        this.markPainter = markPainter;
        // One extra pixel is repainted in each direction so a painter that draws up to the right
        // or bottom edge is also cleared.
        if ((textComponent != null) && (markBounds != null)) {
            textComponent.repaint(
                markBounds.x, markBounds.y, markBounds.width + 1,
                markBounds.height + 1);
        }
    }

    /**
     * The MarkAreaSelector that determines what text fragment (if any)
     * is marked, based on the current caret position and contents of
     * the text component.
     */
    public MarkAreaSelector getMarkAreaSelector() {
        return markAreaSelector;
    }

    /**
     * Sets a MarkAreaSelector that will determine what text fragment is
     * marked, based on the current caret position and contents of the
     * text component.
     */
    public void setMarkAreaSelector(MarkAreaSelector markAreaSelector) {
        // This keeps the same non-null rule as the constructor. The mark is recomputed at once
        // using the new selector.
        if (markAreaSelector == null) {
            throw new IllegalArgumentException(
                "markAreaSelector cannot be null");
        }
        this.markAreaSelector = markAreaSelector;
        update();
    }

    /**
     * The current delay in milliseconds, between the last user interaction and
     * the time that the mark repainting will be done.
     */
    public int getDelayMillis() {
        return lazyUpdater.getMilliseconds();
    }

    /**
     * Sets a delay in milliseconds (between the last user interaction and the
     * time that mark repainting will be done).
     */
    public void setDelayMillis(int milliseconds) {
        lazyUpdater.setMilliseconds(milliseconds);
    }

    /**
     * Adds a listener for the change event to this marker.
     * @param l some listener
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(l);
    }

    /**
     * Removes a listener for the change event from this marker.
     * @param l some listener
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(l);
    }

    /**
     * The Fragment object that is currently being marked.
     */
    public Fragment getMark() {
        return mark;
    }

    /**
     * Fires ChangeEvent to all registered listeners.
     */
    protected void fireStateChanged() {
        if (!listenerList.isEmpty()) {
            listenerList.dispatchEvent(
                EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
        }
    }

    /**
     * Used when ancestors move. The cached rule positions are still valid, so only a repaint is
     * needed.
     */
    private void maybeRepaintGutterComponents() {
        if (gutterComponents != null) {
            Iterator it = gutterComponents.iterator();
            while (it.hasNext()) {
                GutterComponent gc = (GutterComponent) it.next();
                gc.maybeRepaint();
            }
        }
    }

    private void updateAndRepaintGutterComponents() {
        if (gutterComponents != null) {
            Iterator it = gutterComponents.iterator();
            while (it.hasNext()) {
                GutterComponent gc = (GutterComponent) it.next();
                gc.updateAndRepaint();
            }
        }
    }

    /**
     * Creates a gutter component kept in sync with this marker. The marker
     * holds only a weak reference to it.
     */
    public JComponent createGutterComponent() {
        // The collection is created on first use. The caller must keep a strong reference to the
        // returned component, or it may be dropped from the collection.
        GutterComponent c = new GutterComponent();
        if (gutterComponents == null) {
            gutterComponents = new WeakCollection(new ArrayList());
        }
        gutterComponents.add(c);
        return c;
    }

    /**
     * This is the component that paints the gutter annotations.
     */
    final class GutterComponent extends JComponent {

        /**
         * Current vertical start (i.e. upper) position of rule.  If upper == lower,
         * do not draw anything.
         */
        private int upper;

        /**
         * Current vertical end (i.e. lower) position of rule.  If upper == lower,
         * do not draw anything.
         */
        private int lower;

        /**
         * Creates a gutter component with default dimensions and colour.
         * You can tweak settings (such as min/max/pref dimensions, colour and
         * opaqueness) afterwards, if you want.
         */
        GutterComponent() {
            // The gutter is 6 pixels wide, enough for the 2-pixel rule at x=1 and the 2-pixel
            // ticks at x=3.
            setMinimumSize(new Dimension(6, 0));
            setPreferredSize(new Dimension(6, 0));
            setMaximumSize(new Dimension(6, Integer.MAX_VALUE));
            setForeground(DEFAULT_GUTTER_MARKER_COLOR);
            setOpaque(false);
        }

        /**
         * Repaints only if the rule is visible.
         */
        void maybeRepaint() {
            if (upper != lower) {
                repaint();
            }
        }

        /**
         * The component is repainted only when one of the rule ends actually moved.
         */
        private void updateAndRepaint() {
            int oldUpper = upper;
            int oldLower = lower;
            update();
            if (oldLower != lower || oldUpper != upper) {
                repaint();
            }
        }

        private void update() {
            Fragment mark = getMark();
            if (mark == null) {
                lower = 0;
                upper = 0;
                return;
            }
            int caretOffs = textComponent.getCaretPosition();
            Element root = textComponent.getDocument().getDefaultRootElement();
            // no rule is shown when the mark starts on the caret line
            int markerLine = root.getElementIndex(mark.getStartOffset());
            int caretLine = root.getElementIndex(caretOffs);
            // Setting upper equal to lower means nothing is drawn.
            if (markerLine == caretLine) {
                lower = 0;
                upper = 0;
                return;
            }
            try {
                // Both ends of the rule are taken at the start of their lines, ordered so that
                // upper is never below lower.
                Rectangle start = textComponent.modelToView(
                    root.getElement(Math.min(markerLine, caretLine)).getStartOffset());
                Rectangle end = textComponent.modelToView(
                    root.getElement(Math.max(markerLine, caretLine)).getStartOffset());
                // Each end sits at the vertical middle of its line. For example, y=32 with
                // height=16 gives 40.
                upper = start.y + start.height / 2;
                lower = end.y + end.height / 2;
            } catch (BadLocationException ex) {
                upper = lower = 0;
            }
        }

        /**
         * Draws a vertical rule between the mark line and the caret line.
         */
        public void paintComponent(Graphics g) {
            if (upper != lower) {
                // vertical offset of the text component relative to this component
                int yoffs = textComponent.getLocationOnScreen().y -
                    this.getLocationOnScreen().y;
                g.setColor(getForeground());
                // Length of rule must include start and end brackets.
                g.fillRect(1, yoffs + upper - 1, 2, lower - upper + 2);
                g.fillRect(3, yoffs + upper - 1, 2, 2);
                g.fillRect(3, yoffs + lower - 1, 2, 2);
            }
        }
    }

    /**
     * Actual component that draws the mark in the JTextComponent.
     */
    final class Painter extends Component {

        /**
         * This rectangle is reused for every paint to avoid allocating one each time.
         */
        final Rectangle rect = new Rectangle();

        public void paint(Graphics g) {
            if ((Marker.this.markPainter != null) &&
                (markBounds != null)) {
                // The painter draws in its own coordinates, where the mark covers the whole
                // component starting at 0,0.
                rect.setBounds(0, 0, getWidth(), getHeight());
                Marker.this.markPainter.paintMark(g, rect);
                // repaint the text over the mark unless the mark is meant to cover it
                if (!Marker.this.markPainter
                        .shouldBePaintingOverText()) {
                    // The graphics context is offset by the painter's location within the text
                    // component, so the text drawn into it lines up with the text underneath.
                    Graphics externalTextG = g.create();
                    externalTextG.translate(-getX(), -getY());
                    Marker.this.textComponent.getUI()
                        .paint(externalTextG, Marker.this.textComponent);
                    externalTextG.dispose();
                }
            }
        }

        /**
         * This skips the default clear-then-paint, so the transparent painter does not erase the
         * text below it.
         */
        public void update(Graphics g) {
            paint(g);
        }

        public boolean isOpaque() {
            return false;
        }

        public boolean isFocusTraversable() {
            return false;
        }

        /**
         * Layout is made a no-op because the marker sets the painter's bounds directly, and no
         * layout pass should change them.
         */
        public void invalidate() {
        }

        public void validate() {
        }
    }

    final class ComponentHandler
        implements Runnable, ComponentListener, ContainerListener,
        AncestorListener, CaretListener {

        public void caretUpdate(CaretEvent e) {
            Marker.this.lazyUpdater.start();
        }

        /**
         * A resize can reflow the text, so the bounds are recomputed right away instead of after
         * the delay.
         */
        public void componentResized(ComponentEvent e) {
            Marker.this.update();
        }

        public void componentHidden(ComponentEvent e) { }

        public void componentMoved(ComponentEvent e) { }

        public void componentShown(ComponentEvent e) { }

        /**
         * A change in the text component's children may have removed the painter. A check is
         * queued and run after the change has finished.
         */
        public void componentRemoved(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void componentAdded(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void ancestorAdded(AncestorEvent event) { }

        public void ancestorRemoved(AncestorEvent event) { }

        public void ancestorMoved(AncestorEvent event) {
            maybeRepaintGutterComponents();
        }

        /**
         * Reinstalls the painter if it is no longer a child of the text
         * component.
         */
        public void run() {
            // The painter is re-added only when it is missing, so the check does not add it twice.
            if (textComponent != null &&
                !CollectionUtils.contains(
                    textComponent.getComponents(), painter)) {
                // Install painter
                installPainter(textComponent);
            }
        }

        void install(javax.swing.text.JTextComponent component) {
            // The painter is added before the container listener is registered, so adding it does
            // not trigger a reinstall check.
            installPainter(component);
            component.addCaretListener(this);
            component.addComponentListener(this);
            component.addContainerListener(this);
            component.addAncestorListener(this);
        }

        void uninstall(JTextComponent component) {
            component.removeCaretListener(this);
            component.removeComponentListener(this);
            component.removeContainerListener(this);
            component.removeAncestorListener(this);
            // The painter is removed after the container listener is gone, so removing it does not
            // schedule a reinstall.
            uninstallPainter(component);
        }

        void installPainter(JTextComponent component) {
            component.add(painter);
            if (markBounds != null) {
                painter.setBounds(markBounds);
                component.repaint(markBounds);
            } else {
                painter.setBounds(0, 0, 0, 0);
            }
        }

        void uninstallPainter(JTextComponent component) {
            component.remove(painter);
        }
    }
}
