package torn.gui;

import javax.swing.ImageIcon;

/**
 * Makes the grayed icons of disabled buttons and menu items.
 */
public class GrayFilter {
    public static ImageIcon createDisabledIcon(ImageIcon icon) {
        return new ImageIcon(javax.swing.GrayFilter.createDisabledImage(icon.getImage()));
    }
}
