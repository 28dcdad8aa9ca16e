/*
 * Keeps this listener attached to whatever document one text component holds. install registers it
 * on the current document and watches the component's "document" property. On each swap the
 * listener moves from the old document to the new one, and then documentChanged is called.
 * uninstall undoes both steps, and subclasses override the empty DocumentListener methods to react
 * to edits.
 */
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class TextComponentDocumentHandler implements DocumentListener {

  private JTextComponent textComponent;

  private final PropertyChangeListener documentChangeListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      Document oldDocument = (Document) evt.getOldValue();
      // Detaching from the replaced document first keeps its later edits from reaching this
      // handler.
      if (oldDocument != null) oldDocument.removeDocumentListener(TextComponentDocumentHandler.this);
      Document newDocument = (Document) evt.getNewValue();
      if (newDocument != null) newDocument.addDocumentListener(TextComponentDocumentHandler.this);
      documentChanged();
    }
  };

  public void install(JTextComponent textComponent) {
    if (textComponent == null) throw new IllegalArgumentException("Null component to install to");
    // One component per handler: installing a second time without uninstalling is rejected.
    if (this.textComponent != null) throw new IllegalArgumentException("Already installed to : " + this.textComponent);
    this.textComponent = textComponent;
    textComponent.addPropertyChangeListener("document", documentChangeListener);
    Document document = textComponent.getDocument();
    if (document != null) {
      document.addDocumentListener(this);
    }
  }

  public void uninstall(JTextComponent textComponent) {
    if (textComponent == null) throw new IllegalArgumentException("Null component to uninstall from");
    // Only the component given to install is accepted, so the listeners removed are exactly the
    // ones that were added.
    if (textComponent != this.textComponent) throw new IllegalArgumentException("Bad component to uninstall from");
    textComponent.removePropertyChangeListener("document", documentChangeListener);
    Document document = textComponent.getDocument();
    if (document != null) {
      document.removeDocumentListener(this);
    }
    this.textComponent = null;
  }

  public JTextComponent getTextComponent() {
    return this.textComponent;
  }

  // DocumentListener interface ----------------------------------------------
  //
  // Overriding those methods in subclasses is recommended.

  public void insertUpdate(DocumentEvent e) {}

  public void removeUpdate(DocumentEvent e) {}

  public void changedUpdate(DocumentEvent e) {}

  // Called after the component's document has been replaced.
  public void documentChanged() {}

}
