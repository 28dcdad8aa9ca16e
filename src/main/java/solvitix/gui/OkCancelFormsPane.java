package solvitix.gui;

import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import palio.application.util.CommonsLanguage;

/**
 * GUI pane with OK and Cancel buttons
 */
public abstract class OkCancelFormsPane extends FormsPane
{
	/** OK button */
	protected final JButton okButton = new JButton(CommonsLanguage.getText("generics.ok"));
	
	/** Updates state of OK button - enabled or disabled */
	private boolean okButtonUpdaterEnabled = true;
	
	/** true, when OK is pressed */
	private boolean[] result = new boolean[] { false };
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @param title Title of this pane
	 */
	protected OkCancelFormsPane(String title)
	{
		// Only non-null title text reaches the base pane here; the OK button is wired up later in
		// createButtonPane().
		super(title);
		
		// Recomputes the OK state from this pane's own fields on every revalidation. It is skipped
		// while the updater is disabled, so a subclass can drive the button itself.
		addValidationListener(new FormRevalidationListener()
		{
			public void formRevalidated(ActionPane form, Object validated)
			{
				if (!okButtonUpdaterEnabled) return;
				
				boolean shouldEnable = validateFields() == null;
				// setEnabled is called only on an actual change.
				if (shouldEnable != okButton.isEnabled())
				{
					okButton.setEnabled(shouldEnable);
				}
			}
		});
	}
	
	@Override
	protected JComponent createButtonPane()
	{
		// init OK button state
		revalidateForm();
		
		// create listener for both buttons
		class Listener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				// OK closes the window only when onOK() succeeds. Cancel always runs onCancel()
				// and then closes, leaving getResult() false.
				if (e.getSource() == okButton) { onOK(); }
				else
				{
					onCancel();
					disposeWindow();
				}
			}
		}
		Listener listener = new Listener();
		
		// initialize buttons
		okButton.addActionListener(listener);
		JButton cancelButton = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancelButton.addActionListener(listener);
		
		// "OK" will be default
		getRootPane().setDefaultButton(okButton);
		
		return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
	}
	
	/**
	 * @return true iff OK was pressed
	 */
	public boolean getResult()
	{
		return result[0];
	}
	
	/**
	 * Executed when the Cancel button is pressed.
	 * Override for any special action. Super method does nothing.
	 */
	protected void onCancel()
	{
	}
	
	/**
	 * Executed when the OK button is pressed.
	 * More precisely: this method validates the fields, calls executeAction() and
	 * only if its result is true, this window is closed and getResult() will return true.
	 */
	protected void onOK()
	{
		// Validates again because the button may be enabled while the updater is off.
		// executeAction() is not reached when validation fails.
		if (validateFields() == null && executeAction())
		{
			result[0] = true;
			disposeWindow();
		}
	}
	
	/**
	 * @param updaterEnabled New value of the updaterEnabled field.
	 */
	protected void setOkButtonUpdaterEnabled(boolean updaterEnabled)
	{
		okButtonUpdaterEnabled = updaterEnabled;
		// Turning the updater back on re-syncs the button at once through the revalidation
		// listener.
		if (updaterEnabled) revalidateForm();
	}
}
