/*
 * Pairs a description text with its opportunities list, storing both references unchanged.
 */
package torn.editor.completion;

import java.util.List;

public class ExpansionInfo {
	public final String description;
	public final List<ExpansionOpportunity> opportunities;
	
	public ExpansionInfo(String description, List<ExpansionOpportunity> opportunities) {
		this.description = description;
		this.opportunities = opportunities;
	}
}
