/*
 * Pairs a displayed text with a category object; toString casts the text to String, so renderers
 * show that text.
 */
package solvitix.editor.features.i18n;

class TableCell
{
  private final Object text;
  private final Object category;

  TableCell(Object text, Object category)
  {
    this.text = text;
    this.category = category;
  }
  
  @Override
  public String toString()
  {
    return (String) text;
  }

  public Object getCategory()
  {
    return category;
  }
}
