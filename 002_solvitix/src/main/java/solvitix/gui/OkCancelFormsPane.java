/*
 * Base for dialog panes that check and act on their own fields. A validation listener keeps the OK
 * button enabled only while validateFields passes. OK runs validateFields and then executeAction,
 * and it closes the window and records success only when both return true. Cancel just closes the
 * window, so getResult stays false.
 */
package solvitix.gui;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import palio.application.util.CommonsLanguage;

public abstract class OkCancelFormsPane extends FormsPane {
	
	private final JButton okButton = new JButton(CommonsLanguage.getText("generics.ok"));
	private boolean okButtonUpdaterEnabled = true;
	/**
	 * Outcome read by getResult; only onOK sets it to true, after a successful action, and nothing
	 * resets it.
	 */
	private boolean[] result = { false };
	
	
	protected OkCancelFormsPane(String title) {
		super(title);
		
		addValidationListener(new ActionPane.FormRevalidationListener() {
			@Override
			public void formRevalidated(ActionPane form, boolean validated) {
				// While the updater is switched off, revalidation events leave the OK button in
				// whatever state it last had.
				if (!okButtonUpdaterEnabled) return;
				
				boolean shouldEnable = validateFields();
				if (shouldEnable != okButton.isEnabled())
					okButton.setEnabled(shouldEnable);
			}
		});
	}
	
	@Override
	protected JComponent createButtonPane() {
		revalidateForm();
		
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
		
		getRootPane().setDefaultButton(okButton);
		return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
	}

	public boolean getResult() {
		return result[0];
	}
	
	protected void onOK() {
		if (validateFields() && executeAction()) {
			result[0] = true;
			disposeWindow();
		}
	}
	
	protected void setOkButtonUpdaterEnabled(boolean enabled) {
		okButtonUpdaterEnabled = enabled;
		if (enabled) revalidateForm();
	}
	
}
