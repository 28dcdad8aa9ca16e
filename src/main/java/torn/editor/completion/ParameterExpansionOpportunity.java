/*
 * An expansion opportunity that shows only a parameter description, with no icon and with expand
 * doing nothing, so accepting it changes no text.
 */
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.Document;

public class ParameterExpansionOpportunity implements ExpansionOpportunity {
	
	private final String description;
	
	public ParameterExpansionOpportunity(Document doc, int methodNameStart, int popupStart, String invokedMethodName, String parameterDescription, Icon parameterIcon) {
		this.description = parameterDescription;
	}

	public String getDescription() {
		return description;
	}

	public Icon getIcon() {
		return null;
	}

	public void expand() {
	}
}
