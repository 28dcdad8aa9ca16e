/*
 * Builds a preferences pane that shows a tree of configuration editors with the selected editor's
 * pane beside it. Static helpers make a check box, a text field or a file-choosing field bound to
 * a key of the global configuration. The tree model is filled once in the constructor, and every
 * createPane call builds a new tree over that same shared model. Each AbstractConfigurationEditor
 * builds its pane on first selection and reuses it afterwards.
 */
package palio.application.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import palio.application.Home;
import palio.application.gui.SharedBorders;
import palio.application.gui.CommonTree;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.gui.Swing;
import palio.application.util.BrowserLauncher;
import palio.application.util.LocaleSelection;

import torn.gui.GUIUtils;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.TreeSelector;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

public class CommonPreferences
	{
	private final StaticTreeModel model = new StaticTreeModel(Comparators.default_ascending_toString);

	public StaticTreeModel getModel()
		{
		return model;
		}

	public CommonPreferences()
		{
		createAllPreferences(model);
		}

	public Container createPane()
		{
		// The root is hidden and its handles shown, so the editors appear as top-level entries.
		CommonTree tree = new CommonTree(model);
		tree.setBorder(SharedBorders.empty2Pixels);
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);

		TreeSelector selector = new TreeSelector(tree, new JScrollPane(tree), model, null);
		selector.setAutoSelectionEnabled(true);
		final JPanel container = new JPanel(new BorderLayout());
		// Swaps the right-hand container's content for the selected editor's pane. The cast holds
		// because createAllPreferences adds only configuration editors. A null selection leaves
		// the container empty.
		selector.addObjectSelectionListener(new SelectedObjectListener<Object>()
			{
			public void selectedObjectChanged(Object old, Object current)
				{
				container.removeAll();
				if(current != null)
					container.add(((AbstractConfigurationEditor) current).getPane(), BorderLayout.CENTER);
				// validate and repaint are needed after changing the children of a container that
				// is already displayed.
				container.validate();
				container.repaint();
				}
			});
		return Swing.splitHorizontal(selector.getPane(), new JScrollPane(container));
		}

	public static Component checkBox(String pref, String label, boolean defaultValue)
		{
		Control checkBox = Controls.asControl(new JCheckBox(label));
		return connectToGlobalPreferences(checkBox, pref, FormatHandlers.booleanFormatHandler(), defaultValue);
		}

	/**
	 * Widens the field to a preferred width of at least 300 pixels while keeping its height;
	 * fileChoose casts the returned component back to JTextField.
	 */
	private static Component textField(String preference, String defaultValue)
		{
		final JTextField textField = new JTextField();
		Dimension dim = textField.getPreferredSize();
		if(dim.width < 300)
			textField.setPreferredSize(new Dimension(300, dim.height));
		Control control = Controls.asControl(textField);
		return connectToGlobalPreferences(control, preference, FormatHandlers.stringFormatHandler(), defaultValue);
		}

	public static Component fileChoose(String pref, String defaultValue, boolean enabled)
		{
		final JTextField text = (JTextField) textField(pref, defaultValue);
		// The enabled flag affects only the text field; the choose button stays enabled.
		text.setEnabled(enabled);
		final JButton choiceButton = new JButton("  ...  ");
		choiceButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				String dir = text.getText();
				JFileChooser fileChooser = null;
				// Walks up from the typed path to the nearest existing directory; for example
				// "/data/in/a.txt" with only "/data" existing opens the chooser in "/data". An
				// empty field, or a path with no existing ancestor, falls back to user.home.
				File file = (dir == null || dir.length() == 0) ? null : new File(dir);
				while(file != null)
					{
					if(!file.exists() || !file.isDirectory())
						file = file.getParentFile();
					else
						{
						fileChooser = new JFileChooser(file);
						break;
						}
					}
				if(fileChooser == null)
					fileChooser = new JFileChooser(System.getProperty("user.home"));
				// Cancelling leaves the field's text unchanged; an approved choice replaces it
				// with the absolute path.
				if(fileChooser.showOpenDialog(choiceButton) != JFileChooser.APPROVE_OPTION)
					return;
				text.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			});
		JPanel panel = GUIUtils.createHorizontalPanel();
		panel.add(text);
		panel.add(choiceButton);
		return panel;
		}

	private static Component connectToGlobalPreferences(Control control, String pref, FormatHandler handler, Object defaultValue)
		{
		// Binds the control to the preference key through the format handler, with defaultValue
		// supplied alongside; the control's pane is what gets laid out.
		Home.getGlobalConfiguration().connect(control, pref, handler, defaultValue);
		return control.getPane();
		}

	private static void createAllPreferences(StaticTreeModel model)
		{
		model.addChild(ObjectTreeModel.ROOT, BrowserLauncher.createConfigurationEditor());
		model.addChild(ObjectTreeModel.ROOT, LocaleSelection.createConfigurationEditor());
		}

	public static abstract class AbstractConfigurationEditor
		{
		private Component pane = null;

		public abstract String getName();

		/**
		 * Built once on first call and reused, so an editor's pane keeps its state across
		 * selections.
		 */
		private Component getPane()
			{
			if(pane == null)
				pane = createPane();
			return pane;
			}

		protected abstract Component createPane();

		public String toString()
			{
			return getName();
			}
		}
	}
