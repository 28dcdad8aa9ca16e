/*
 * Renders table cells with the default renderer's look, then puts the presentation's text, icon,
 * tooltip, colour and font style on the label through Rendering.
 */
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import torn.omea.gui.models.presentation.ObjectPresentation;

/**
 * Renders table cells holding objects as the presentation shows them.
 */
public class GenericTableRenderer2 extends DefaultTableCellRenderer
{
  private final ObjectPresentation presentation;

  public GenericTableRenderer2(ObjectPresentation presentation)
  {
    this.presentation = presentation;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Runs first so the default selection colours are set; a presentation colour then replaces the
    // foreground of unselected cells only.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    Rendering.apply(this, presentation, value, table.getFont(), isSelected);
    return this;
  }
}
