/*
 * Import directive node that keeps the text inside its parentheses as the imported package list.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

public class PalioModelImport extends PalioModelExpression {

  private String importedPackages;

  public PalioModelImport(int startOffset, int stopOffset, String textBetweenBounds) {
    setElementBounds(startOffset, stopOffset);
    setName("import");
    // The prefix is nine characters, so the text must start with it and end with one closing
    // character. For example, $#import(a.b) yields a.b.
    final int IMPORT_PACKAGE_INDEX = "$#import(".length();
    importedPackages = textBetweenBounds.substring(IMPORT_PACKAGE_INDEX, textBetweenBounds.length() - 1);
  }

  /**
   * Same layout as hash parameters: two prefix characters, then the six-letter name.
   */
  public int getNameStartOffset() {
    return getElementStart() + 2;
  }

  public int getNameEndOffset() {
    return getElementStart() + 8;
  }

  public String getImportedPackages() {
    return importedPackages;
  }

  public void setImportedPackages(String importedPackages) {
    this.importedPackages = importedPackages;
  }

  public String toString() {
    return "$#" + getName() + "(" + importedPackages + ")";
  }
}
