package solvitix.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import solvitix.util.AbstractDocumentListener;
import solvitix.util.Disposal;

/**
 * Formularz implementuje {@link #validateFields} i rejestruje listener na
 * konkretnych poleciach formularza, `Button Processora next musi byc
 * dezaktywowany i aktywowany w zaleznosci od "poprawnosci" wprowadzonych danych w
 * formularzu.
 * 
 */
public class ActionPane extends DesignerPane {

  public ActionPane(String title) {
    super(title);
  }

  /**
   * Akcja do wykonania po zakonczeniu wykonywania
   * 
   * @return <code>true</code> kontynuuj, <code>false</code> anulowac
   */
  public boolean executeAction() {
    return true;
  }

  /**
   * @return null when the fields are valid, else what is wrong
   */
  public Object validateFields() {
    return null;
  }

  /**
   * Each registration is kept as a disposal, so dispose() detaches the listener from the
   * component.
   */
  protected void revalidateOnChange(final ItemSelectable selector) {
    addDisposal(Disposal.addItemListenerAndCreateDisposal(selector, formRevalidator));
  }

  protected void revalidateOnChange(final JTextComponent textComponent) {
    addDisposal(Disposal.addDocumentListenerAndCreateDisposal(textComponent
        .getDocument(), formRevalidator));
  }

  protected void revalidateOnChange(final ActionPane anotherForm) {
    addDisposal(Disposal.addFormRevalidationListenerAndCreateDisposal(anotherForm,
        formRevalidator));
  }

  private final List<FormRevalidationListener> revalidationListeners = new LinkedList<FormRevalidationListener>();

  public void addValidationListener(final FormRevalidationListener listener) {
    this.revalidationListeners.add(listener);
  }

  public void removeValidationListener(final FormRevalidationListener listener) {
    this.revalidationListeners.remove(listener);
  }

  /**
   * One shared listener that reacts to combo or checkbox items, text documents and other forms.
   * Every event just re-runs validation of this form.
   */
  public class FormRevalidator extends AbstractDocumentListener implements
      ItemListener, FormRevalidationListener {

    public void itemStateChanged(final ItemEvent e) {
      revalidateForm();
    }

    protected void documentUpdate(final DocumentEvent e) {
      revalidateForm();
    }

    public void formRevalidated(final ActionPane form,
        final Object validated) {
      revalidateForm();
    }
  }

  /**
   * The listener is created during field initialisation, after the subclass-visible list above.
   * Subclasses can therefore call revalidateOnChange only after construction.
   */
  private FormRevalidator formRevalidator = new FormRevalidator();

  /**
   * Listeners are told the result of validateFields() every time, even when the result is
   * unchanged. A form registered through revalidateOnChange(ActionPane) re-validates whenever this
   * one does.
   */
  public void revalidateForm() {
    final Object validated = validateFields();
    for (final FormRevalidationListener listener : this.revalidationListeners)
      listener.formRevalidated(this, validated);
  }

  /**
   * Scroll pane as large as the inner component wants, but no larger than the given size.
   */
  protected JScrollPane createShrinkingScrollPane(final Component inner,
      final int maxWidth, final int maxHeight) {
    return new JScrollPane(inner) {
      public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        return new Dimension(Math.min(size.width, maxWidth), Math.min(size.height, maxHeight));
      }
    };
  }
}
