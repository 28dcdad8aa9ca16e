package solvitix.gui.blinker;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class BlinkerFactory {

    private BlinkerFactory() {
    }

    /**
     * What a blinker shows: intensity 0 is the rest state, 1 the full blink.
     */
    public interface Target {
        void render(float intensity);
    }

    public static CautionBlinker cautionBlinker(Target target) {
        return new CautionBlinker(target);
    }

    /**
     * Paints the component's border area in the colour, as strong as the intensity; at 0 the
     * component gets its own border back.
     */
    public static Target borderTarget(final JComponent component, final Color color) {
        // The border is captured once, when the target is created, and restored at rest.
        final Border original = component.getBorder();
        // The blink reuses the border's own insets, so the component does not shift. With no
        // border it falls back to one pixel on each side.
        final Insets insets = original != null ? original.getBorderInsets(component) : new Insets(1, 1, 1, 1);
        return new Target() {
            public void render(float intensity) {
                if (intensity <= 0) {
                    component.setBorder(original);
                } else {
                    // The intensity becomes the alpha. For example, 0.5 gives Math.round(127.5) =
                    // 128.
                    Color shade = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(255 * intensity));
                    component.setBorder(new MatteBorder(insets, shade));
                }
            }
        };
    }
}
