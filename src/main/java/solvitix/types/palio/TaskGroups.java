/*
 * Builds the presentation of task groups: each group gets the folder icon, its name as title and
 * its description as hint.
 */
package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;

/**
 * Type for the "tasks-groups" pool: the named groups the tasks belong to.
 */
public class TaskGroups extends PalioType
{
  public TaskGroups(PalioEnvironment environment)
  {
    super(environment, "tasks-groups");
  }

  /**
   * The tree flag is ignored, so lists and trees get the same matrix presentation.
   */
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    MatrixPresentation<OmeaObjectId> presentation = new MatrixPresentation<OmeaObjectId>(space());
    presentation.setIcon(PalioEnvironment.icon_folder);
    presentation.setTitle(attribute("name", String.class));
    presentation.setHint(attribute("description", String.class));
    return presentation;
  }
}
