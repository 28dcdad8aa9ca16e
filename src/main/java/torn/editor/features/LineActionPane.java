/*
 * Editor feature that puts clickable action icons in a 20-pixel gutter column beside text ranges.
 * putAction stores one rectangle per Action in gutter coordinates. The rectangle is either given
 * directly or derived from a Fragment by mapping its first and last characters to view rectangles.
 * The inner gutter component paints each action's SMALL_ICON centred in its rectangle and, on a
 * click, fires each action whose rectangle contains the point. The bounds map is shared by the
 * add, remove, paint and click paths, and each change repaints only the rectangles it affects.
 */
package torn.editor.features;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import torn.editor.common.Fragment;
import torn.editor.marker.RichTextEditorFeature;

public class LineActionPane extends RichTextEditorFeature {

    /**
     * One rectangle per action, in gutter coordinates; putting the same action again replaces its
     * position.
     */
    private final Map<Action, Rectangle> bounds = new HashMap<>();
    private final GutterComponent gutterComponent = new GutterComponent();

    public LineActionPane() {
        gutterComponent.addMouseListener(gutterComponent);
        gutterComponent.setBackground(Color.WHITE);
        gutterComponent.setPreferredSize(new Dimension(20, 0));
        setDelayMillis(0);
    }

    @Override
    protected void installPainter() {
        editor.getGutter().add(gutterComponent);
    }

    @Override
    protected void uninstallPainter() {
        editor.getGutter().remove(gutterComponent);
    }

    public void putAction(Action action, Fragment fragment) throws BadLocationException {
        Rectangle startRect = editor.getTextComponent().modelToView(fragment.getStartOffset());
        // For an empty fragment the start rectangle doubles as the end. Otherwise the end is the
        // rectangle of the last character, not of the offset after it, so a fragment ending in a
        // line break does not reach into the next line.
        Rectangle endRect = fragment.getLength() > 0 ? editor.getTextComponent().modelToView(fragment.getEndOffset() - 1) : startRect;
        // modelToView can yield null, for instance before the text is laid out; the action is then
        // not placed at all.
        if(startRect == null || endRect == null) {
            return;
        }
        // The start rectangle is stretched down to the bottom of the end rectangle. For example,
        // start y 32 and end y 64, both height 16, give height 48.
        startRect.height = (endRect.y + endRect.height) - startRect.y;
        // The rectangle is converted into gutter space, which painting and click tests use, then
        // widened to the full 20-pixel column.
        startRect = SwingUtilities.convertRectangle(editor.getTextComponent(), startRect, gutterComponent);
        startRect.x = 0;
        startRect.width = 20;
        putAction(action, startRect);
    }

    public void putAction(Action action, Rectangle bounds) {
        Rectangle old = this.bounds.get(action);
        if(old != null) {
            // An unchanged vertical centre means the icon would be drawn at the same height, so
            // nothing is stored or repainted. For example, y 10 height 20 and y 15 height 10 both
            // centre at 20.
            if(old.y + old.height / 2 == bounds.y + bounds.height / 2) {
                return;
            }
        }
        this.bounds.put(action, bounds);
        // Both the old and the new area are repainted, so the icon vanishes from its former place.
        if(old != null) {
            gutterComponent.repaint(old);
        }
        gutterComponent.repaint(bounds);
    }

    public void removeAction(Action action) {
        Rectangle old = bounds.remove(action);
        if(old != null) {
            gutterComponent.repaint(old);
        }
    }

    public void removeAllActions() {
        bounds.clear();
        gutterComponent.repaint();
    }

    private class GutterComponent extends JComponent implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent evt) {
            // Every action under the click point fires, so overlapping rectangles run several
            // actions for one click.
            for (Map.Entry<Action, Rectangle> entry : bounds.entrySet()) {
                if(entry.getValue().contains(evt.getPoint())) {
                    entry.getKey().actionPerformed(new ActionEvent(evt.getSource(), 0, null));
                }
            }
        }


        @Override
        public void mousePressed(MouseEvent evt) {}

        @Override
        public void mouseReleased(MouseEvent evt) {}

        @Override
        public void mouseEntered(MouseEvent evt) {}

        @Override
        public void mouseExited(MouseEvent evt) {}


        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Rectangle clip = g.getClipBounds();
            for (Map.Entry<Action, Rectangle> entry : bounds.entrySet()) {
                // Entries outside the clip are skipped during partial repaints; a null clip paints
                // them all.
                if(clip == null || clip.intersects(entry.getValue())) {
                    Icon ic = (Icon) (entry.getKey().getValue(Action.SMALL_ICON));
                    if(ic != null) {
                        Rectangle a = entry.getValue();
                        // The icon is centred in the fixed 20-pixel column and in the rectangle's
                        // height. For example, a 16x16 icon in a rectangle at y 40, height 20, is
                        // drawn at (2, 42).
                        ic.paintIcon(this, g, (20 - ic.getIconWidth()) / 2, a.y + (a.height - ic.getIconHeight()) / 2);
                    }
                }
            }
        }
    }

}
