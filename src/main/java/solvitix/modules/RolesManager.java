/*
 * Shows the list of roles beside an editor for the selected role. The editor has a properties form
 * and a relation editor for the privileges the role holds. Both the selector and the editor are
 * created in field initializers, and the editor is connected to the selector. Editing is disabled
 * without the "designer" role.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.SharedBorders;
import palio.application.util.CommonsLanguage;
import palio.application.util.Navigable;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

/** Moduł edycji uprawnień i ról. */
public class RolesManager extends Module implements Navigable {
	public RolesManager(Session context) {
		// The field initializers at the end of the class run right after this super call, so they
		// see whatever state the Module constructor has set up.
		super(context, "ROLES_MANAGER", Language.getText("roles.module-title"));
	}

	public Container createContentPane() {
		return GenericComponents.createSelectorEditorPane(roleSelector, roleEditor, 0.4f);
	}

	public void requestFocusInWindow() {
		roleSelector.getControl().requestFocusInWindow();
	}

	private Selector createRoleSelector() {
		// The selector's form comes from createRoleForm called reflectively with Boolean.FALSE, so
		// it has no "id" field.
		return GenericComponents.createPalioTableSelectionPane(session.palio(),
			Language.getText("roles.module-title"), session.palio().roles.all(),
			Dynamic.factory(new MethodInvocation(this, "createRoleForm"), new Object[] { Boolean.FALSE }),
			null, null, null, isReadOnly(), null);
	}

	private Editor createRoleEditor() {
		JPanel pane = GUIUtils.createVerticalPanel();

		// uprawnienia posiadane przez rolę
		DefaultPairEditor rolesPrivs = new DefaultPairEditor(
				Language.getText("roles.has-privs"),
				session.palio(), "privs roles", "priv", "role", isReadOnly());
		Editors.connectSelectorToEditor(rolesPrivs, roleSelector);
		pane.add(rolesPrivs.getPane());
		pane.setBorder(SharedBorders.empty4Pixels);

		return Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(), roleSelector,
			Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), 
				session.palio().sharedLocalContext(), createRoleForm(true), pane));
	}

	/**
	 * Public because the selector's form factory looks it up by name and calls it with a single
	 * boolean.
	 */
	public Form createRoleForm(boolean addIdField) {
		StandardForm form = new StandardForm();
		if (addIdField)
			form.addStringField("id", "ID", 32);
		form.addStringField("name", CommonsLanguage.getText("generics.name"));
		form.addStringField("displayName",
				Language.getText("roles.displayName"));
		form.addTextAreaField("description",
				CommonsLanguage.getText("generics.description"), 6, 1168);
		form.addBevelSeparator();
		// Name is limited to 100 characters and description to 1000 by validators.
		form.addFieldValidator("name", FieldValidators.maxChars(100));
		form.addFieldValidator("description", FieldValidators.maxChars(1000));
		// Every field becomes read-only when the session lacks the "designer" role.
		form.setEditable(!isReadOnly());
		return form;
	}

	public void showItem(Object item) {
		// Only object identifiers are selectable; any other navigation target is ignored.
		if (item instanceof OmeaObjectId)
			roleSelector.setSelectedItem(item);
	}

	private boolean isReadOnly() {
		return !session.hasRoles(false, "designer");
	}

	/**
	 * Declaration order matters: roleSelector must be initialized first, since createRoleEditor
	 * connects to it.
	 */
	private final Selector roleSelector = createRoleSelector();
	private final Editor roleEditor = createRoleEditor();
}
