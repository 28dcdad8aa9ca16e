/*
 * Groups several FormsPane tabs behind one ActionPane, where validating and executing act only on
 * the selected tab. When no tab is selected, or the selected tab is not a FormsPane, both return
 * false. preparePane prepares each DesignerPane tab, gives it the dialog border, and then places
 * the tab strip.
 */
package solvitix.gui;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

public class TabbedPane extends ActionPane {

	private final JTabbedPane tabs = new JTabbedPane();
	
	public TabbedPane(FormsPane... tabs) {
		super(null);
		for (FormsPane tab : tabs) {
			addTab(tab);
			revalidateOnChange(tab);
		}
	}
	
	public void addTab(FormsPane tab) {
		tabs.addTab(tab.getTitle(), tab);
		revalidateOnChange(tab);
	}
	
	@Override
	public boolean validateFields() {
		Component component = tabs.getSelectedComponent();
		return (component instanceof FormsPane) && ((FormsPane)component).validateFields();
	}

	@Override
	public boolean executeAction() {
		Component component = tabs.getSelectedComponent();
		return (component instanceof FormsPane) && ((FormsPane)component).executeAction();
	}
	
	@Override
	public void preparePane() {
		for (Component component : tabs.getComponents()) {
			if (component instanceof DesignerPane) {
				((DesignerPane)component).preparePane();
				((DesignerPane)component).setBorder(Borders.DIALOG_BORDER);
			}
		}
		
		// The tab strip is added only on the first call; later calls just prepare the tabs again.
		if (getComponentCount() == 0) {
			setLayout(new BorderLayout());
			add(tabs, BorderLayout.CENTER);
		}
	}

	public JTabbedPane getTabs() {
		return tabs;
	}
	
}
