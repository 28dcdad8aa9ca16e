/*
 * Builds a menu and a combo box that let the user set the text conversion of a group of styles to
 * none, upper case or lower case. Either control writes its choice as the "TextConversion"
 * attribute on every style in the array. Each control also listens to the first style, so its
 * selection follows changes made elsewhere. The array must hold at least one style, because
 * styles[0] is the one that is read and observed.
 */
package solvitix.editor.features;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;

import solvitix.util.Language;

import torn.editor.syntax.TextConversion;
import torn.editor.syntax.TextConversionFactory;
import torn.gui.DataModels;
import torn.util.ResourceManager;

public class ContextSensitiveTextConversionFeature implements PalioFeature {

    //~ Methods ==============================================================

    private static JMenuItem createMenuItem(final String text, final Style[] styles, final TextConversion textConversion) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
        class ChangeHandler implements ActionListener, ChangeListener {
            public void actionPerformed(ActionEvent e) {
                // Acts only when the item becomes selected; unticking an item leaves the attribute
                // as it is.
                if (item.isSelected()) setTextConversion(styles, textConversion);
            }

            public void stateChanged(ChangeEvent e) {
                // The check uses object identity, so the item shows as selected only when the
                // stored attribute is the very instance this item was built with.
                item.setSelected(styles[0].getAttribute("TextConversion") == textConversion);
            }
        }
        ChangeHandler changeHandler = new ChangeHandler();
        item.addActionListener(changeHandler);
        styles[0].addChangeListener(changeHandler);
        // Runs once by hand so the item's initial tick matches the current attribute before any
        // change event arrives.
        changeHandler.stateChanged(null);
        return item;
    }

    //~ -----------------------------------------------------------------------------------------------------------------------------------------

    public static JMenu createMenu(String text, Style[] styles) {
        JMenu result = new JMenu(text);
        result.setIcon(ResourceManager.getIcon("small/blank.gif"));
        // A null conversion stands for "normal" and makes setTextConversion remove the attribute.
        result.add(createMenuItem(Language.getText("editor.transform.normal"), styles, null));
        result.add(createMenuItem(Language.getText("editor.transform.upperCase"), styles,
                TextConversionFactory.upperCaseConversion()));
        result.add(createMenuItem(Language.getText("editor.transform.lowerCase"), styles,
                TextConversionFactory.lowerCaseConversion()));
        return result;
    }

    public static Component createComboBoxPane(String text, Style[] styles) {
        Box pane = Box.createHorizontalBox();
        pane.add(new JLabel(text));
        pane.add(Box.createHorizontalStrut(2));
        pane.add(createComboBox(styles));
        // Limits the maximum size to the preferred size so a box layout does not stretch the label
        // and combo.
        pane.setMaximumSize(pane.getPreferredSize());
        return pane;
    }

    public static JComboBox createComboBox(final Style[] styles) {
        final JComboBox combo = new JComboBox<>(DataModels.createComboBoxModel(new Object[] { Language.getText("editor.transform.normal"),
            Language.getText("editor.transform.upperCase"), Language.getText("editor.transform.lowerCase") }));
        class ChangeHandler implements ActionListener, ChangeListener {
            public void actionPerformed(ActionEvent e) {
                TextConversion textConversion;
                // Index 1 selects upper case and 2 lower case; any other index, such as 0 or -1
                // when nothing is selected, clears the conversion.
                switch (combo.getSelectedIndex()) {
                case 1:
                    textConversion = TextConversionFactory.upperCaseConversion();
                    break;
                case 2:
                    textConversion = TextConversionFactory.lowerCaseConversion();
                    break;
                default:
                    textConversion = null;
                    break;
                }
                setTextConversion(styles, textConversion);
            }

            public void stateChanged(ChangeEvent e) {
                Object textConversion = styles[0].getAttribute("TextConversion");
                // The stored conversion is matched by identity against fresh factory calls; any
                // other conversion object leaves the combo's selection unchanged.
                if (textConversion == null) {
                    combo.setSelectedIndex(0);
                } else if (textConversion == TextConversionFactory.upperCaseConversion()) {
                    combo.setSelectedIndex(1);
                } else if (textConversion == TextConversionFactory.lowerCaseConversion()) {
                    combo.setSelectedIndex(2);
                }
            }
        }
        ChangeHandler changeHandler = new ChangeHandler();
        combo.addActionListener(changeHandler);
        styles[0].addChangeListener(changeHandler);
        // Syncs the combo with the current attribute at creation. Setting the index
        // programmatically also fires the action listener, which writes back the value the style
        // already holds.
        changeHandler.stateChanged(null);
        return combo;
    }

    //~ -----------------------------------------------------------------------------------------------------------------------------------------

    private static void setTextConversion(Style[] styles, TextConversion textConversion) {
        for (int i = 0; i < styles.length; i++) {
            Style style = styles[i];
            // Styles that already hold this exact conversion are skipped, which avoids redundant
            // attribute writes and the change notifications they trigger.
            if (style.getAttribute("TextConversion") != textConversion) {
                if (textConversion != null) {
                    style.addAttribute("TextConversion", textConversion);
                } else {
                    style.removeAttribute("TextConversion");
                }
            }
        }
    }

}
