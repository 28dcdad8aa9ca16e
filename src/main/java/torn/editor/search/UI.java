/*
 * Builds the localized controls of the search UI from one preferences object, filled once when the
 * class is first used. The static block registers an image pool, copies the search resource
 * bundle's strings into the preferences, and adds icons and a button style. The factory methods
 * then read texts, icons and styles from it, strip an '&' mnemonic marker from each text and size
 * buttons through RigidButton. A replaceable dialog style falls back to the global instance.
 */
package torn.editor.search;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import torn.dynamic.Dynamic;
import torn.gui.ComponentStyle;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.customize.UIPreferences;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

public class UI
{    
    private static final Preferences preferences;

    static{
        // The pool must be registered before the icon lookups below, which resolve paths such as
        // "editor/find.png" against it.
        ResourceManager.addResourcePool
            (new SimpleImageResourcePool(
                UI.class.getClassLoader(),
                "torn/editor/images"
             ));
        preferences = new Preferences();
        // getBundle throws MissingResourceException if the bundle is absent, which fails class
        // initialization and makes every later use of UI throw.
        ResourceBundle bundle = ResourceBundle.getBundle("torn/editor/search/search");
        preferences.loadFromResourceBundle(bundle);


        // Load icons.

        preferences.setIcon ("icon.find", ResourceManager.getIcon("editor/find.png"));
        preferences.setIcon ("icon.replace", ResourceManager.getIcon("editor/replace.png"));
        preferences.setIcon ("icon.replaceAll", ResourceManager.getIcon("editor/replace-all.png"));
        preferences.setIcon ("icon.goToLine", ResourceManager.getIcon("editor/go-to-line.png"));

        // Suits JButtons only, since setupComponent casts its argument; it centers the text under
        // the icon, keeps mouse clicks from taking focus and sets 4 pixel vertical and 10 pixel
        // horizontal margins.
        preferences.setComponentStyle ("style.button",
            new ComponentStyle() {
                final Insets margin = new Insets(4, 10, 4, 10);
                public void setupComponent (Component c)
                {
                    JButton b = (JButton)c;
                    b.setHorizontalTextPosition (SwingConstants.CENTER);
                    b.setVerticalTextPosition (SwingConstants.BOTTOM);
                    b.setRequestFocusEnabled (false);
                    b.setMargin(margin);
                }
            }
        );
    }

    private UI() {}

    final static class Preferences extends UIPreferences
    {
        public void loadFromResourceBundle (ResourceBundle bundle)
        {
            // getKeys also yields keys from parent bundles, so inherited strings are copied too.
            Enumeration keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                resources.put (key, bundle.getString(key));
            }
        }
    }

    public static UIPreferences getPreferences()
    {
        return preferences;
    }

    private static MessageDialogStyle messageDialogStyle = null;
    /**
     * A null stored style, the initial state, means the global instance is used, so passing null
     * to the setter restores that fallback.
     */
    public static MessageDialogStyle getMessageDialogStyle()
        { return messageDialogStyle != null ? messageDialogStyle : MessageDialogStyle.getGlobalInstance(); }
    public static void setMessageDialogStyle (MessageDialogStyle messageDialogStyle)
        { UI.messageDialogStyle = messageDialogStyle; }

    static private void setDisplayedMnemonicIndex (Component c, int index)
    {
        // Invoked reflectively, and only where PackageUtils reports support for it.
        if (PackageUtils.isMerlinFunctionality())
            Dynamic.invoke(c, "setDisplayedMnemonicIndex", new Object[] { index });
    }

    static JCheckBox createCheckBox (String textResourceID)
    {
        JCheckBox checkBox = new JCheckBox();
        String text = preferences.getText (textResourceID);
        // Only the first '&' counts, and it must not be the last character; "Match &case" gives
        // ampIndex 6, text "Match case" and mnemonic 'c' at index 6, while "A&" is shown
        // unchanged.
        int ampIndex = text.indexOf('&');
        if (ampIndex >= 0 && ampIndex < text.length() - 1)
        {
            text = text.substring(0, ampIndex) + text.substring(ampIndex + 1);
            checkBox.setText(text);
            checkBox.setMnemonic(text.charAt(ampIndex));
            setDisplayedMnemonicIndex (checkBox, ampIndex);
        }
        else checkBox.setText (text);
        return checkBox;
    }

    static JLabel createLabelFor (Component labeledComponent, String textResourceID)
    {
        JLabel label = new JLabel();
        label.setLabelFor (labeledComponent);
        String text = preferences.getText (textResourceID);
        int ampIndex = text.indexOf('&');
        if (ampIndex >= 0 && ampIndex < text.length() - 1)
        {
            text = text.substring(0, ampIndex) + text.substring(ampIndex + 1);
            label.setText(text);
            label.setDisplayedMnemonic(text.charAt(ampIndex));
            setDisplayedMnemonicIndex (label, ampIndex);
        }
        else label.setText (text);
        return label;
    }

    ////////////////////////////////////////////////////////////////
    //
    // JButton at least 80 pixels wide, fixed at its preferred size.

    final static class RigidButton extends JButton
    {
        /**
         * Widens only: a preferred size of 55x24 becomes 80x24, while 120x24 is kept, and the
         * height is taken from JButton unchanged.
         */
        public Dimension getPreferredSize()
        {
            Dimension size =  super.getPreferredSize();
            return new Dimension(
                Math.max(size.width, 80),
                size.height
            );
        }

        /**
         * Minimum and maximum equal the preferred size, so layouts that honor them neither shrink
         * nor stretch the button.
         */
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }
    }


    static JButton createButton (String textResourceID, String iconResourceID)
    {
        // Same as the three-argument form, with no style applied.
        return createButton (textResourceID, iconResourceID, null);
    }

    public static JButton createButton (
        String textResourceID,
        String iconResourceID,
        String styleResourceID)
    {
        JButton button;
        button = new RigidButton();

        String text = preferences.getText (textResourceID);
        int ampIndex = text.indexOf('&');
        if (ampIndex >= 0 && ampIndex < text.length() - 1)
        {
            text = text.substring(0, ampIndex) + text.substring(ampIndex + 1);
            button.setText(text);
            button.setMnemonic (text.charAt(ampIndex));
            setDisplayedMnemonicIndex (button, ampIndex);
        }
        else button.setText (text);
        Icon  icon;
        // A null id, or an id with no stored icon, leaves the button text-only; the style below is
        // skipped in the same way.
        if (iconResourceID != null && (icon = preferences.getIcon(iconResourceID)) != null)
            button.setIcon (icon);

        ComponentStyle style;
        if (styleResourceID != null && (style = preferences.getComponentStyle(styleResourceID)) != null)
            style.setupComponent (button);

        return button;
    }
}
