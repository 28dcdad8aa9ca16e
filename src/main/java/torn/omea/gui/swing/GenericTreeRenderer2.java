/*
 * Renders tree nodes with the default tree look, then lets Rendering replace the text, icon,
 * tooltip, colour and font from the presentation.
 */
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import torn.omea.gui.models.presentation.ObjectPresentation;

/**
 * Renders tree nodes as the presentation shows them.
 */
public class GenericTreeRenderer2 extends DefaultTreeCellRenderer
{
  private final ObjectPresentation presentation;

  public GenericTreeRenderer2(ObjectPresentation presentation)
  {
    this.presentation = presentation;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // Must come first, or the default leaf or folder icon would replace the icon that Rendering
    // sets.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Rendering.apply(this, presentation, value, tree.getFont(), selected);
    return this;
  }
}
