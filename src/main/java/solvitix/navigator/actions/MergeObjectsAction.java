/*
 * Swing action that opens a merge dialog driven by a conflict manager built from the object
 * manager and the environment's session. Each invocation creates a fresh dialog, shows it over the
 * parent component, then disposes it. An OmeaException is only printed as a stack trace. The three
 * private text methods return fixed three-line snippets that differ only in their middle line.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import solvitix.editor.merge.ConflictManager;
import solvitix.editor.merge.ObjectsToMergeDialog;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class MergeObjectsAction extends AbstractAction {
	private final ObjectManager objectManager;
	private final Component parent;
	private OmeaObjectId selectedItem;
	private final Session session;
	private PalioEnvironment env;

	public MergeObjectsAction(ObjectManager objectManager, Component parent, PalioEnvironment env) {
		this.objectManager = objectManager;
		this.parent = parent;
		this.env = env;
		// The session is read from env once here, so every dialog this action opens uses that same
		// session.
		session = env.getSession();
	}

	public void actionPerformed(ActionEvent e) {
		try {
			ObjectsToMergeDialog objectsToMergeDialog = new ObjectsToMergeDialog("TITLE", new ConflictManager(objectManager, session));

			// Document modality blocks input to other windows of the parent's document while the
			// dialog is open.
			objectsToMergeDialog.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
			objectsToMergeDialog.dispose();
		} catch (OmeaException e1) {
			e1.printStackTrace();
		}
	}

	public void setItem(OmeaObjectId selectedItem) {
		this.selectedItem = selectedItem;
	}

	private String getRightText(){
		return "$*portal.main.Main(\"menu.applicationLanguage\")\n"+
		"$*portal.dupa(\"menu.applicationLanguageRight\"\n"+
		"$*portal.dlugi(\"menu.applicationLanguage\")\n"; 
	}

	private String getLeftText(){
		return "$*portal.main.Main(\"menu.applicationLanguage\")\n"+
		"$*portal.dupa(\"menu.applicationLanguageLeft\")\n"+
		"$*portal.dlugi(\"menu.applicationLanguage\")\n"; 
	}

	private String getCentralText(){
		return "$*portal.main.Main(\"menu.applicationLanguage\")\n"+
		"$*portal.dupa(\"menu.applicationLanguageCentral\")\n"+
		"$*portal.dlugi(\"menu.applicationLanguage\")\n"; 
	}
}
