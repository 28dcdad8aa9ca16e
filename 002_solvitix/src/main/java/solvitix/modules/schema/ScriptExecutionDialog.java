/*
 * Shows an editable generated script and a connector choice, and on confirmation sends the text to
 * the session for execution against that connector. The caller supplies the connector model, so a
 * selection here is shared with whichever combo also uses that model. Validation needs a non-blank
 * script and a chosen connector.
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
	private JTextArea scriptField;
	private final JComboBox connectorField;

	public ScriptExecutionDialog(final ComboBoxModel connectors, String preparedForConnector, String initialScript, Session session) throws OmeaException {
		super(Language.getText("schema.execution.title"));
		this.session = session;

		this.scriptField = new JTextArea(initialScript);
		// The combo uses the caller's model directly, and a JComboBox keeps its selection in the
		// model, so changing it here changes the caller's selection.
		this.connectorField = this.createConnectorsField(preparedForConnector, connectors);
		
		this.revalidateOnChange(this.scriptField);
		this.revalidateOnChange(this.connectorField);
	}


	public DefaultFormBuilder defineLayout() {
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, p:grow", ""));

		formBuilder.appendSeparator(Language.getText("schema.execution.script"));
		formBuilder.nextLine();
		formBuilder.appendRow("fill:default:grow");
		// The script area starts at 600x400 inside a scroll pane. It takes the row added just
		// before with a growing height, so it absorbs extra vertical space.
		formBuilder.append(this.createScrollPane(this.scriptField, 600, 400), 3);
		formBuilder.nextLine();

		formBuilder.appendSeparator(Language.getText("schema.execution.additional"));
		formBuilder.nextLine();
		formBuilder.append(Language.getText("schema.execution.connector"), this.connectorField);
		formBuilder.nextLine();

		return formBuilder;
	}


	public boolean validateFields() {
		String connector = (String) this.connectorField.getSelectedItem();
		String script = this.scriptField.getText();
		// Trimming applies only to this check, so "   " fails, while executeAction sends the text
		// untrimmed.
		if (script != null) {
			script = script.trim();
		}
		return !JavaUtils.isEmpty(connector) && !JavaUtils.isEmpty(script);
	}


	public boolean executeAction() {
		String connector = (String) this.connectorField.getSelectedItem();
		String script = this.scriptField.getText();

		try {
			// Success shows a completion notice and returns true. An OmeaException is shown as an
			// error and returns false.
			this.session.schemaExecute(script, connector);
			Messages.showInfoMessage(this, Language.getText("schema.execution.completed"));
			return true;
		} catch (OmeaException e) {
			Messages.showErrorMessage(Language.getText("schema.error.sending-to-server-failed"), e);
			return false;
		}
	}


	private JComboBox createConnectorsField(String preparedForConnector, ComboBoxModel model) throws OmeaException {
		JComboBox combo = new JComboBox(model);
		combo.setEditable(false);
		// A null or empty preference falls back to "palio". A name that is not in the model leaves
		// the uneditable combo's current selection as it was.
		combo.setSelectedItem(JavaUtils.isEmpty(preparedForConnector) ? "palio" : preparedForConnector);
		return combo;
	}


	@Override
	protected void windowDisposed() {
		super.windowDisposed();
		this.dispose();
	}
}
