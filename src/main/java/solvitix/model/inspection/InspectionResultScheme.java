/*
 * Pairs an underline kind with a text style to describe how a finding is drawn, and offers
 * ready-made combinations as constants. Underline types rise from NONE 0 to RED 2, while every
 * non-default text style has a negative type. MultipleInspectionResultEntry compares these numbers
 * to choose one underline and one style among several entries.
 */
package solvitix.model.inspection;

/**
 * Schemat jak wyglada kontrola dla danego elementu modelu (underline, kolor
 * czcionki etc.)
 *
 */
public class InspectionResultScheme {

    /**
     * Yellow underline with the text style left at DEFAULT.
     */
    public static final InspectionResultScheme WARNING = new InspectionResultScheme(InspectionResultScheme.TextStyle.DEFAULT,
            Underline.YELLOW);

    public static final InspectionResultScheme UNKNOWN = new InspectionResultScheme(InspectionResultScheme.TextStyle.UNKNOWN,
            Underline.NONE);


    public static final InspectionResultScheme ILLEGAL = new InspectionResultScheme(InspectionResultScheme.TextStyle.DEFAULT,
            Underline.RED);


    public static final InspectionResultScheme DEPRECATED = new InspectionResultScheme(InspectionResultScheme.TextStyle.DEPRECATED,
            Underline.NONE);

    public static final InspectionResultScheme REDUNDANT = new InspectionResultScheme(InspectionResultScheme.TextStyle.REDUNDANT,
            Underline.NONE);


    /**
     * Type values order the underlines, and MultipleInspectionResultEntry keeps the highest.
     */
    public enum Underline {
        NONE(0),
        YELLOW(1),
        RED(2);
        final private int type;

        private Underline(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * DEFAULT is 0 with no style name, while every other style has a negative type and a name.
     * MultipleInspectionResultEntry keeps the lowest, so REDUNDANT at -6 wins over WARNING at -1.
     */
    public enum TextStyle {
        DEFAULT(0, null),
        WARNING(-1, "Warning"),
        ERROR(-2, "Error"),
        UNKNOWN(-3, "NotExist"),
        ILLEGAL(-4, "Invalid"),
        DEPRECATED(-5, "Deprecated"),
        REDUNDANT(-6, "Redundant");
        final private int type;

        private String name;

        private TextStyle(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getStyleName() {
            return name;
        }

        /**
         * Linear lookup from a type number to a style name, e.g. -5 gives "Deprecated". Returns
         * null for an unknown number and also for 0, because DEFAULT has no name.
         */
        public static String getStyleName(int tokenType) {
            for (TextStyle textStyle : TextStyle.values()) {
                if (textStyle.getType() == tokenType) {
                    return textStyle.getStyleName();
                }
            }
            return null;
        }
    }

    private final Underline underline;
    private final TextStyle textStyle;

    public InspectionResultScheme(TextStyle textStyle, Underline underline) {
        this.underline = underline;
        this.textStyle = textStyle;
    }


    public Underline getUnderline() {
        return underline;
    }


    public TextStyle getTextStyle() {
        return textStyle;
    }
}
