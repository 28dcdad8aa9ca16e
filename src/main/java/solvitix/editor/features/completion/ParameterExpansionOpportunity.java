/*
 * An immutable completion entry that holds only a description and a possible flag. It has no icon,
 * and expand does nothing, so choosing it never edits text.
 */
package solvitix.editor.features.completion;

import javax.swing.Icon;

public class ParameterExpansionOpportunity implements ExpansionOpportunity {
	private final String description;
	private final boolean possible;
	
	public boolean isPossible() {
		return possible;
	}
	
	public ParameterExpansionOpportunity(final String description, boolean possible) {
		this.description = description;
		this.possible = possible;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public Icon getIcon() {
		return null;
	}
	
	@Override
	public void expand(){}
}
