/*
 * Pairs a text style with an underline to describe how an inspection result is drawn, and the
 * constants are ready-made pairs. Underline types rise with strength (NONE 0, YELLOW 1, RED 2),
 * while style types fall from DEFAULT 0 down to -7. MultipleInspectionResultEntry compares these
 * numbers to choose the strongest underline and style of a merged entry.
 */
package pl.com.obtalor.jpalio.model.inspection;

public class InspectionResultScheme {

	public static final InspectionResultScheme WARNING = new InspectionResultScheme(TextStyle.DEFAULT, Underline.YELLOW);
	public static final InspectionResultScheme UNKNOWN = new InspectionResultScheme(TextStyle.UNKNOWN, Underline.NONE);
	public static final InspectionResultScheme ILLEGAL = new InspectionResultScheme(TextStyle.DEFAULT, Underline.RED);
	public static final InspectionResultScheme DEPRECATED = new InspectionResultScheme(TextStyle.DEPRECATED, Underline.NONE);
	public static final InspectionResultScheme REDUNDANT = new InspectionResultScheme(TextStyle.REDUNDANT, Underline.NONE);
	public static final InspectionResultScheme METHOD_INVOKED_ON_LOCAL_VARIABLE = new InspectionResultScheme(TextStyle.METHOD_INVOKED_ON_LOCAL_VARIABLE, Underline.NONE);
	
	/**
	 * The type orders underlines by strength, and a merged entry keeps the one with the highest
	 * type.
	 */
	public enum Underline {
		NONE(0),
		YELLOW(1),
		RED(2);
		
		private final int type;
		private Underline(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}
	}
	/**
	 * Each style has its own type, zero or below, and a style name, except DEFAULT, whose name is
	 * null.
	 */
	public enum TextStyle {
		DEFAULT(0, null),
		WARNING(-1, "Warning"),
		ERROR(-2, "Error"),
		UNKNOWN(-3, "NotExist"),
		ILLEGAL(-4, "Invalid"),
		DEPRECATED(-5, "Deprecated"),
		REDUNDANT(-6, "Redundant"),
		METHOD_INVOKED_ON_LOCAL_VARIABLE(-7, "PalioMethod");
		
		private final int type;
		private String name;
		TextStyle(int type, String name) {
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
		 * Scans all styles for a matching type, so -5 gives "Deprecated". It returns null both for
		 * an unknown type and for 0, because DEFAULT's name is null.
		 */
		public static String getStyleName(int tokenType) {
			for(TextStyle textStyle : TextStyle.values()) {
				if(textStyle.type == tokenType) {
					return textStyle.name;
				}
			}
			return null;
		}
	}
	
	private final Underline underline;
	private final TextStyle textStyle;
	/**
	 * The text style comes first here, while the field order puts the underline first.
	 */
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
