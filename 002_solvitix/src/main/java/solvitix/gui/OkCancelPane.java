/*
 * Dialog wrapper that puts any ActionPane above an OK/Cancel bar and hands checking and executing
 * to it. The wrapped pane's revalidation events drive whether the OK button is enabled. onOK calls
 * the wrapped validateFields and then executeAction, and only when both succeed does it set the
 * result and close the window. preparePane prepares the wrapped pane on every call but builds this
 * pane's own layout only once.
 */
package solvitix.gui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

import palio.application.util.CommonsLanguage;

public class OkCancelPane extends DesignerPane {
	
	private final JButton okButton = new JButton(CommonsLanguage.getText("generics.ok"));
	private boolean okButtonUpdaterEnabled = true;
	private boolean[] result = { false };
	private final ActionPane forms;
	
	
	public OkCancelPane(String title, ActionPane forms) {
		super(title);
		this.forms = forms;
		forms.addValidationListener(new ActionPane.FormRevalidationListener() {
			@Override
			public void formRevalidated(ActionPane form, boolean validated) {
				if (!okButtonUpdaterEnabled) return;
				
				boolean shouldEnable = forms.validateFields();
				if (shouldEnable != okButton.isEnabled())
					okButton.setEnabled(shouldEnable);
			}
		});
	}
	
	@Override
	public void preparePane() {
		forms.preparePane();
		
		// An empty pane means the layout was never built, so repeated calls do not add the form or
		// the button bar twice; the dialog border's right and bottom insets become the horizontal
		// and vertical gaps.
		if (getComponentCount() == 0) {
			Border dialogBorder = Borders.DIALOG_BORDER;
			Insets dialogInsets = Borders.DIALOG_BORDER.getBorderInsets(this);
			setLayout(new BorderLayout(dialogInsets.right, dialogInsets.bottom));
			add(forms, BorderLayout.CENTER);
			JComponent buttonPane = createButtonPane();
			if (buttonPane != null) add(buttonPane, BorderLayout.SOUTH);
		}
	}
	
	protected JComponent createButtonPane() {
		okButton.setEnabled(forms.validateFields());
		
		class Listener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == okButton) onOK();
				else disposeWindow();
			}
		}
		Listener listener = new Listener();
		okButton.addActionListener(listener);
		
		JButton cancelButton = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancelButton.addActionListener(listener);
		
		// getRootPane() returns null until the pane sits inside a window, so preparePane must run
		// after the pane has been added to one.
		getRootPane().setDefaultButton(okButton);
		return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
	}

	public boolean getResult() {
		return result[0];
	}
	
	protected void onOK() {
		if (forms.validateFields() && forms.executeAction()) {
			result[0] = true;
			disposeWindow();
		}
	}
	
	protected void setOkButtonUpdaterEnabled(boolean enabled) {
		okButtonUpdaterEnabled = enabled;
		// Unlike the listener path, turning the updater back on sets the button straight from the
		// wrapped pane's current validation.
		if (enabled) okButton.setEnabled(forms.validateFields());
	}
	
}
