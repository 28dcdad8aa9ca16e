/*
 * Shows a centred login dialog with user and password fields and passes each attempt to a
 * Delegate, which decides whether the login succeeds and what cancelling does. OK, Enter and the
 * default button all run login, while the Cancel button and the window's close box run cancel. The
 * dialog has no outcome of its own: it only clears its fields, or clears them and disposes itself.
 */
package palio.application.session;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import palio.application.util.CommonsLanguage;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.StandardForm;
import torn.util.ResourceManager;

public class LoginDialog extends JDialog {
	private final StandardForm passwordForm = new StandardForm();
	private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * With no delegate, login does nothing and cancel just clears and disposes the dialog.
	 */
	private Delegate loginDelegate = null;

	public interface Delegate {
		/**
		 * Returns true to accept; the dialog then clears its fields and disposes itself, and on
		 * false it clears them and stays open.
		 */
		boolean login(LoginDialog src, String login, String password);
		/**
		 * The dialog neither clears nor disposes itself after this call, so the delegate must
		 * close it if it should go away.
		 */
		void cancel(LoginDialog src);
	}

	public LoginDialog(Window owner, String title, Image iconImage, boolean cancel) {
		super(owner, title);

		setupFrame(cancel);
		// pack comes before the centring below, because getSize is only meaningful once the dialog
		// has been laid out.
		pack();
		if (iconImage != null) setIconImage(iconImage);
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920 by 1080 screen a 300 by 150 dialog lands at (810, 465).
		setLocation((size.width - getSize().width) / 2, (size.height - getSize().height) / 2);

		// Paired with DO_NOTHING_ON_CLOSE in setupFrame, so closing the window goes through cancel
		// and the delegate instead of simply hiding it.
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent event) { cancel(); } });
	}

	public LoginDialog(Dialog owner, String title, Image iconImage) {
		// This constructor always includes a Cancel button.
		this(owner, title, iconImage, true);
	}

	private void setupFrame(boolean cancel) {
		JLabel lockLabel = new JLabel(ResourceManager.getIcon("password/key.gif"));
		lockLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		passwordForm.addStringField("LOGIN", CommonsLanguage.getText("loginDialog.user"), 0); //$NON-NLS-2$
		passwordForm.setFieldToolTipText("LOGIN", CommonsLanguage.getText("loginDialog.userToolTip"));
		passwordForm.addStringField("PASSWORD", CommonsLanguage.getText("loginDialog.password"), 1); //$NON-NLS-2$
		passwordForm.setFieldToolTipText("PASSWORD", CommonsLanguage.getText("loginDialog.passwordToolTip"));

		passwordForm.getPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		passwordForm.setDefaultField("LOGIN"); //$NON-NLS-1$

		// The actions name the target methods as strings, so renaming login or cancel means
		// changing these strings too.
		GenericAction okAction = new GenericAction((String)null, new MethodInvocation(this, "login")); //$NON-NLS-1$
		GenericAction cancelAction = new GenericAction((String)null, new MethodInvocation(this, "cancel")); //$NON-NLS-1$

		JPanel buttonPanel;
		// Without the cancel flag only a single button labelled as a login button is built, and
		// cancelButton stays null.
		if (cancel) {
			okButton = GUIUtils.createButton(CommonsLanguage.getText("generics.ok")); //$NON-NLS-1$
			okButton.setToolTipText(CommonsLanguage.getText("loginDialog.okToolTip"));
			okButton.addActionListener(okAction);

			cancelButton = GUIUtils.createButton(CommonsLanguage.getText("generics.cancel")); //$NON-NLS-1$
			cancelButton.setToolTipText(CommonsLanguage.getText("loginDialog.cancelToolTip"));
			cancelButton.addActionListener(cancelAction);

			buttonPanel = GUIUtils.createButtonPanel(SwingConstants.CENTER, SwingConstants.CENTER, 2);
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}
		else {
			okButton = GUIUtils.createButton(CommonsLanguage.getText("loginDialog.login")); //$NON-NLS-1$
			okButton.setToolTipText(CommonsLanguage.getText("loginDialog.okToolTip"));
			okButton.addActionListener(okAction);

			buttonPanel = GUIUtils.createButtonPanel(SwingConstants.CENTER, SwingConstants.CENTER, 2);
			buttonPanel.add(okButton);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		contentPane.add(lockLabel, BorderLayout.WEST);
		contentPane.add(passwordForm.getPane(), BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);

		// Enter triggers login anywhere in the window, even when the focused component would not
		// fire the default button.
		GUIUtils.addKeyBinding(contentPane, okAction, ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getRootPane().setDefaultButton(okButton);
	}

	public void login() {
		if (loginDelegate == null) return;
		String login = (String)passwordForm.getField("LOGIN"); //$NON-NLS-1$
		String password = (String)passwordForm.getField("PASSWORD"); //$NON-NLS-1$
		if (loginDelegate.login(this, login, password)) {
			clear();
			// Clearing before dispose means the typed password does not stay in the form.
			dispose();
		}
		else {
			clear();
		}
	}

	public static void executeLogin(Delegate delegate, Dialog parent, String title, Image iconImage) {
		executeLogin(delegate, parent, title, iconImage, true);
	}

	/**
	 * The dialog is built with the default modeless JDialog constructor, so this returns right
	 * after showing it; the result only arrives through the delegate.
	 */
	public static void executeLogin(Delegate delegate, Dialog parent, String title, Image iconImage, boolean cancelButton) {
		LoginDialog dialog = new LoginDialog(parent, title, iconImage, cancelButton);
		dialog.setDelegate(delegate);
		dialog.setVisible(true);
	}

	public void setDelegate(Delegate loginDelegate) {
		this.loginDelegate = loginDelegate;
	}

	public void cancel() {
		if (loginDelegate != null) loginDelegate.cancel(this);
		else { clear(); dispose(); }
	}

	public void clear() {
		passwordForm.setField("LOGIN", ""); //$NON-NLS-1$ //$NON-NLS-2$
		passwordForm.setField("PASSWORD", ""); //$NON-NLS-1$ //$NON-NLS-2$
		passwordForm.focusField("LOGIN"); //$NON-NLS-1$
	}

	/**
	 * setVisible(true) passes through this method, so the default button and the focus on the
	 * login field are set again every time the dialog is shown.
	 */
	public void show() {
		getRootPane().setDefaultButton(okButton);
		passwordForm.focusDefaultField();
		super.show();
	}
	
	public void setLogin(String login) { passwordForm.setField("LOGIN", login); }
	public String getLogin() { return (String)passwordForm.getField("LOGIN"); }
	public String getPassword() { return (String)passwordForm.getField("PASSWORD"); }
	public void setPassword(String password) { passwordForm.setField("PASSWORD", password); }

	public void setOkButtonEnabled(boolean enabled) { okButton.setEnabled(enabled); }
	public void setCancelButtonEnabled(boolean enabled) {
		// cancelButton is null when the dialog was built without a Cancel button, and then this
		// call does nothing.
		if (cancelButton != null) cancelButton.setEnabled(enabled);
	}
}
