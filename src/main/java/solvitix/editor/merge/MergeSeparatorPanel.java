/*
 * Paints the gutter between two compared editors, joining each Difference's left and right marked
 * line ranges with a filled band bounded by two cubic curves. paint clears the area to white, then
 * paintDifferenceNewWay turns the vertical overlap between neighbouring differences into a
 * horizontal control point for each band and passes it to paintDifference. Any change event
 * received by stateChanged triggers a full repaint.
 */
package solvitix.editor.merge;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.InsetBorder;
import solvitix.editor.compare.CompareMarkPainter;

public class MergeSeparatorPanel extends JComponent
        implements ChangeListener {

    /**
     * Kept by reference, so the panel draws whatever the list holds at paint time; each entry's
     * shift is measured against the entry before it, so list order matters.
     */
    private final List<FileMergePane.Difference> differences;

    public MergeSeparatorPanel(List<FileMergePane.Difference> differences) {
        this.differences = differences;
        setBorder(new InsetBorder());
    }

    public void paint(Graphics g) {
        // The height of the second child of the parent's ninth component is cut off the bottom, so
        // neither background nor bands cover that strip; this cast and lookup run outside the try
        // block.
        int bottomOffset = ((Container) ((JPanel) getParent()).getComponent(8)).getComponent(1).getHeight();
        Graphics2D g2 = (Graphics2D) g.create(0, 0, getWidth(),
                getHeight() - bottomOffset);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight() - bottomOffset);

        // Any exception while drawing bands is printed and ends this paint pass, while the finally
        // block still disposes the copied Graphics.
        try {
            if (differences.isEmpty()) {
                return;
            }
            
            
            for (FileMergePane.Difference marker : differences) {
                if (marker.leftMarker.getMarkBounds() == null
                        || marker.rightMarker.getMarkBounds() == null)
                    continue;
            }
            paintDifferenceNewWay(g2, differences);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            g2.dispose();
        }
    }

    private void paintDifferenceNewWay(Graphics2D g2,
            List<FileMergePane.Difference> differences) {
        // One shift per difference, the first always 0, telling how far a band must slant relative
        // to the previous one.
        List<Float> shifts = new ArrayList<Float>(differences.size());
        List<Float> controls = new ArrayList<Float>(differences.size());
        FileMergePane.Difference lastDifference = null;
        for (FileMergePane.Difference diffMarker : differences) {
            if (lastDifference == null) {
                shifts.add(0f);
                lastDifference = diffMarker;
                continue;
            }

            // Example: previous right bottom 120 and this left top 100 give rightShift 20, stored
            // as -20; otherwise previous left bottom 80 and this right top 60 give +20; with no
            // overlap the shift is 0.
            float rightShift = lastDifference.rightMarker.getBottomPoint()
                    - diffMarker.leftMarker.getTopPoint();
            float leftShift = lastDifference.leftMarker.getBottomPoint()
                    - diffMarker.rightMarker.getTopPoint();
            shifts.add(rightShift > 0 ? -rightShift
                    : (leftShift > 0 ? leftShift : 0));
            lastDifference = diffMarker;
        }

        // With a width of 80, sharpness is 10, so a control of 0.5 puts the curve handles at x 50
        // and 30.
        float curveSharpness = getWidth() / 8.0f;
        float curveControl = 0.5f;
        Float lastShift = null;
        float shiftFactor = 0;
        int differenceCount = differences.size();
        for (int i = 0; i < differenceCount; i++) {
            FileMergePane.Difference difference = differences.get(i);
            if (difference.leftMarker.getMarkBounds() == null
                    || difference.rightMarker.getMarkBounds() == null)
                continue;
            
            Float nextShift = shifts.get(i);
            // A zero shift puts the control point back in the middle of the panel.
            if (nextShift == 0) {
                curveControl = 0.5f;
            } else if (nextShift > 0) {
                // At the start of a positive run, the run is summed and the step per unit chosen
                // so the control stays short of the right edge: shifts 20 and 30 give cumulative
                // 50, control 0.5, factor 0.5/150, then controls near 0.567 and 0.667.
                if (lastShift == null || lastShift <= 0) {
                    float cumulative = nextShift;
                    for (int j = i + 1; j < differenceCount; j++) {
                        float predicatedShift = shifts.get(j);
                        if (predicatedShift <= 0)
                            break;

                        cumulative += predicatedShift;
                    }
                    float cumulativeBestStart = 0.5F - (cumulative / 100);
                    curveControl = Math.max(cumulativeBestStart, curveControl);
                    shiftFactor = (1 - curveControl) / (cumulative + 100);
                }
                curveControl += nextShift * shiftFactor;
            } else if (nextShift < 0) {
                // Mirror of the positive case: a negative run moves the control left, and the
                // factor control/(cumulative+100) keeps it above 0.
                if (lastShift == null || lastShift >= 0) {
                    float cumulative = -nextShift;
                    for (int j = i + 1; j < differenceCount; j++) {
                        float predicatedShift = shifts.get(j);
                        if (predicatedShift >= 0)
                            break;

                        cumulative -= predicatedShift;
                    }
                    float cumulativeBestStart = 0.5F + cumulative / 100;
                    curveControl = Math.min(cumulativeBestStart, curveControl);
                    shiftFactor = curveControl / (cumulative + 100);
                }
                curveControl += nextShift * shiftFactor;
            }
            lastShift = nextShift;

            controls.add(curveControl);
            paintDifference(g2, curveControl * getWidth(), curveSharpness,
                    difference);
        }
    }

    private void paintDifference(Graphics2D g2, float controlStart,
            float curveSharpness, FileMergePane.Difference diffMarker) {
            float leftTop   = diffMarker.leftMarker .getTopPoint   ();
            float rightTop  = diffMarker.rightMarker.getTopPoint   ();
            float leftBottom= diffMarker.leftMarker .getBottomPoint();
            float rightBottom=diffMarker.rightMarker.getBottomPoint();
            
        Rectangle clipBounds = g2.getClipBounds();

        // if we are outside the bounds, do not paint the difference
        if (clipBounds != null
                && (Math.max(leftBottom, rightBottom)	< clipBounds.y 
                		|| Math.min(leftTop, rightTop) 	> clipBounds.y
                        + clipBounds.height)) {
            return;
        }

        // The band runs from the left edge at leftTop to the right edge at rightTop, down the
        // right edge, then back along a mirrored curve from rightBottom to leftBottom before
        // closing along the left edge.
        Path2D path = new GeneralPath();
        path.moveTo(0, leftTop); 
        path.curveTo(controlStart + curveSharpness, leftTop, 
        		controlStart - curveSharpness, rightTop,
        		getWidth(), rightTop); 
        path.lineTo (getWidth(), rightBottom);
        path.curveTo(controlStart - curveSharpness, rightBottom, 
        		controlStart + curveSharpness, leftBottom,
        		0, leftBottom); 
        path.closePath();

        g2.setPaint(CompareMarkPainter.BACKGROUND);
        g2.fill(path);

        // Only the two curves get the border colour; the vertical edges of the band are left
        // unstroked.
        g2.setColor(CompareMarkPainter.BORDER);
        g2.draw(new CubicCurve2D.Float(0, leftTop, controlStart
                + curveSharpness, leftTop, controlStart - curveSharpness,
                rightTop, getWidth(), rightTop));
        g2.draw(new CubicCurve2D.Float(getWidth(), rightBottom, controlStart
                - curveSharpness, rightBottom, controlStart + curveSharpness,
                leftBottom, 0, leftBottom));
    }

    public void stateChanged(ChangeEvent e) {
        repaint();
    }
}
