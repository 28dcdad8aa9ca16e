/*
 * Builds a non-modal dialog that edits the "/gui/editor" branch of the global preferences through
 * a tabbed editor, and picks a dedicated panel for each known child node. The constructor builds
 * the content before it packs and centers the dialog, so the size comes from the finished editor.
 * Escape either cancels pending edits or closes the dialog, and any action event from the editor
 * disposes it.
 */
package solvitix.editor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.RefactorPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.util.Language;

import palio.application.session.CommonSession;

import torn.gui.GUIUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.util.GenericActionListener;

public class CustomizeEditorDialog extends JDialog 
{
	public CustomizeEditorDialog(ObjectContentEditor parent,CommonSession context)
	{
		super((Frame)SwingUtilities.windowForComponent(parent),
			  Language.getText("editor.customize"),false);
		setupDialog();
		pack();
		GUIUtils.centerOnScreen(this);
	}

	void setupDialog()
	{
		// The factory matches a node by identity against the metadata object of each fixed path.
		// Any other node gets null, so its tab gets no dedicated editor.
		PreferencesNodeEditorFactory nodeEditorFactory = new PreferencesNodeEditorFactory() {
			final Preferences root = Preferences.getGlobalInstance();
			public PreferencesNodeEditor createEditor(NodeDescription node)
			{
				if (root.node("/gui/editor/text-appeareance").getMetaData() == node)
					return new TextPreferencesEditor();
				if (root.node("/gui/editor/misc").getMetaData() == node)
					return new MiscPreferencesEditor();
				if (root.node("/gui/editor/features").getMetaData() == node)
					return new FeaturesPreferencesEditor();
				if (root.node("/gui/editor/search").getMetaData() == node)
					return new SearchPreferencesEditor();
				if (root.node("/gui/editor/behavior").getMetaData() == node)
					return new EditorBehaviorPreferencesEditor();
				if (root.node("/gui/editor/refactor").getMetaData() == node)
					return new RefactorPreferencesEditor();
				return null;
			}
		};
		final TabBasedPreferencesEditor editor =
			new TabBasedPreferencesEditor(Preferences.getGlobalInstance().node("/gui/editor"),
										  nodeEditorFactory);
		// Every action event fired by the editor, such as one from its own buttons, ends in a call
		// to this dialog's dispose method.
		editor.addActionListener(new GenericActionListener(this,"dispose"));
		AbstractAction cancel = new AbstractAction("CANCEL") {
			public void actionPerformed(ActionEvent e) {
				// If the scratchpad holds unsaved changes, the first Escape only cancels them. A
				// later Escape, with nothing left to cancel, closes the dialog.
				if (editor.getScratchpad().getModificationState())
					editor.cancel();
				else dispose();
			}
		};
		KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		getRootPane().registerKeyboardAction(cancel,ESCAPE,JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The default button is set only when the editor supplies one, so Enter anywhere in the
		// dialog can trigger it.
		JButton defaultButton = editor.getDefaultButton(); 
		if (defaultButton != null)
			getRootPane().setDefaultButton(defaultButton);
		setContentPane(editor);
	}

}
