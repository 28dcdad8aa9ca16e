/*
 * Presents each object through the first member presentation, in constructor order, whose isValid
 * accepts it. Every getter looks that member up again and delegates to it. When no member accepts
 * the object, the title falls back to the object's text and the other aspects to null or 0. The
 * constructor registers this object as a changes listener of each member and passes each member to
 * useAnotherTransfers.
 */
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * Shows each object with the first of the presentations valid for it.
 */
public class CompoundPresentation<O> extends AbstractPresentation<O>
{
  /**
   * Held in the order given, and earlier members take precedence over later ones.
   */
  private final ObjectPresentation[] presentations;

  public CompoundPresentation(ObjectPresentation<? super O>... presentations)
  {
    this.presentations = presentations;
    for (ObjectPresentation presentation : presentations)
    {
      presentation.addObjectChangesListener((ObjectChangesListener) this);
      useAnotherTransfers(presentation);
    }
  }

  /**
   * A linear search on every call: with members [A, B] and an object valid for both, A answers. It
   * returns null when no member is valid.
   */
  private ObjectPresentation<O> of(O object)
  {
    for (ObjectPresentation presentation : presentations)
      if (presentation.isValid(object)) return presentation;
    return null;
  }

  public boolean isValid(O object)
  {
    return of(object) != null;
  }

  public String getTitle(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    // When no member is valid, a null object gets the title "null", because String.valueOf is
    // used.
    return presentation == null ? String.valueOf(object) : presentation.getTitle(object);
  }

  public Icon getIcon(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? null : presentation.getIcon(object);
  }

  public Icon getFlag(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? null : presentation.getFlag(object);
  }

  public String getInfo(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? null : presentation.getInfo(object);
  }

  public String getHint(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? null : presentation.getHint(object);
  }

  public Color getColor(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? null : presentation.getColor(object);
  }

  public int getStyle(O object) throws ResultUnavailableException
  {
    ObjectPresentation<O> presentation = of(object);
    return presentation == null ? 0 : presentation.getStyle(object);
  }
}
