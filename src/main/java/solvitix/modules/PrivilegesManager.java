/*
 * Shows the list of privileges next to an editor for the selected one. The editor combines a
 * properties form with two relation editors, pages per privilege and roles per privilege. Every
 * part is wired to the same selector, so changing the selection drives all of them. Editing is
 * disabled for sessions without the "designer" role.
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
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

/** Moduł edycji uprawnień i ról. */
public class PrivilegesManager extends Module implements Navigable {
	/**
	 * The selector must exist before createPrivilegeEditor runs, because that method connects both
	 * pair editors and the entity editor to privSelector; swapping these two lines would hand them
	 * null.
	 */
	public PrivilegesManager(Session context) {
		super(context, "PRIVILEGES_MANAGER", Language.getText("privs.module-title"));
		this.context = context;
		privSelector = createPrivilegeSelector();
		privEditor = createPrivilegeEditor();
	}

	public Container createContentPane() {
		return GenericComponents.createSelectorEditorPane(privSelector, privEditor, 0.4f);
	}

	public void requestFocusInWindow() {
		privSelector.getControl().requestFocusInWindow();
	}

	private Selector createPrivilegeSelector() {
		// The selector's form is built by calling createPrivilegeForm reflectively by name with
		// Boolean.FALSE, so that method must stay public, keep its name and take a single boolean.
		return GenericComponents.createPalioTableSelectionPane(session.palio(),
			Language.getText("privs.module-title"), session.palio().privs.all(),
			Dynamic.factory(new MethodInvocation(this, "createPrivilegeForm"), new Object[] { Boolean.FALSE }),
			null, null, null, isReadOnly(), null);
	}

	private Editor createPrivilegeEditor() {
		// The panel stacks the relation editors that follow the selected privilege; it is passed
		// to the form editor module below the properties form.
		JPanel pane = GUIUtils.createVerticalPanel();

		// strony, do których ma dostęp uprawnienie
		DefaultPairEditor privsPages = new DefaultPairEditor(
				Language.getText("privs.accessible-pages"),
				session.palio(), "pages privs", "page", "priv", isReadOnly());
		Editors.connectSelectorToEditor(privsPages, privSelector);
		pane.add(privsPages.getPane());

		// role posiadające dane uprawnienie
		DefaultPairEditor privsRoles = new DefaultPairEditor(
				Language.getText("privs.supported-roles"),
				session.palio(), "privs roles", "role", "priv", isReadOnly());
		Editors.connectSelectorToEditor(privsRoles, privSelector);
		pane.add(privsRoles.getPane());
		pane.setBorder(SharedBorders.empty4Pixels);

		// uprawnienie i edytor
		StandardForm form = new StandardForm();
		// The properties form is filled by the privileges entity itself, locked when the session
		// lacks the designer role.
		session.palio().privs.createForm(form, true, isReadOnly());
		return Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(), privSelector,
				Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), 
					session.palio().sharedLocalContext(), form, pane));
	}

	/**
	 * Target of the reflective factory in createPrivilegeSelector; readonly arrives as false from
	 * there.
	 */
	public Form createPrivilegeForm(boolean readonly) {
		StandardForm form = new StandardForm();
		context.palio().privs.createForm(form, true, readonly);
		return form;
	}

	public void showItem(Object item) {
		// Only object identifiers are selectable; any other navigation target is ignored.
		if (item instanceof OmeaObjectId)
			privSelector.setSelectedItem(item);
	}

	private boolean isReadOnly() {
		// Read-only unless the session holds the "designer" role.
		return !session.hasRoles(false, "designer");
	}

	private final Selector privSelector;
	private final Editor privEditor;
	private final Session context;
}
