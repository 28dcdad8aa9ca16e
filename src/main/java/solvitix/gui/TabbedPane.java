package solvitix.gui;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class, that serves for immediate submit of a form
 * which is in selected tab.
 */
public class TabbedPane extends ActionPane
{
	/**
	 * Component that encases the tabs and handles their changes
	 */
	private final JTabbedPane tabs = new JTabbedPane();
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates a tabbed pane with given tabs.
	 * @param tabs Tabs of this tabbed pane.
	 */
	public TabbedPane(FormsPane... tabs)
	{
		// Title is null; each tab supplies its own title to the tab strip.
		super(null);
		for (FormsPane tab : tabs)
		{
			addTab(tab);
			revalidateOnChange(tab);
		}
		// Switching tabs changes which form validateFields() and executeAction() use, so the OK
		// state must be recomputed.
		this.tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// selected tab has changed
				revalidateForm();
			}
		});
	}
	
	/**
	 * Adds another tab to this pane.
	 * @param tab Tab to add.
	 */
	public void addTab(FormsPane tab)
	{
		tabs.addTab(tab.getTitle(), tab);
		revalidateOnChange(tab);
	}
	
	@Override
	public Object validateFields()
	{
		// Only the selected tab is validated. With no tab selected, or a tab that is not an
		// ActionPane, the returned message is non-null, so the pane counts as invalid.
		Component component = tabs.getSelectedComponent();
		return component instanceof ActionPane ?
			((ActionPane)component).validateFields() : "Selected tab is not an ActionPane";
	}
	
	@Override
	public boolean executeAction()
	{
		Component component = tabs.getSelectedComponent();
		// False when nothing is selected or the selected tab is not an ActionPane.
		return component instanceof ActionPane && ((ActionPane)component).executeAction();
	}
	
	@Override
	public void preparePane()
	{
		// Every tab is prepared and bordered on each call, while the tabbed component itself is
		// added only once.
		for (Component component : tabs.getComponents())
		{
			if (component instanceof DesignerPane)
			{
				((DesignerPane)component).preparePane();
				((DesignerPane)component).setBorder(Borders.DIALOG_BORDER);
			}
		}
		if (getComponentCount() == 0)
		{
			setLayout(new BorderLayout());
			add(tabs, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Warning : Use of this method is potentially dangerous, because we cannot determine
	 * whether the content of this pane will be changed.
	 * @return The internal tabbed pane
	 */
	public JTabbedPane getTabs()
	{
		return tabs;
	}
}
