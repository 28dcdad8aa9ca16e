/*
 * Defines the roles type with a fixed icon and a matrix presentation.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.util.ResourceManager;

public class Roles extends PalioType
{
  public Roles(PalioEnvironment env)
  {
    super(env, "roles");
  }

  /**
   * The title shows the role's Long key as text, the info line its name and the hint its
   * description.
   */
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
    content.setIcon(Functions.fixed(ResourceManager.getIcon("cool/roles.png")));
    content.setTitle(Functions.toString(key(Long.class)));
    content.setInfo(attribute("name", String.class));
    content.setHint(attribute("description", String.class));
    return content;
  }

  public Icon getIcon()
  {
    return ResourceManager.getIcon("cool/roles.png");
  }
}
