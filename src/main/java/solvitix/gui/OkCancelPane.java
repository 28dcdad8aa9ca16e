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

/**
 * Basic pane with OK and cancel buttons
 */
public class OkCancelPane extends DesignerPane
{
	/** OK button of this pane */
	private final JButton okButton = new JButton(CommonsLanguage.getText("generics.ok"));
	
	/**
	 * Updates state of OK button - enabled or disabled. This changes the OK
	 * button only if revalidation occurs on some of the child forms. The changes
	 * made to the OK button itself are not revalidated.
	 */
	private boolean okButtonUpdaterEnabled = true;
	
	/**
	 * true, when OK is pressed. This field is set in {@link #onOK()} method.
	 * The {@link #getResult()} will return the value of this field.
	 */
	private boolean[] result = new boolean[] { false };
	
	/** Forms pane that provides the content of this pane */
	private final ActionPane forms;
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @param title Title of this pane
	 * @param forms Forms that will be the content of this pane
	 */
	public OkCancelPane(String title, ActionPane forms)
	{
		super(title);
		this.forms = forms;
		
		// The listener is attached to the contained forms, not to this pane, so only their
		// revalidations toggle OK.
		forms.addValidationListener(new FormRevalidationListener()
		{
			public void formRevalidated(ActionPane form, Object validated)
			{
				if (!okButtonUpdaterEnabled) return;
				boolean shouldEnable = forms.validateFields() == null;
				if (shouldEnable != okButton.isEnabled())
				{
					okButton.setEnabled(shouldEnable);
				}
			}
		});
	}
	
	@Override
	public void preparePane()
	{
		forms.preparePane();
		// The forms are prepared on every call, but layout and buttons are built only on the first
		// call, while the pane is empty. This keeps the OK button from collecting duplicate action
		// listeners.
		if (getComponentCount() == 0)
		{
			Border dialogBorder = Borders.DIALOG_BORDER;
			Insets dialogInsets = dialogBorder.getBorderInsets(this);
			// The dialog border's right inset becomes the horizontal gap and its bottom inset the
			// vertical gap between forms and buttons.
			setLayout(new BorderLayout(dialogInsets.right, dialogInsets.bottom));
			add(forms, BorderLayout.CENTER);
			JComponent buttonPane = createButtonPane();
			// An override may return null to show the forms without a button bar.
			if (buttonPane != null) add(buttonPane, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * Creates the panel with buttons.
	 * @return the button panel
	 */
	protected JComponent createButtonPane()
	{
		// init OK state
		okButton.setEnabled(forms.validateFields() == null);
		
		// create listener for both buttons
		class Listener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel only closes the window, so result stays false.
				if (e.getSource() == okButton) { onOK(); }
				else { disposeWindow(); }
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
	 * Executed when the OK button is pressed.
	 * More precisely: this method validates the form, calls executeAction() to the form and
	 * only if its result is true, this window is closed and getResult() will return true.
	 */
	protected void onOK()
	{
		// The forms are validated again before executing, since the button state may have been set
		// by a subclass. On failure the window stays open and result stays false.
		if (forms.validateFields() == null && forms.executeAction())
		{
			result[0] = true;
			disposeWindow();
		}
	}
	
	/**
	 * Changes whether this pane should update the OK button when the forms
	 * it contains cause the update.
	 * <p>
	 * Using this can be useful when the inheriting class wants to decide
	 * on its own whether the OK button should be enabled.
	 * @param updaterEnabled New value of the updaterEnabled field.
	 */
	protected void setOkButtonUpdaterEnabled(boolean updaterEnabled)
	{
		okButtonUpdaterEnabled = updaterEnabled;
		// Direct sync, because this pane does not revalidate itself when the updater is switched
		// back on.
		if (updaterEnabled) okButton.setEnabled(forms.validateFields() == null);
	}
}
