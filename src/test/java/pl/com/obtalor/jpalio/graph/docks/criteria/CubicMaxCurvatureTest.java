/*
 * Checks maxCurvature on a symmetric cubic arch against its signed curvature at t = 0.
 */
package pl.com.obtalor.jpalio.graph.docks.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.CubicCurve2D;

import org.junit.jupiter.api.Test;

class CubicMaxCurvatureTest {

    @Test
    void anArchBendsMostAtItsEndsWithTheCurvatureOfItsParameterisation() {
        // At t = 0: B' = (0, 144) and B'' = (600, -576), so the curvature is -144 * 600 / 144^3.
        CubicCurve2D.Double arch = new CubicCurve2D.Double(0, 0, 0, 48, 100, 48, 100, 0);
        // As x' is zero at t = 0, only x'' counts: -86400 / 2985984 = -25/864.
        assertEquals(-25.0 / 864, CubicMaxCurvature.maxCurvature(arch), 1e-12);
    }
}
