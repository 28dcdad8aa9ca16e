package torn.editor.completion;

import javax.swing.Icon;

/**
 * One choice shown in a completion popup and applied when accepted.
 */
public interface ExpansionOpportunity {
	
	/**
	 * A value that can be displayed to the user. Possibly containing
	 * html code to create a nice looking text.
	 */
	public String getDescription();
	
	/**
	 * An optional icon, that can also represent the
	 * type of the ExpansionOpportunity.
	 */
	public Icon getIcon();
	
	
	/**
	 * Method to call if item is selected.
	 */
	public void expand();
}
