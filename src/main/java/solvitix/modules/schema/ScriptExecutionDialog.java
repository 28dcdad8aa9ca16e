/*
 * Dialog that lets the user enter a script and pick a connector, then hands both to the session's
 * schemaExecute call. The constructor builds the text area and a non-editable connector combo over
 * the caller's model and registers both with revalidateOnChange. validateFields returns null only
 * when both values are non-empty and otherwise returns a message. executeAction performs the call
 * and reports either completion or the OmeaException in a message box.
 */
package solvitix.modules.schema;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import solvitix.gui.OkCancelFormsPane;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

public class ScriptExecutionDialog extends OkCancelFormsPane {
	private final Session session;
	private final JTextArea scriptField;
	private final JComboBox connectorField;
	
	public ScriptExecutionDialog(ComboBoxModel connectors, String preparedForConnector, String initialScript, Session session) {
		super(Language.getText("schema.execution.title"));
		this.session = session;		
		this.scriptField = new JTextArea(initialScript);
		this.connectorField = createConnectorsField(preparedForConnector, connectors);
		
		revalidateOnChange(scriptField);
		revalidateOnChange(connectorField);
		setDisposeAllOnWindowDispose(true);
	}
	
	public DefaultFormBuilder defineLayout() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, p:grow", ""));

		builder.appendSeparator(Language.getText("schema.execution.script"));
		builder.nextLine();
		builder.appendRow("fill:default:grow");
		// The script area spans all three columns (label, gap, field) and sits in the growing row
		// appended just before it, so extra height goes to the script.
		builder.append(createScrollPane(scriptField, 600, 400), 3);
		builder.nextLine();

		builder.appendSeparator(Language.getText("schema.execution.additional"));
		builder.nextLine();
		builder.append(Language.getText("schema.execution.connector"), connectorField); builder.nextLine();
		
		return builder;
	}

	public Object validateFields() {
		String connector = (String)connectorField.getSelectedItem();
		String script = scriptField.getText();
		// Trimming here makes a script of only whitespace count as empty; executeAction still
		// sends the text untrimmed, as typed.
		if ( script != null ) script = script.trim();
		
		return !JavaUtils.isEmpty(connector) && !JavaUtils.isEmpty(script) ? null : "No selected connector or script";
	}
	
	public boolean executeAction() {
		String connector = (String)connectorField.getSelectedItem();
		String script = scriptField.getText();
		
		try {
			session.schemaExecute(script, connector);
			Messages.showInfoMessage(this, Language.getText("schema.execution.completed"));
			// True signals success to the pane; on an OmeaException the error is shown and false
			// is returned instead.
			return true;
		} catch (OmeaException e) {
			Messages.showErrorMessage(Language.getText("schema.error.sending-to-server-failed"), e);
			return false;
		}
	}

	private static JComboBox createConnectorsField(String preparedForConnector, ComboBoxModel model) {
		JComboBox combo = new JComboBox(model);
		combo.setEditable(false);
		// A null or empty prepared connector falls back to "palio". Because the combo is not
		// editable, Swing keeps the previous selection if the chosen name is not in the model.
		combo.setSelectedItem(JavaUtils.isEmpty(preparedForConnector) ? "palio" : preparedForConnector);
		return combo;
	}	
}
