/*
 * Defines the "media" type. Every media item is shown with one fixed picture icon, its code as
 * title, its name as info and its description as hint, and getIcon returns the same picture for
 * the type itself.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.util.ResourceManager;

public class Media
extends PalioType
{
   public Media(PalioEnvironment env) {
      super(env, "media");
   }

   public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      MatrixPresentation<OmeaObjectId> presentation = new MatrixPresentation<OmeaObjectId>(space());
      // The icon is the same for every object and never depends on the item's own content or
      // attributes.
      presentation.setIcon(Functions.fixed(ResourceManager.getIcon("cool/picture.gif")));
      presentation.setTitle(attribute("code", String.class));
      presentation.setInfo(attribute("name", String.class));
      presentation.setHint(attribute("description", String.class));
      return presentation;
   }

   @Override
   public Icon getIcon() {
      return ResourceManager.getIcon("cool/picture.gif");
   }
}
