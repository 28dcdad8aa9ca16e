/*
 * Draws the strip between the two compared editors, joining each left block to its right block
 * with a filled band whose top and bottom edges are cubic curves. paint clears the area to white,
 * then draws only when the master pane has differences and every marker has bounds. Each change
 * event simply repaints. paintDifferenceNewWay picks where along the width each band's curves
 * cross, moving that point for neighbouring bands that overlap vertically, and paintDifference
 * draws one band.
 */
package solvitix.editor.compare;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.InsetBorder;

public class CompareSeparatorPanel extends JComponent implements ChangeListener
{
    private final FileComparisonPane master;

    public CompareSeparatorPanel (FileComparisonPane master)
    {
        this.master = master;
        setBorder (new InsetBorder ());
    }

    public void paint (Graphics g)
    {
        // The height of component 1 inside the parent's sixth child is kept out of the painted
        // area at the bottom, so this relies on that fixed parent layout.
        int bottomOffset = ((JPanel) ((JPanel) getParent ()).getComponent (5)).getComponent (1).getHeight ();
        // The created graphics is clipped to that area and disposed in the finally block, on the
        // early returns too.
        Graphics2D g2 = (Graphics2D) g.create (0, 0, getWidth (), getHeight () - bottomOffset);
        g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setPaint (Color.white);
        g2.fillRect (0, 0, getWidth (), getHeight () - bottomOffset);

        try
        {
            List<FileComparisonPane.Difference> differences = master.getDifferences ();
            if (differences.isEmpty ())
                return;
            // If any marker has no bounds yet, only the white background is drawn this time.
            for (FileComparisonPane.Difference difference : differences)
                if (difference.leftMarker.getMarkBounds () == null || difference.rightMarker.getMarkBounds () == null)
                    return;

            paintDifferenceNewWay (g2, differences);
        }
        finally
        {
            g2.dispose ();
        }
    }

    private void paintDifferenceNewWay (Graphics2D g2, List<FileComparisonPane.Difference> differences)
    {
        List<Float> shifts = new ArrayList<Float> (differences.size ());
        List<Float> controls = new ArrayList<Float> (differences.size ());
        FileComparisonPane.Difference lastDifference = null;
        for (FileComparisonPane.Difference diffMarker : differences)
        {
            if (lastDifference == null)
            {
                shifts.add (0.0f);
                lastDifference = diffMarker;
                continue;
            }
            // Overlap with the previous difference: a positive rightShift means the previous right
            // block reaches below this left block's top, and a positive leftShift is the mirror
            // case.
            float rightShift = lastDifference.rightMarker.getBottomPoint () - diffMarker.leftMarker.getTopPoint ();
            float leftShift = lastDifference.leftMarker.getBottomPoint () - diffMarker.rightMarker.getTopPoint ();

            // The shift is negative for the first case, positive for the second and zero when
            // neither overlaps. The first entry is always 0.
            shifts.add (rightShift > 0 ? -rightShift : leftShift > 0 ? leftShift : 0);
            lastDifference = diffMarker;
        }

        
        // Both control points lie width/8 either side of the crossing point, at the end heights,
        // so each curve leaves and enters horizontally.
        float curveSharpness = getWidth () / 8.0f;
        // Crossing point as a fraction of the width. 0.5 is the middle, and a zero shift resets to
        // it.
        float curveControl = 0.5f;
        Float lastShift = null;
        float shiftFactor = 0;
        int s=differences.size ();
        for (int i = 0; i < s; i++)
        {
            FileComparisonPane.Difference difference = differences.get (i);
            Float nextShift = shifts.get (i);
            if (nextShift == 0)
                curveControl = 0.5f;
            else if (nextShift > 0)
            {
                if (lastShift == null || lastShift <= 0)
                {
                    // At the start of a run of positive shifts, the whole run is summed so the
                    // moves of the run fit into what remains to the right.
                    float cumulative = nextShift;
                    for (int j = i + 1; j < s; j++)
                    {
                        float predicatedShift = shifts.get (j);
                        if (predicatedShift <= 0)
                            break;
                        cumulative += predicatedShift;
                    }

                    float cumulativeBestStart = 0.5f - cumulative / 100.0f;
                    curveControl = Math.max (cumulativeBestStart, curveControl);

                    // Example from 0.5 with one shift of 50: the start is max(0.0, 0.5)=0.5, the
                    // factor is 0.5/150, and the control moves to about 0.667. Because the factor
                    // is (1-c)/(cum+100), a whole run ends below 1.
                    shiftFactor = (1 - curveControl) / (cumulative + 100);
                }

                curveControl += nextShift * shiftFactor;
            }
            else if (nextShift < 0)
            {
                if (lastShift == null || lastShift >= 0)
                {
                    // Mirror of the positive case: a run of negative shifts moves the crossing
                    // left.
                    float cumulative = -nextShift;
                    for (int j = i + 1; j < s; j++)
                    {
                        float predicatedShift = shifts.get (j);
                        if (predicatedShift >= 0)
                            break;
                        cumulative -= predicatedShift;
                    }

                    float cumulativeBestStart = 0.5f + cumulative / 100.0f;
                    curveControl = Math.min (cumulativeBestStart, curveControl);

                    // With factor c/(cum+100) a run ends at c*100/(cum+100), which stays above 0.
                    // For example, 0.5 and one shift of -50 give about 0.333.
                    shiftFactor = (curveControl) / (cumulative + 100);
                }

                curveControl += nextShift * shiftFactor;
            }
            lastShift = nextShift;
            controls.add (curveControl);
            // The fraction is turned into a pixel x for this band.
            paintDifference (g2, curveControl * getWidth (), curveSharpness, difference);
        }
        System.out.println ("proximities " + Arrays.toString (shifts.toArray ()));
        System.out.println ("controls " + Arrays.toString (controls.toArray ()));
    }

    private void paintDifferenceOldWay (Graphics2D g2, List<FileComparisonPane.Difference> differences)
    {
        float minDifference = Float.MAX_VALUE;
        float maxDifference = Float.MIN_VALUE;

        for (FileComparisonPane.Difference diffMarker : differences)
        {
            float difference = diffMarker.leftMarker.getHookPoint () - diffMarker.rightMarker.getHookPoint ();
            minDifference = Math.min (minDifference, difference);
            maxDifference = Math.max (maxDifference, difference);
        }

        // atan keeps each term within a quarter turn, so the sum divided by pi lies between -1 and
        // 1. For example, both extremes at 32 give 0.5.
        float controlVariability = (float) ((Math.atan (maxDifference / 32) + Math.atan (minDifference / 32)) / Math.PI);
        final float maxShift = 1 - controlVariability;
        // Crossings start at width*(1-v)/2 and step by width*v/n per difference, before each
        // paint. With v=0.5 the first one lies at 0.25*width plus one step.
        float controlStart = getWidth () * maxShift / 2;
        float controlIncrement = getWidth () * controlVariability / differences.size ();
        float curveSharpness = getWidth () / 8.0f;

        for (FileComparisonPane.Difference diffMarker : differences)
        {
            controlStart += controlIncrement;
            // A skipped difference still advances the crossing, so the others keep their places.
            if (diffMarker.leftMarker.getMarkBounds () == null || diffMarker.rightMarker.getMarkBounds () == null)
                continue;
            paintDifference (g2, controlStart, curveSharpness, diffMarker);
        }
    }

    private void paintDifference (Graphics2D g2, float controlStart, float curveSharpness, FileComparisonPane.Difference diffMarker)
    {
        float leftTop = diffMarker.leftMarker.getTopPoint ();
        float rightTop = diffMarker.rightMarker.getTopPoint ();

        float leftBottom = diffMarker.leftMarker.getBottomPoint ();
        float rightBottom = diffMarker.rightMarker.getBottomPoint ();

        Rectangle clipBounds = g2.getClipBounds ();
        // Bands lying wholly above or below the clip are not drawn.
        if (clipBounds != null)
            if ((Math.max (leftBottom, rightBottom) < clipBounds.y) || (Math.min (leftTop, rightTop) > clipBounds.y + clipBounds.height))
                return;

        // Paint background
        Path2D path = new GeneralPath ();
        path.moveTo (0, leftTop);
        // The top edge runs from the left block's top at x=0 to the right block's top at the right
        // edge. The bottom edge is traced back the other way so the path closes.
        path.curveTo (controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth (), rightTop);
        path.lineTo (getWidth (), rightBottom);
        path.curveTo (controlStart - curveSharpness, rightBottom, controlStart + curveSharpness, leftBottom, 0, leftBottom);
        path.closePath ();

        g2.setPaint (CompareMarkPainter.BACKGROUND);
        g2.fill (path);

        // Paint borders
        g2.setColor (CompareMarkPainter.BORDER);
        // The borders are separate curves with the same points as the fill, so the straight ends
        // at x=0 and at the right edge get no line.
        g2.draw (new CubicCurve2D.Float (0, leftTop, controlStart + curveSharpness, leftTop, controlStart - curveSharpness, rightTop, getWidth (), rightTop));
        g2.draw (new CubicCurve2D.Float (getWidth (), rightBottom, controlStart - curveSharpness, rightBottom, controlStart + curveSharpness, leftBottom, 0, leftBottom));
    }

    public void stateChanged (ChangeEvent e)
    {
        repaint ();
    }
}
