package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;

/**
 * Type for the "mime types" dictionary: entries shown by name, with the MIME value as info.
 */
public class MimeTypes extends PalioType
{
  public MimeTypes(PalioEnvironment environment)
  {
    super(environment, "mime types");
  }

  /**
   * The tree flag is not used. The title is the "name" attribute and the info is the MIME "value"
   * attribute.
   */
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    MatrixPresentation<OmeaObjectId> presentation = new MatrixPresentation<OmeaObjectId>(space());
    presentation.setTitle(attribute("name", String.class));
    presentation.setInfo(attribute("value", String.class));
    return presentation;
  }
}
