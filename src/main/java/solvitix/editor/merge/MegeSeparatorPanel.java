/*
 * Draws the strip between two compared panes, linking each difference's left mark to its right
 * mark with a band bounded by two cubic curves. paint clears the area and drops differences whose
 * markers have no bounds. paintDifferenceNewWay then picks a horizontal bend position for each
 * band from how neighbouring bands overlap, and paintDifference fills and outlines the band. Any
 * ChangeEvent triggers a full repaint.
 */
package solvitix.editor.merge;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.InsetBorder;
import solvitix.editor.compare.CompareMarkPainter;

public class MegeSeparatorPanel extends JComponent implements ChangeListener {

    /**
     * The caller's list is stored by reference, and paint removes entries from it, so the caller
     * sees those removals too.
     */
    private final List<FileMergePane.Difference> differences;

    public MegeSeparatorPanel(List<FileMergePane.Difference> differences) {
        this.differences = differences;
        setBorder(new InsetBorder());
    }

    public void paint(Graphics g) {
        // The painted height is shortened by the second child of the parent's ninth component,
        // which ties this to the parent's layout; a cast or index failure here is thrown before
        // the try block, so it is not swallowed.
        int bottomOffset = ((JPanel) ((JPanel) getParent()).getComponent(8)).getComponent(1).getHeight();
        // Painting goes to a copy clipped to the shortened area, and the finally block disposes
        // that copy even when painting returns early or fails.
        Graphics2D g2 = (Graphics2D) g.create(0, 0, getWidth(), getHeight() - bottomOffset);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight() - bottomOffset);
        try {
            if (differences.isEmpty()) {
                return;
            }
            // Removal goes through the iterator to avoid a ConcurrentModificationException, and it
            // permanently shrinks the shared list.
            Iterator<FileMergePane.Difference> iterator = differences.iterator();
            while (iterator.hasNext()) {
                final FileMergePane.Difference difference = iterator.next();
                if (difference.leftMarker.getMarkBounds() == null || difference.rightMarker.getMarkBounds() == null) {
                    iterator.remove();
                }
            }
            paintDifferenceNewWay(g2, differences);

        } catch (Exception e) {
            // painting errors are ignored
        } finally {
            g2.dispose();
        }
    }

    private void paintDifferenceNewWay(Graphics2D g2, List<FileMergePane.Difference> differences) {
        // There is one shift per difference, and the first is always 0. A negative shift means the
        // previous band's right bottom lies below this band's left top. For example, a previous
        // right bottom of 120 and a current left top of 100 give -20. A positive shift is the
        // mirrored overlap on the other side.
        List<Float> shifts = new ArrayList<Float>(differences.size());
        List<Float> controls = new ArrayList<Float>(differences.size());
        FileMergePane.Difference lastDifference = null;
        for (FileMergePane.Difference diffMarker : differences) {
            if (lastDifference == null) {
                shifts.add(0f);
                lastDifference = diffMarker;
                continue;
            }
            float rightShift = lastDifference.rightMarker.getBottomPoint() - diffMarker.leftMarker.getTopPoint();
            float leftShift = lastDifference.leftMarker.getBottomPoint() - diffMarker.rightMarker.getTopPoint();
            shifts.add(rightShift > 0 ? -rightShift : leftShift > 0 ? leftShift : 0);
            lastDifference = diffMarker;
        }
        // The control points sit width/8 either side of the bend position, and curveControl is
        // that position as a fraction of width, so 0.5 means the centre.
        float curveSharpness = getWidth() / 8f;
        float curveControl = 0.5f;
        Float lastShift = null;
        float shiftFactor = 0f;
        int count = differences.size();
        for (int i = 0; i < count; i++) {
            FileMergePane.Difference difference = differences.get(i);
            Float nextShift = shifts.get(i);
            if (nextShift == 0) {
                curveControl = 0.5f;
            } else if (nextShift > 0) {
                // On entering a run of positive shifts, the run is summed and the factor is set so
                // the run's total rise stays below 1 - curveControl. For example, a lone shift of
                // 20 from 0.5 gives a factor of 0.5/120, so the control ends at about 0.583. A
                // zero shift resets the control to the centre.
                if (lastShift == null || lastShift <= 0) {
                    float cumulative = nextShift;
                    for (int j = i + 1; j < count; j++) {
                        float predicatedShift = shifts.get(j);
                        if (predicatedShift <= 0) {
                            break;
                        } else {
                            cumulative += predicatedShift;
                        }
                    }
                    float cumulativeBestStart = 0.5f - cumulative / 100;
                    curveControl = Math.max(cumulativeBestStart, curveControl);
                    shiftFactor = (1 - curveControl) / (cumulative + 100);
                }
                curveControl += nextShift * shiftFactor;
            } else if (nextShift < 0) {
                // This is the mirror of the positive case: the control falls during a run of
                // negative shifts and stays above 0.
                if (lastShift == null || lastShift >= 0) {
                    float cumulative = -nextShift;
                    for (int j = i + 1; j < count; j++) {
                        float predicatedShift = shifts.get(j);
                        if (predicatedShift >= 0) {
                            break;
                        } else {
                            cumulative -= predicatedShift;
                        }
                    }
                    float cumulativeBestStart = 0.5f + cumulative / 100;
                    curveControl = Math.min(cumulativeBestStart, curveControl);
                    shiftFactor = curveControl / (cumulative + 100);
                }
                curveControl += nextShift * shiftFactor;
            }
            lastShift = nextShift;
            controls.add(curveControl);
            paintDifference(g2, curveControl * getWidth(), curveSharpness, difference);
        }
    }

    /**
     * This alternative spreads bend positions evenly across a range scaled by the atan of the
     * extreme hook-point gaps. For example, gaps of 32 and 0 give a variability of 0.25, a start
     * of 0.375 of the width, and a step of 0.25·width/n.
     */
    private void paintDifferenceOldWay(Graphics2D g2, List<FileMergePane.Difference> differences) {
        float minDifference = Float.MAX_VALUE, maxDifference = Float.MIN_VALUE;
        for (FileMergePane.Difference diffMarker : differences) {
            float difference = diffMarker.leftMarker.getHookPoint() - diffMarker.rightMarker.getHookPoint();
            minDifference = Math.min(minDifference, difference);
            maxDifference = Math.max(maxDifference, difference);
        }
        float controlVariability = (float) ((Math.atan(maxDifference / 32) + Math.atan(minDifference / 32)) / Math.PI);
        float controlStart = getWidth() * (1 - controlVariability) / 2;
        float controlIncrement = getWidth() * controlVariability / differences.size();
        float curveSharpness = getWidth() / 8f;
        for (final FileMergePane.Difference diffMarker : differences) {
            controlStart += controlIncrement;
            if (diffMarker.leftMarker.getMarkBounds() != null && diffMarker.rightMarker.getMarkBounds() != null) {
                paintDifference(g2, controlStart, curveSharpness, diffMarker);
            }
        }
    }

    private void paintDifference(Graphics2D g2, float controlStart, float curveSharpness, FileMergePane.Difference diffMarker) {
        float leftTop = diffMarker.leftMarker.getTopPoint();
        float rightTop = diffMarker.rightMarker.getTopPoint();
        float leftBottom = diffMarker.leftMarker.getBottomPoint();
        float rightBottom = diffMarker.rightMarker.getBottomPoint();
        Rectangle clipBounds = g2.getClipBounds();
        // Bands lying wholly above or below the clip are skipped.
        if (clipBounds != null && (Math.max(leftBottom, rightBottom) < clipBounds.y || Math.min(leftTop, rightTop) > clipBounds.y +
                clipBounds.height)) {
            return;
        }
        // The outline runs along the top curve from the left edge to the right edge, down the
        // right edge, along the bottom curve back to the left edge, and then closes.
        Path2D path = new GeneralPath();
        path.moveTo(0, leftTop);
        path.curveTo(controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth(), rightTop);
        path.lineTo(getWidth(), rightBottom);
        path.curveTo(controlStart - curveSharpness, rightBottom, controlStart + curveSharpness, leftBottom, 0, leftBottom);
        path.closePath();
        g2.setPaint(CompareMarkPainter.BACKGROUND);
        g2.fill(path);
        // Only the two curves get a border; the vertical edges are filled but not stroked.
        g2.setColor(CompareMarkPainter.BORDER);
        g2.draw(new CubicCurve2D.Float(0, leftTop, controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth(),
                rightTop));
        g2.draw(new CubicCurve2D.Float(getWidth(), rightBottom, controlStart - curveSharpness, rightBottom, controlStart + curveSharpness,
                        leftBottom, 0, leftBottom));
    }

    public void stateChanged(ChangeEvent e) {
        repaint();
    }
}
