/*
 * Maps integer type codes for extra selections and semantic underlines to colours, rejecting
 * unknown codes with IllegalArgumentException. The two code sets overlap (1 and 2 appear in both),
 * so a number's colour depends on which method is asked.
 */
package torn.editor.syntax;

import java.awt.Color;

public class TokenizedParagraphViewSupport {
    
    /**
     * Codes accepted by getExtraSelectionColor.
     */
    public static final int SELECTION_GRAY = 1;
    public static final int SELECTION_GREEN = 2;
    public static final int SELECTION_BLUE = 3;

    /**
     * Codes accepted by getUnderlineColor.
     */
    public static final int UNDERLINE_YELLOW = 1;
    public static final int UNDERLINE_RED = 2;
    
    /**
     * Shared colour constants; YELLOW and RED serve underlines, GREEN and BLUE serve selections.
     */
    private static final Color YELLOW = new Color(255, 200, 0);
    private static final Color RED = new Color(255, 0, 128);
    private static final Color GREEN = new Color(0, 255, 128);
    private static final Color BLUE = new Color(128, 0, 255);
    
    /**
     * Any code other than UNDERLINE_YELLOW or UNDERLINE_RED throws.
     */
    public static Color getUnderlineColor(int type) {
        Color c;
        switch (type) {
            case UNDERLINE_YELLOW:
                c = YELLOW;
                break;
                
            case UNDERLINE_RED:
                c = RED;
                break;
                
            default:
                throw new IllegalArgumentException("Illegal underlineValue: " + type);
        }
        return c;
    }
    
    /**
     * SELECTION_GRAY uses the library's Color.gray; codes outside 1 to 3 throw.
     */
    public static Color getExtraSelectionColor(int type) {
        Color c;
        switch (type) {
            case SELECTION_GRAY:
                c = Color.gray;
                break;
                
            case SELECTION_GREEN:
                c = GREEN;
                break;
                
            case SELECTION_BLUE:
                c = BLUE;
                break;
                
            default:
                throw new IllegalArgumentException("Illegal extraSelectionValue: " + type);
        }
        return c;
    }
}
