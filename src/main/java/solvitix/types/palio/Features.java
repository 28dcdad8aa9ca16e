/*
 * Defines the "features" type. Every feature is shown with one fixed icon, its Long key rendered
 * as text for the title, its code as info and its description as hint, and getIcon returns the
 * same image for the type itself.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.util.ResourceManager;

public class Features
extends PalioType
{
   public Features(PalioEnvironment env) {
      super(env, "features");
   }

   public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
      content.setIcon(Functions.fixed(ResourceManager.getIcon("cool/features.png")));
      // The numeric key is converted to text, so the feature with key 42 is titled "42".
      content.setTitle(Functions.toString(key(Long.class)));
      content.setInfo(attribute("code", String.class));
      content.setHint(attribute("description", String.class));
      return content;
   }

   @Override
   public Icon getIcon() {
      return ResourceManager.getIcon("cool/features.png");
   }
}
