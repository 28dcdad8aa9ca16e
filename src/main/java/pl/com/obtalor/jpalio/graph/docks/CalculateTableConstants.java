package pl.com.obtalor.jpalio.graph.docks;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

/** Klasa zawiera metody do operacji na współrzędnych docków tabel */
public class CalculateTableConstants {

    /**
     * Only static helpers; no instances are meant to be created.
     */
    private CalculateTableConstants() {}

    private static final double halfPI       = Math.PI / 2.0;
    private static final double oneAndHalfPI = Math.PI * 1.5;

    /** Metoda oblicza kąt jaki trzeba przemieścić wskaźnik dla tabeli o dock value where - ma wartości od 0 do 8 */
    public static double decodeAngle(double where) {
        double angle;
        if (where < 0) {
            throw new IllegalArgumentException("where < 0");
        } else if (where <= 1) { // górna strona tabeli
            angle = Math.PI;
        } else if (where < 2) { // górny prawy rożek
            // Corner angles rise linearly between the two side angles. For example, where 1.5
            // gives 2.5 * PI/2 = 1.25 PI, halfway between PI (top) and 1.5 PI (right).
            angle = (1 + where) * halfPI;
        } else if (where <= 3) { // prawa strona tabeli
            angle = oneAndHalfPI;
        } else if (where < 4) { // dolny prawy rożek
            // For example, where 3.5 gives 1.75 PI, halfway from 1.5 PI to the bottom value 2 PI,
            // which is written as 0.
            angle = where * halfPI;
        } else if (where <= 5) { // dolna strona tabeli - bud 0 lub 2*Math.PI (nieważne - trzeba dać jedno)
            angle = 0;
        } else if (where < 6) { // dolny lewy rożek
            // For example, where 5.5 gives 0.25 PI, halfway from 0 (bottom) to PI/2 (left).
            angle = (where - 5) * halfPI;
        } else if (where <= 7) { // lewa strona tabeli
            angle = halfPI;
        } else if (where < 8) { // górny lewy rożek
            // For example, where 7.5 gives 0.75 PI, halfway from PI/2 (left) to PI (top).
            angle = (where - 6) * halfPI;
        } else {
            throw new IllegalArgumentException("where > 8");
        }
        return angle;
    }

    /** Metoda zwraca punkt wykorzystując punkt bazowy, kąt, i ilość pixel przybliżenia */
    public static Point2D getPoint(Point2D p, Double _angle, double radius) {
        // A null angle is treated as 0, which points straight up, towards smaller y.
        double angle = (_angle != null ? _angle : 0.0);
        // x moves by sin and y by minus cos, so an angle of 0 offsets upwards and PI/2 offsets to
        // the right. Each offset is truncated to a whole pixel. A negative radius offsets in the
        // opposite direction.
        return new Point2D.Double(p.getX() + (int) (radius * Math.sin(angle)), p.getY() - (int) (radius * Math.cos(angle)));
    }

    /** Metoda zwraca liczbę zawsze między 0 i 8 */
    public static double getDock(double dock) {
        // Wraps the value into [0,8) by adding or subtracting 8, repeating for values several laps
        // out. For example, -0.5 becomes 7.5 and 17 becomes 1.
        while (dock < 0 || dock >= 8) {
            dock = (dock >= 8 ? dock - 8 : (dock < 0 ? dock + 8 : dock));
        }
        return dock;
    }

    /** Dekoduje wartość na punkt */
    public static Point2D.Double decodePoint(int x, int y, int w, int h, double where) {
        if (where < 0) {
            throw new IllegalArgumentException("where < 0");
        } else if (where <= 1) { // górna strona tabeli
            return new Point2D.Double((float) (x + 16) + (float) (where * (w - 32)), y);
        } else if (where < 2) { // górny prawy rożek
            return new Point2D.Double(
                    (float) (x + w - 17) + (float) (16.0 * Math.sin((where - 1) * halfPI)),
                    (float) (y + 16) - (float) (16.0 * Math.cos((where - 1) * halfPI)));
        } else if (where <= 3) { // prawa strona tabeli
            // The right and bottom edges sit at w - 1 and h - 1, the last pixel inside the box.
            return new Point2D.Double(x + w - 1, (float) (y + 16) + (float) ((where - 2) * (h - 32)));
        } else if (where < 4) { // dolny prawy rożek
            return new Point2D.Double(
                    (float) (x + w - 17) + (float) (16.0 * Math.cos((where - 3) * halfPI)),
                    (float) (y + h - 17) + (float) (16.0 * Math.sin((where - 3) * halfPI)));
        } else if (where <= 5) { // dolna strona tabeli - bud 0 lub 2*Math.PI (nieważne - trzeba dać jedno)
            // The bottom side runs right to left, so a growing dock value keeps moving clockwise.
            return new Point2D.Double((float) (x + w - 17) - (float) ((where - 4) * (w - 32)), y + h - 1);
        } else if (where < 6) { // dolny lewy rożek
            return new Point2D.Double(
                    (float) (x + 16) - (float) (16.0 * Math.sin((where - 5) * halfPI)),
                    (float) (y + h - 17) + (float) (16.0 * Math.cos((where - 5) * halfPI)));
        } else if (where <= 7) { // lewa strona tabeli
            // The left side runs bottom to top for the same clockwise order.
            return new Point2D.Double(x, (float) (y + h - 17) - (float) ((where - 6) * (h - 32)));
        } else if (where < 8) { // górny lewy rożek
            return new Point2D.Double(
                    (float) (x + 16) - (float) (16.0 * Math.cos((where - 7) * halfPI)),
                    (float) (y + 16) - (float) (16.0 * Math.sin((where - 7) * halfPI)));
        } else {
            throw new IllegalArgumentException("where >= 8");
        }
    }

    /** Metoda oblicza prostą beziera dla podanych współrzędnych początkowych i końcowych oraz docków  */
    public static CubicCurve2D.Double getBeiserLine(Point2D firstPoint, double firstAngle, Point2D secondPoint, double secondAngle) {
        // Punkty kontrolne krzywej leżą 48 pikseli od punktu początkowego i końcowego
        Point2D c1 = getPoint(firstPoint, firstAngle, -48.0);
        // The radius of -48 places each control point 48 pixels opposite to the given angle. With
        // the top side's angle PI, cos = -1, so the control point lies 48 pixels above the dock
        // and the curve leaves the table outwards.
        Point2D c2 = getPoint(secondPoint, secondAngle, -48.0);
        return new CubicCurve2D.Double(firstPoint.getX(), firstPoint.getY(), c1.getX(), c1.getY(), c2.getX(), c2.getY(),
                secondPoint.getX(), secondPoint.getY());
    }

}
