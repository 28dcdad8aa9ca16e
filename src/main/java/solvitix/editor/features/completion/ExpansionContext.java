/*
 * Mutable holder for what an expansion manager finds at the caret: the caret position, where
 * replacement starts and how long it is, the expanded object and its style, and several forms of
 * the expanded text. The no-argument constructor gives a context with -1 positions, zero length,
 * null objects and empty strings, which is what the empty manager returns; the full constructor
 * sets every field at once, and the setters allow filling it piece by piece.
 */
package solvitix.editor.features.completion;

public class ExpansionContext {

	/**
	 * Stays -1 until set, marking that no caret position is known.
	 */
	private int currentCarretPosition;
	private int replacementStartPosition;
	private int expansionLength;
	private Object expandedObjectStyle;
	private Object expandedObject;
	private String expandedText;
	private String expandedTextBeforeDots;
	private String expandedTextWithSymbols;
	private String customTextContext;
	
	public ExpansionContext() {
		// -1 cannot be a document offset, so an unset position can be told apart from a real one.
		currentCarretPosition = -1;
		replacementStartPosition = -1;
		expansionLength = 0;
		expandedObjectStyle = null;
		expandedObject = null;
		// Strings start empty rather than null, so a default context returns non-null text until a
		// setter or the full constructor stores null.
		expandedText = "";
		expandedTextBeforeDots = "";
		expandedTextWithSymbols = "";
		customTextContext = "";
	}
	
	/**
	 * Stores each value as given, with no range or null checks.
	 */
	public ExpansionContext(int currentCarretPosition, int replacementStartPosition, int expansionLength, Object expandedObjectStyle, Object expandedObject, String expandedText, 
			String expandedTextBeforeDots, String expandedTextWithSymbols, String customTextContext) {
		super();
		this.currentCarretPosition = currentCarretPosition;
		this.replacementStartPosition = replacementStartPosition;
		this.expansionLength = expansionLength;
		this.expandedObjectStyle = expandedObjectStyle;
		this.expandedObject = expandedObject;
		this.expandedText = expandedText;
		this.expandedTextBeforeDots = expandedTextBeforeDots;
		this.expandedTextWithSymbols = expandedTextWithSymbols;
		this.customTextContext = customTextContext;
	}

	public int getCurrentCarretPosition() {
		return currentCarretPosition;
	}

	public void setCurrentCarretPosition(int currentCarretPosition) {
		this.currentCarretPosition = currentCarretPosition;
	}

	public int getReplacementStartPosition() {
		return replacementStartPosition;
	}

	public void setReplacementStartPosition(int replacementStartPosition) {
		this.replacementStartPosition = replacementStartPosition;
	}

	public int getExpansionLength() {
		return expansionLength;
	}

	public void setExpansionLength(int expansionLength) {
		this.expansionLength = expansionLength;
	}

	public Object getExpandedObjectStyle() {
		return expandedObjectStyle;
	}

	public void setExpandedObjectStyle(Object expandedObjectStyle) {
		this.expandedObjectStyle = expandedObjectStyle;
	}

	public Object getExpandedObject() {
		return expandedObject;
	}

	public void setExpandedObject(Object expandedObject) {
		this.expandedObject = expandedObject;
	}

	public String getExpandedText() {
		return expandedText;
	}

	public void setExpandedText(String expandedText) {
		this.expandedText = expandedText;
	}

	public String getExpandedTextBeforeDots() {
		return expandedTextBeforeDots;
	}

	public void setExpandedTextBeforeDots(String expandedTextBeforeDots) {
		this.expandedTextBeforeDots = expandedTextBeforeDots;
	}

	public String getExpandedTextWithSymbols() {
		return expandedTextWithSymbols;
	}

	public void setExpandedTextWithSymbols(String expandedTextWithSymbols) {
		this.expandedTextWithSymbols = expandedTextWithSymbols;
	}

	public String getCustomTextContext() {
		return customTextContext;
	}

	public void setCustomTextContext(String customTextContext) {
		this.customTextContext = customTextContext;
	}
	
}
