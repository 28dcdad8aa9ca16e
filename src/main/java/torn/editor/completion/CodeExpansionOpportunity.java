/*
 * Holds one completion candidate tied to a document range, with a description and icon for the
 * list. expand replaces the typed text from start to start plus length with the replacement
 * string.
 */
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class CodeExpansionOpportunity implements ExpansionOpportunity {

  private final Document document;
  private final int expansionStart;
  private final int expansionLength;
  private final String replaceWith;
  private final String description;
  private final Icon icon;

  public CodeExpansionOpportunity(Document document,
                                  int expansionStart,
                                  int expansionLength,
                                  String replaceWith,
                                  String description,
                                  Icon icon) {
    this.document = document;
    this.expansionStart  = expansionStart;
    this.expansionLength = expansionLength;
    this.replaceWith = replaceWith;
    this.description = description;
    this.icon = icon;
  }

  public String getDescription() {
    return description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void expand() {
    try {
      // Replace the typed prefix with the expansion text.
      document.remove(expansionStart, expansionLength);
      // Inserted at the same start after the removal: e.g. start 10, length 3 and replacement
      // "println" leave "println" at offsets 10 to 16.
      document.insertString(expansionStart, replaceWith, null);
    } catch (BadLocationException ble) {
      return; // No need to display exception.
    }
  }

}
