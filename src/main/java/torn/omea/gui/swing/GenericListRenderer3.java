/*
 * Renders list cells with the default look first, then lets Rendering overwrite the text, icon,
 * tooltip, colour and font from the presentation. The icon Rendering returns, without any flag, is
 * kept, so a caller can ask which icon the most recently rendered cell had.
 */
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import torn.omea.gui.models.presentation.ObjectPresentation;

/**
 * Renders list items as the presentation shows them; remembers the icon it drew last.
 */
public class GenericListRenderer3 extends DefaultListCellRenderer
{
  private final ObjectPresentation presentation;
  private Icon lastIcon;

  public GenericListRenderer3(ObjectPresentation presentation)
  {
    this.presentation = presentation;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    lastIcon = Rendering.apply(this, presentation, value, list.getFont(), isSelected);
    return this;
  }

  public Icon getLastIcon()
  {
    return lastIcon;
  }
}
