/*
 * Registers the "tasks" element type with its environment and says how a task is shown: a matrix
 * cell with the fixed tasks icon, the key as title, the name as info and the description as hint.
 */
package solvitix.modules.tasks;

import javax.swing.Icon;

import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.util.ResourceManager;

/**
 * Type for the portal's tasks: an object run from a start date every period, in a group of tasks.
 */
public class Tasks extends PalioType
{
  public Tasks(PalioEnvironment env)
  {
    super(env, "tasks");
  }

  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
    content.setIcon(Functions.fixed(getIcon()));
    // The title is the task's Long key turned to text; the name appears only as the info line.
    content.setTitle(Functions.toString(key(Long.class)));
    content.setInfo(attribute("name", String.class));
    content.setHint(attribute("description", String.class));
    return content;
  }

  public Icon getIcon()
  {
    return ResourceManager.getIcon("cool/tasks.png");
  }
}
