/*
 * Non-modal dialog that edits the global preferences under /gui/editor in a tab-based editor.
 * setupDialog supplies a factory that chooses a dedicated editor panel for six known child nodes.
 * It also makes the editor's actions dispose the dialog, binds Escape to a cancel action and
 * adopts the editor's default button. The constructor then packs and centers the dialog once its
 * content is in place.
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

/**
 * Simple dialog box used for customizing solvitix editing options.
 */
public class CustomizeEditorDialog extends JDialog {

    public CustomizeEditorDialog (ObjectContentEditor parent, CommonSession context) {
        // The owner is the window that contains parent, cast to Frame; the false argument makes
        // the dialog non-modal.
        super((Frame)SwingUtilities.windowForComponent(parent),
                        Language.getText("editor.customize"), false);

        // The content pane must be set before pack, so the dialog's size is computed from the
        // editor.
        setupDialog();
        pack();
        GUIUtils.centerOnScreen (this);
    }


    void setupDialog() {
        PreferencesNodeEditorFactory nodeEditorFactory = new PreferencesNodeEditorFactory()
        {
            final Preferences root = Preferences.getGlobalInstance();

            // Compares node by reference with the metadata of each known path; any other node gets
            // null, which TabBasedPreferencesEditor receives as the factory result.
            public PreferencesNodeEditor createEditor (NodeDescription node) {

                if (root.node("/gui/editor/text-appeareance").getMetaData() == node) {
                    return new TextPreferencesEditor();
                }

                if (root.node("/gui/editor/misc").getMetaData() == node) {
                    return new MiscPreferencesEditor();
                }

                if (root.node("/gui/editor/features").getMetaData() == node) {
                    return new FeaturesPreferencesEditor();
                }

                if (root.node("/gui/editor/search").getMetaData() == node) {
                    return new SearchPreferencesEditor();
                }

                if (root.node("/gui/editor/behavior").getMetaData() == node) {
                    return new EditorBehaviorPreferencesEditor();
                }

                if (root.node("/gui/editor/refactor").getMetaData() == node) {
                    return new RefactorPreferencesEditor();
                }

                return null;
            }
        };

        final TabBasedPreferencesEditor editor = new TabBasedPreferencesEditor
            (Preferences.getGlobalInstance().node("/gui/editor"), nodeEditorFactory);

        // Implement standard actions

        editor.addActionListener(new GenericActionListener(this, "dispose"));

        AbstractAction cancel = new AbstractAction("CANCEL") {
            public void actionPerformed (ActionEvent event) {
                // With unsaved modifications, Escape calls cancel on the editor and leaves the
                // dialog open; without them, Escape closes the dialog.
                if (editor.getScratchpad().getModificationState()) {
                    editor.cancel();
                } else {
                    dispose();
                }
            }
        };

        final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction (cancel, ESCAPE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        JButton defaultButton = editor.getDefaultButton();
        // The root pane's default button is set only when the editor provides one, so Enter then
        // triggers it.
        if (defaultButton != null)
            getRootPane().setDefaultButton(defaultButton);

        setContentPane(editor);
    }

}
