package palio.application.session;

import java.awt.BorderLayout;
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

import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.StandardForm;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

public class LoginDialog extends JDialog {

  /**
   * The classes implementing this interface define the methods that
   * are invoked when the login attempt is started or cancelled.
   */
  public interface Delegate {

    /**
     * Invoked when the login attempt is started. The delegate can be
     * invoked even if the dialog contains blank or empty strings.
     * @return true if this dialog no longer needs to remain visible;
     *         this usually happens when the user logs into the system
     */
    boolean login(LoginDialog dialog, String login, String password);
    /**
     * Invoked when the user cancels the dialog window, either by clicking
     * the "close box" or clicking the "Cancel" button. The implementation
     * of the delegate should hide the dialog.
     */
    void cancel(LoginDialog dialog);
  }

  private final StandardForm passwordForm = new StandardForm();

  /**
   * Enter with no modifiers, bound to the login action across the whole window.
   */
  private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

  private JButton okButton;
  private JButton cancelButton;

  // delegate -- client-implemented behaviours
  private Delegate loginDelegate = null;

  /**
   * Creates the dialog window.
   */
  public LoginDialog(Window owner, String title, Image iconImage) {
    // The window is packed before centering so getSize returns the real size; centering uses the
    // full screen size, e.g. a 300x200 dialog on 1920x1080 goes to (810, 440).
    super(owner, title);
    setupFrame();
    pack();
    if (iconImage != null)
      setIconImage(iconImage);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(
      (screenSize.width - getSize().width) / 2,
      (screenSize.height - getSize().height) / 2);

    // Closing is routed through cancel, which works only because the default close operation is
    // DO_NOTHING_ON_CLOSE; otherwise the window would hide without telling the delegate.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) { cancel(); }
    }
    );
  }

  private void setupFrame() {
    JLabel imageLabel = new JLabel(  ResourceManager.getIcon( "cool/key-big.png" ) );
    imageLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    passwordForm.addStringField(
      "LOGIN", CommonsLanguage.getText("loginDialog.user"), 0);
    passwordForm.setFieldToolTipText(
      "LOGIN", CommonsLanguage.getText("loginDialog.userToolTip") );
    passwordForm.addStringField(
      "PASSWORD", CommonsLanguage.getText("loginDialog.password"), 1);
    passwordForm.setFieldToolTipText(
      "PASSWORD", CommonsLanguage.getText("loginDialog.passwordToolTip") );

    passwordForm.getPane().setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    passwordForm.setDefaultField("LOGIN");

    // Actions call the public login and cancel methods by name, so renaming those methods breaks
    // the buttons and the Enter binding.
    GenericAction loginAction = new GenericAction(
      (String)null, new MethodInvocation(this, "login"));
    GenericAction cancelAction = new GenericAction(
      (String)null, new MethodInvocation(this, "cancel"));

    okButton = GUICreator.createButton( CommonsLanguage.getText("generics.ok")  );
    okButton.setToolTipText(CommonsLanguage.getText("loginDialog.okToolTip"));
    okButton.addActionListener(loginAction);
    cancelButton = GUICreator.createButton( CommonsLanguage.getText("generics.cancel")  );
    cancelButton.setToolTipText(CommonsLanguage.getText("loginDialog.cancelToolTip"));
    cancelButton.addActionListener(cancelAction);

    JPanel buttonPanel = GUICreator.createButtonPanel(0, 0, 2);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    panel.add(imageLabel, BorderLayout.WEST);
    panel.add(passwordForm.getPane(), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    setContentPane(panel);

    // Enter triggers the login anywhere in the dialog window
    GUIUtils.addKeyBinding(panel, loginAction, ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Hiding is left to the delegate or to cancel, never to the window system.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    getRootPane().setDefaultButton(okButton);
  }

  /**
   * Without a delegate, login does nothing and the dialog stays open. The password is always
   * cleared after an attempt; the login is kept so a failed attempt can be retried.
   */
  public void login() {
    if (loginDelegate == null) return;

    String login    = (String)passwordForm.getField("LOGIN");
    String password = (String)passwordForm.getField("PASSWORD");

    if (loginDelegate.login(this, login, password))
      { clear(false); dispose(); }
    else
       clear(false);
  }

  public void setDelegate(Delegate delegate) {
    loginDelegate = delegate;
  }

  /**
   * With a delegate, hiding is its job; without one, both fields are cleared and the dialog
   * disposed.
   */
  public void cancel() {
    if (loginDelegate != null)
      loginDelegate.cancel(this);
    else
      { clear(true); dispose(); }
  }

  private void clear(boolean withLogin) {
    if (withLogin) passwordForm.setField("LOGIN", "");
    passwordForm.setField("PASSWORD", "");
  }

  /**
   * Focuses the password field when a login is already filled in, otherwise the login field; the
   * default button is reset because the root pane may lose it between showings.
   */
  public void show() {
    getRootPane().setDefaultButton(okButton);
    passwordForm.focusField(
      JavaUtils.isEmpty((String)passwordForm.getField("LOGIN")) ?
        "LOGIN" : "PASSWORD");

    super.show();
  }

  public void setLogin(String login) { passwordForm.setField("LOGIN", login); }
  public void setPassword(String password) { passwordForm.setField("PASSWORD", password); }

}
