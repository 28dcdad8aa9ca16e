/*
 * Paints a coloured band behind the line that holds the caret of one text component. A transparent
 * child component, Painter, covers the whole text component and is kept as its last child, which
 * Swing paints beneath any other children. When its paint reaches the band, it clips to the band
 * and repaints the component's UI with the highlight colour as background, or fills the band first
 * if the component is not opaque. ComponentHandler recomputes the band on caret moves, resizes the
 * painter on component resizes, and queues a check that restores the painter as last child when
 * children change. install wires all of this up, and uninstall removes it and repaints the old
 * band.
 */
package torn.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.RepaintManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.PendingTasks;

public class LineAtCursorHighlighter {

    private JTextComponent textComponent;
    private Color highlighterColor = new Color(255, 255, 170);
    /**
     * Zero-based caret line, or -1 when no band could be computed; reset so the next caret event
     * recomputes.
     */
    private int currentLine  = -1;
    /**
     * Band in text-component coordinates that the painter fills, or null when nothing is
     * highlighted.
     */
    private Rectangle highlightBounds = null;

    private final ComponentHandler componentHandler = new ComponentHandler();
    private final Component painter = new Painter();

    public LineAtCursorHighlighter() {
    }

    public LineAtCursorHighlighter(JTextComponent textComponent) {
        install(textComponent);
    }

    public void install(JTextComponent textComponent) {
        if(textComponent == null)
            throw new IllegalArgumentException("Null component to install to");
        if(this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " + this.textComponent);
        // The field is set after the painter and listeners are attached and before the size and
        // caret updates, which both read it.
        componentHandler.install(textComponent);
        this.textComponent = textComponent;
        handleTextComponentSizeUpdate();
        handleCursorUpdate();
    }

    public void uninstall(JTextComponent textComponent) {
        if(textComponent == null)
            throw new IllegalArgumentException("Null component to uninstall from");
        if(textComponent != this.textComponent)
            throw new IllegalArgumentException("Bad component to uninstall from");
        componentHandler.uninstall(textComponent);
        this.textComponent = null;
        // Clearing the line makes a later install compute the band even if the caret sits on the
        // same line.
        currentLine = -1;
        if(highlightBounds != null) {
            textComponent.repaint(highlightBounds);
            highlightBounds = null;
        }
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    private void handleCursorUpdate() {
        int pos = textComponent.getCaretPosition();
        int lineIndex = 0;
        if(pos != -1) {
            Element root = textComponent.getDocument().getDefaultRootElement();
            lineIndex = root.getElementIndex(pos);
        }
        // The band is recomputed only when the caret changes line, so moves within a line cause no
        // repaint.
        if(currentLine != lineIndex) {
            currentLine = lineIndex;
            maybeUpdateHighlighterBounds();
        }
    }

    private void handleTextComponentSizeUpdate() {
        // The painter covers the whole text component, so its paint can reach any line.
        painter.setBounds(0, 0, textComponent.getWidth(), textComponent.getHeight());
    }

    private Rectangle calculateHighlighterBounds(int lineIndex) {
        if(lineIndex == -1) {
            return null;
        }
        try {
            Element root = textComponent.getDocument().getDefaultRootElement();
            int idx = root.getElement(Math.min(lineIndex, root.getElementCount())).getStartOffset();
            Rectangle rect = textComponent.modelToView(idx);
            if(rect == null) {
                return null;
            }
            Insets insets = textComponent.getInsets();
            // The band spans the width inside the left and right insets, at the height of the
            // line's first character. For example, width 400 with insets 5 and 5 gives x 5 and
            // width 390.
            return new Rectangle(insets.left, rect.y, textComponent.getWidth() - (insets.left + insets.right), rect.height);
        }
        catch(BadLocationException ex) {
            return null;
        }
    }

    private void maybeUpdateHighlighterBounds() {
        Rectangle nb = calculateHighlighterBounds(currentLine);
        // The comparison treats null as a value, so an unchanged band causes no repaint. A change
        // repaints the old area to erase it and the new area to draw it, and hides the painter
        // when there is no band.
        if(!(highlightBounds == null ? nb == null : highlightBounds.equals(nb))) {
            if(highlightBounds != null) {
                textComponent.repaint(highlightBounds);
            }
            highlightBounds = nb;
            if(highlightBounds != null) {
                painter.setVisible(true);
                textComponent.repaint(highlightBounds);
            }
            else {
                painter.setVisible(false);
            }
        }
        // With no band the line is forgotten, so the next caret event retries even if it stays on
        // the same line.
        if(nb == null) {
            currentLine = -1;
        }
    }

    public void setHighlighterColor(Color c) {
        if(highlighterColor != c) {
            highlighterColor = c;
            painter.repaint();
        }
    }

    public Color getHighlighterColor() {
        return highlighterColor;
    }

    final class Painter extends Component {
        public void paint(Graphics g) {
            // hitClip lets repaints that miss the band skip all drawing.
            if(highlightBounds != null && g.hitClip(highlightBounds.x, highlightBounds.y, highlightBounds.width, highlightBounds.height)) {
                // first highlight
                g.clipRect(highlightBounds.x, highlightBounds.y, highlightBounds.width, highlightBounds.height);
                // An opaque component's UI paints its own background, so the background colour is
                // swapped only for this call and then restored. markCompletelyClean drops the
                // repaint requests those setBackground calls queued, which would otherwise bring
                // about another paint of the component.
                if(textComponent.isOpaque()) {
                    RepaintManager rm = RepaintManager.currentManager(textComponent);
                    Color oldBackground = textComponent.getBackground();
                    textComponent.setBackground(getHighlighterColor());
                    textComponent.getUI().paint(g, textComponent);
                    textComponent.setBackground(oldBackground);
                    rm.markCompletelyClean(textComponent);
                }
                else {
                    // A non-opaque component paints no background, so the band is filled first and
                    // the text is drawn over it.
                    g.setColor(getHighlighterColor());
                    g.fillRect(highlightBounds.x, highlightBounds.y, highlightBounds.width, highlightBounds.height);
                    textComponent.getUI().paint(g, textComponent);
                }
            }
        }

        public void update(Graphics g) {
            paint(g);
        }

        /**
         * Not opaque, so the text component underneath still shows through outside the band.
         */
        public boolean isOpaque() {
            return false;
        }

        public boolean isFocusTraversable() {
            return false;
        }
        
        /**
         * invalidate and validate do nothing, so resizing the painter with setBounds does not
         * invalidate the text component's layout.
         */
        public void invalidate() {
        }

        public void validate() {
        }
    }

    final class ComponentHandler implements ComponentListener, ContainerListener, CaretListener, Runnable {

        public void caretUpdate(CaretEvent e) {
            handleCursorUpdate();
        }

        public void componentResized(ComponentEvent e) {
            handleTextComponentSizeUpdate();
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentRemoved(ContainerEvent e) {
            // The check runs later through PendingTasks. installPainter's own remove and add fire
            // these same events, and run then finds the painter last and returns.
            PendingTasks.invokeLater(this);
        }

        public void componentAdded(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        // keeps the painter as the last child of the text component
        public void run() {
            if(textComponent == null) {
                return;
            }
            // Nothing is done when the painter is already the last child, which also ends the
            // cycle of events from re-adding it.
            if(textComponent.getComponentCount() != 0 && textComponent.getComponent(textComponent.getComponentCount() - 1) == painter) {
                return;
            }
            installPainter(textComponent);
        }

        void install(JTextComponent textComponent) {
            installPainter(textComponent);
            textComponent.addCaretListener(this);
            textComponent.addComponentListener(this);
            textComponent.addContainerListener(this);
        }

        void uninstall(JTextComponent textComponent) {
            textComponent.removeCaretListener(this);
            textComponent.removeComponentListener(this);
            textComponent.removeContainerListener(this);
            uninstallPainter(textComponent);
        }

        void installPainter(JTextComponent textComponent) {
            // Removing first moves the painter to the end even when it is already a child, and
            // avoids adding it twice.
            textComponent.remove(painter);
            textComponent.add(painter);
            if(highlightBounds != null) {
                textComponent.repaint(highlightBounds);
            }
        }

        void uninstallPainter(JTextComponent textComponent) {
            textComponent.remove(painter);
            if(highlightBounds != null) {
                textComponent.repaint(highlightBounds);
            }
        }
    }
}
