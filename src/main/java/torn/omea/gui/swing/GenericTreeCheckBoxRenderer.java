package torn.omea.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import torn.omea.gui.models.presentation.ObjectPresentation;

/**
 * A tree node shown as the presentation shows it, after a check box that the user of the renderer
 * sets up for each node.
 */
public class GenericTreeCheckBoxRenderer extends JPanel implements TreeCellRenderer
{
  /**
   * Its checked state is never set here; the renderer's user sets it for each node.
   */
  private final JCheckBox checkBox = new JCheckBox();
  private final GenericTreeRenderer2 label;

  public GenericTreeCheckBoxRenderer(ObjectPresentation presentation)
  {
    super(new BorderLayout());
    label = new GenericTreeRenderer2(presentation);
    // Not opaque, so the tree's background shows around the label, which paints its own selection.
    setOpaque(false);
    checkBox.setOpaque(false);
    add(checkBox, BorderLayout.WEST);
    add(label, BorderLayout.CENTER);
  }

  public JCheckBox getCheckBox()
  {
    return checkBox;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // Only the label is configured. The panel is returned so that the check box is drawn along
    // with it.
    label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }
}
