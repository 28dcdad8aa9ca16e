/*
 * Builds a presentation from up to seven independent function models, one per aspect. Each setter
 * swaps its function in through replace, which detaches the old function, connects the new one and
 * reports every object changed. Each getter reads its aspect straight from the function's result.
 * An unset aspect yields null, or 0 for the style, and an unset title yields String.valueOf of the
 * object.
 */
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * A presentation assembled from one function per aspect (title, icon, flag, info, hint, colour,
 * style); an aspect without a function is empty, a title without one is the object's text.
 */
public class MatrixPresentation<O> extends AbstractPresentation<O>
{
  /**
   * Any of these may be null, which means the aspect is not set.
   */
  private ObjectFunctionModel title, icon, flag, info, hint, color, style;

  public MatrixPresentation()
  {
  }

  public MatrixPresentation(ObjectSpace space)
  {
    super(space);
  }

  /**
   * Returns the new function so the setter can store it, and passing null clears the aspect.
   * allObjectsChanged runs in every case, so views redraw even when an old function was only
   * dropped.
   */
  private ObjectFunctionModel replace(ObjectFunctionModel old, ObjectFunctionModel function)
  {
    if (old != null)
    {
      old.removeObjectChangesListener(this);
      dropAnotherTransfers(old);
    }
    if (function != null) connectToFunction(function);
    allObjectsChanged();
    return function;
  }

  private Object result(ObjectFunctionModel function, O object) throws ResultUnavailableException
  {
    return function == null ? null : function.getResult(object);
  }

  /**
   * A null result stays null rather than becoming the text "null".
   */
  private String text(ObjectFunctionModel function, O object) throws ResultUnavailableException
  {
    Object value = result(function, object);
    return value == null ? null : value.toString();
  }

  public void setTitle(ObjectFunctionModel<? super O, ?> function)
  {
    title = replace(title, function);
  }

  public void setIcon(ObjectFunctionModel<? super O, ?> function)
  {
    icon = replace(icon, function);
  }

  public void setFlag(ObjectFunctionModel<? super O, ?> function)
  {
    flag = replace(flag, function);
  }

  public void setInfo(ObjectFunctionModel<? super O, ?> function)
  {
    info = replace(info, function);
  }

  public void setHint(ObjectFunctionModel<? super O, ?> function)
  {
    hint = replace(hint, function);
  }

  public void setColor(ObjectFunctionModel<? super O, ?> function)
  {
    color = replace(color, function);
  }

  public void setStyle(ObjectFunctionModel<? super O, ?> function)
  {
    style = replace(style, function);
  }

  /**
   * The style function set now, or null.
   */
  public ObjectFunctionModel<O, Integer> extractStyle()
  {
    return style;
  }

  public String getTitle(O object) throws ResultUnavailableException
  {
    // The object's own text is the fallback only when no title function is set. A set function
    // that returns null gives a null title.
    return title == null ? String.valueOf(object) : text(title, object);
  }

  public Icon getIcon(O object) throws ResultUnavailableException
  {
    // The icon function's result must be an Icon or null for this cast.
    return (Icon) result(icon, object);
  }

  public Icon getFlag(O object) throws ResultUnavailableException
  {
    return (Icon) result(flag, object);
  }

  public String getInfo(O object) throws ResultUnavailableException
  {
    return text(info, object);
  }

  public String getHint(O object) throws ResultUnavailableException
  {
    return text(hint, object);
  }

  public Color getColor(O object) throws ResultUnavailableException
  {
    return (Color) result(color, object);
  }

  public int getStyle(O object) throws ResultUnavailableException
  {
    Object value = result(style, object);
    // The style function must return a Number or null: an Integer 1 becomes 1, and null becomes 0.
    return value == null ? 0 : ((Number) value).intValue();
  }
}
