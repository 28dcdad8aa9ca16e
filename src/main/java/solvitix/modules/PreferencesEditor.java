/*
 * Builds the preferences window: a frame holding two tabs, one a tree of global preferences nodes
 * and one a shared set of common settings. The tree tab gets an editor for each node from an
 * anonymous factory, which matches the node's metadata by reference against fixed preference
 * paths. It then returns a dedicated editor class or a form built by one of the static form
 * builders. A wrapping cell renderer swaps each tree label for localized text. Pressing the
 * editor's "ok" action hides the frame.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FacilitiesPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.RefactorPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.prefs.TimeoutsManager;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;

import palio.application.config.CommonPreferences;

import torn.dynamic.MethodInvocation2;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.utils.JavaUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.FormPreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TreeBasedPreferencesEditor;
import torn.util.CollectionUtils;
import torn.util.ResourceManager;

/**
 * Edytor parametrów ustawień użytkownika.
 */
public class PreferencesEditor extends JFrame {
	/**
	 * Creating an instance shows the window at once; the size is set before centering so that the
	 * 900x600 bounds are what get centered.
	 */
	public PreferencesEditor() {
		super(Language.getText("prefs.module-title"));
		this.setIconImage(ResourceManager.getIcon("icon/designer.png").getImage());
		this.setContentPane(createContentPane());
		this.setSize(900, 600);
		this.validate();
		GUIUtils.centerOnScreen(this);
		this.setVisible(true);
	}
	
	public Container createContentPane() {
		// Returns null for any node not listed, so only these paths get a custom editor.
		PreferencesNodeEditorFactory nodeEditorFactory = new PreferencesNodeEditorFactory() {
			final Preferences root = Preferences.getGlobalInstance();
			
			@Override
			public PreferencesNodeEditor createEditor(NodeDescription node) {
				// The match is by reference (==), so it holds only while node(path).getMetaData()
				// returns the same object the tree passes in; each call looks the path up again
				// from the global root.
				if (node == root.node("/gui/general").getMetaData())
					return new FormPreferencesNodeEditor(node, createGeneralGUIPreferencesForm());
				else if (node == root.node("/gui/editor/text-appeareance").getMetaData())
					return new TextPreferencesEditor();
				else if (node == root.node("/gui/editor/misc").getMetaData())
					return new MiscPreferencesEditor();
				else if ( root.node("/gui/editor/search").getMetaData() == node )
					return new SearchPreferencesEditor();
				else if ( root.node("/gui/editor/features").getMetaData() == node )
					return new FeaturesPreferencesEditor();
				else if ( root.node("/gui/facilities").getMetaData() == node )
					return new FacilitiesPreferencesEditor();
				else if ( root.node("/export-import").getMetaData() == node )
					return new FormPreferencesNodeEditor(node, createExportImportPreferencesForm());
				else if ( root.node("/gui/editor/behavior").getMetaData() == node )
					return new EditorBehaviorPreferencesEditor();
				else if ( root.node("/gui/editor/refactor").getMetaData() == node )
					return new RefactorPreferencesEditor();
				else if ( root.node("/javadoc").getMetaData() == node )
					return new FormPreferencesNodeEditor(node, createJavadocPreferencesForm());
				else return null;
			}
		};
		
		// A local subclass is used so the constructor can reach the editor's tree and replace its
		// renderer after the superclass has set it up.
		class MyPreferencesEditor extends TreeBasedPreferencesEditor {
			public MyPreferencesEditor() {
				super(Preferences.getGlobalInstance(), nodeEditorFactory);
				// The original renderer is captured so the wrapper delegates all drawing to it and
				// changes only the label text.
				final TreeCellRenderer renderer = this.tree.getCellRenderer();
				this.tree.setCellRenderer(new TreeCellRenderer() {
					@Override
					public Component getTreeCellRendererComponent(JTree tree, Object value,
							boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
						// The cast assumes the delegated renderer returns a JLabel.
						JLabel label = (JLabel) renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
						final String text = label.getText();
						// Empty labels and the "<root>" node keep their text; any other node name
						// becomes a resource key, e.g. "general" looks up "prefs.general.title".
						if (!JavaUtils.isEmpty(text) && !"<root>".equals(text))
							label.setText(Language.getText("prefs." + text + ".title"));
						return label;
					}
				});
			}
		};
		
		TreeBasedPreferencesEditor editor = new MyPreferencesEditor();
		
		editor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the "ok" command reacts, and it hides the outer frame rather than disposing
				// it; other commands are ignored here.
				if ("ok".equals(e.getActionCommand()))
					setVisible(false);
			}
		});
		JTabbedPane pane = new JTabbedPane();
		pane.add(Language.getText("prefs.solvitix-prefs"), editor);
		
		CommonPreferences prefs = new CommonPreferences();
		// Each configuration editor is added directly under the model root, so they appear as
		// top-level entries in the common tab.
		prefs.getModel().addChild(ObjectTreeModel.ROOT, TimeoutsManager.getInstance().createConfigurationEditor());
		prefs.getModel().addChild(ObjectTreeModel.ROOT, DisplayShortCodeConfiguration.createConfigurationEditor());
		prefs.getModel().addChild(ObjectTreeModel.ROOT, ShortcutPreferencesManager.getInstance().createConfigurationEditor());
		pane.add(Language.getText("prefs.common-prefs"), prefs.createPane());
		
		return pane;
	}
	
	private static Form createGeneralGUIPreferencesForm() {
		StandardForm form = new StandardForm();
		// Maps each installed LookAndFeelInfo to its display name by a reflective call to getName,
		// giving the choice list for the "look-and-feel" key.
		Object[] available = CollectionUtils.mapArray(UIManager.getInstalledLookAndFeels(), new MethodInvocation2(UIManager.LookAndFeelInfo.class, "getName"));
		form.addChoiceField("look-and-feel", Language.getText("prefs.gui.general.look-and-feel"), 
				DataModels.createComboBoxModel(available));
		return form;
	}
	
	private static Form createExportImportPreferencesForm() {
		StandardForm form = new StandardForm(new FlowFormLayout());
		form.addChoiceField("encoding", Language.getText("prefs.export-import.encoding"), 
				DataModels.createComboBoxModel(new Object[] {"UTF-8", "ASCII", "windows-1250", "ISO-8859-1", "ISO-8859-2"}));
		return form;
	}
	
	private static Form createJavadocPreferencesForm() {
		StandardForm form = new StandardForm(new FlowFormLayout());
		form.addStringField("javadoc-base", Language.getText("prefs.javadoc.path"));
		form.setControlWidthPreferences("javadoc-base", 100, 250, 400);
		return form;
	}
}
