/*
 * Fills a renderer's label from an object presentation. The text starts as the value's string. For
 * a non-null value that the presentation reports valid, the title, info, icon, flag, hint, colour
 * and style are used instead, and a ResultUnavailableException turns the text into a loading or
 * not-existing marker. A flag is combined with the icon into one icon drawn side by side.
 */
package torn.omea.gui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.ObjectPresentation;

/**
 * Puts what a presentation says about an object on a renderer's label.
 */
class Rendering
{
  /**
   * @return the presentation's icon for the object (without its flag)
   */
  static Icon apply(JLabel label, ObjectPresentation presentation, Object value, Font font, boolean selected)
  {
    String text = value == null ? "" : String.valueOf(value), hint = null;
    Icon icon = null, flag = null;
    Color color = null;
    int style = Font.PLAIN;
    if (value != null && presentation.isValid(value))
    {
      try
      {
        // If a later call throws, values read before it, such as the icon, are still applied, and
        // the text becomes the marker.
        String title = presentation.getTitle(value), info = presentation.getInfo(value);
        // With info the text is "title (info)", so title Report and info 3 pages give "Report (3
        // pages)". Without info, String.valueOf turns a null title into "null".
        text = info == null ? String.valueOf(title) : title + " (" + info + ")";
        icon = presentation.getIcon(value);
        flag = presentation.getFlag(value);
        hint = presentation.getHint(value);
        color = presentation.getColor(value);
        // Only the bold and italic bits of the style are kept before they reach deriveFont.
        style = presentation.getStyle(value) & (Font.BOLD | Font.ITALIC);
      }
      catch (ResultUnavailableException e)
      {
        text = String.valueOf(e.getVariant() == ResultUnavailableException.Variant.UNAVAILABLE ? SwingTableModel.LOADING : SwingTableModel.NOT_EXIST);
      }
    }
    label.setText(text);
    label.setIcon(flag == null ? icon : new FlaggedIcon(icon, flag));
    label.setToolTipText(hint);
    // Selected cells keep the selection foreground set by the renderer.
    if (color != null && !selected) label.setForeground(color);
    if (font != null) label.setFont(font.deriveFont(style));
    return icon;
  }

  /** The icon with the flag drawn right of it. */
  private static class FlaggedIcon implements Icon
  {
    private final Icon icon, flag;

    FlaggedIcon(Icon icon, Icon flag)
    {
      this.icon = icon;
      this.flag = flag;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      int width = 0;
      if (icon != null)
      {
        // Each part is centred vertically in the combined height: a 16-pixel icon next to a
        // 10-pixel flag draws the flag 3 pixels down.
        icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
        // A one-pixel gap between icon and flag, which getIconWidth adds as well.
        width = icon.getIconWidth() + 1;
      }
      flag.paintIcon(c, g, x + width, y + (getIconHeight() - flag.getIconHeight()) / 2);
    }

    public int getIconWidth()
    {
      return (icon == null ? 0 : icon.getIconWidth() + 1) + flag.getIconWidth();
    }

    public int getIconHeight()
    {
      return Math.max(icon == null ? 0 : icon.getIconHeight(), flag.getIconHeight());
    }
  }
}
