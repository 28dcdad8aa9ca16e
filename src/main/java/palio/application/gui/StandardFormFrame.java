/*
 * Builds a frame around a form by stacking the form pane over a button bar, with bit flags
 * choosing the extra buttons and the Enter and Escape bindings. ok validates the form and runs the
 * subclass hook performAction, and it closes the frame only when both succeed. Closing resets the
 * form to its accepted contents unless CLEAR_ON_SHOW is set; with that flag the form is cleared
 * when the frame is about to show. The form field is first set inside createFormPane, so
 * setupFrame must run before ok, close, clear, revert or canShowFrame.
 */
package palio.application.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.ButtonPane;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;

public abstract class StandardFormFrame extends CommonFrame implements SwingConstants
{
  /**
   * Holds the constants below OR-ed together; for example OK_ON_ENTER | CANCEL_BUTTON = 9 gives
   * Enter-to-ok and a Cancel button.
   */
  private int flags;

  /**
   * Each constant is a distinct power of two, so several fit in one int and each is tested with a
   * bitwise AND.
   */
  public static final int OK_ON_ENTER = 1;
  public static final int CANCEL_ON_ESC = 2;
  public static final int REFRESH_BUTTON = 4;
  public static final int CANCEL_BUTTON = 8;
  public static final int CLEAR_BUTTON = 16;
  public static final int REVERT_BUTTON = 32;

  public static final int CLEAR_ON_SHOW = 64;

  public static final int FORWARD_BUTTON = 128;
  public static final int BACKWARD_BUTTON = 256;

  public static final int READ_ONLY = 512;

  private Form form;

  public Form getForm() {
    return form;
  }

  public StandardFormFrame(String title)
  {
    this(title, 0);
  }

  public StandardFormFrame(String title, int flags)
  {
    super(title);
    this.flags = flags;
  }

  /**
   * Override to supply another Form; createFormPane calls it once per setup.
   */
  protected Form createForm() {
    return new StandardForm();
  }

  public void setupFrame()
  {
    // Arguments are evaluated left to right, so the form exists before any button is created.
    final JPanel pane = Utils.createVerticalPane(createFormPane(), createButtonPane());
    pane.setBorder(SharedBorders.empty4Pixels);
    
    if ((flags & OK_ON_ENTER) != 0) okOnEnter(pane);
    if ((flags & CANCEL_ON_ESC) != 0) cancelOnEscape(pane);
  
    setContentPane(pane);
  }

  private void okOnEnter(JComponent component) {
    // WHEN_IN_FOCUSED_WINDOW makes the key fire whichever child of the window has focus.
    component.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        StandardFormFrame.this.ok();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  private void cancelOnEscape(JComponent component) {
    component.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        StandardFormFrame.this.cancel();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  protected JComponent createFormPane()
  {
    form = createForm();
    // Ties the form's disposal to the frame's.
    addDisposable(form);
    return form.getPane();
  }

  protected ButtonPane createButtonPane()
  {
    final ButtonPane pane = Utils.createMainButtonBar();

    // The OK button is present in every configuration; the other buttons depend on flags.
    pane.addButton(createOkButton());

    if ((flags & CANCEL_BUTTON) != 0)
      pane.addButton(createCancelButton());

    if (((flags & CLEAR_BUTTON) != 0) || ((flags & REVERT_BUTTON) != 0))
      pane.addSeparator();

    if ((flags & CLEAR_BUTTON) != 0)
      pane.addButton(createClearButton());

    return pane;
  }

  public void ok()
  {
    // Read-only frames close at once, without validation or performAction.
    if ((flags & READ_ONLY) != 0) {
      close();
      return;
    }
      
    // A FieldValidationException from validation or from performAction is shown with a period
    // appended, and the frame stays open.
    try {
      form.validateContents();

      if (!performAction()) return;

      close();
    }
    catch (FieldValidationException e) { Messages.showErrorMessage(e.getMessage() + '.');}
  }

  /**
   * Subclass hook that runs after validation passes; returning false keeps the frame open. The
   * default accepts.
   */
  protected boolean performAction()
  {
    return true;
  }

  public void close() {
    super.close();

    // Without CLEAR_ON_SHOW, edits that were never accepted are dropped on close, so the next
    // showing starts from the accepted contents.
    if ((flags & CLEAR_ON_SHOW) == 0) form.resetToAcceptedContents();
  }

  protected void cancel()
  {
    close();
  }

  protected void clear()
  {
    form.clear();
  }

  protected void revert()
  {
    form.resetToAcceptedContents();
  }

  /**
   * Runs before the frame is shown and returns true to allow it. With CLEAR_ON_SHOW the form is
   * emptied first, then the default field takes focus.
   */
  protected boolean canShowFrame()
  {
    if ((flags & CLEAR_ON_SHOW) != 0) clear();

    form.focusDefaultField();

    return true;
  }
}
