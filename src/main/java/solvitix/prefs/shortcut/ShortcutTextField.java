package solvitix.prefs.shortcut;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.config.Configuration;

import torn.omea.utils.JavaUtils;

/**
 * This class is used for field that puts  together key press events and shows
 * changes of shortcut. If there is no changes it's empty. Any non empty value
 * means shortcut has been change and that hi it was changed. If this value
 * exists somewhere else it's denoted in changeShortcutPane
 */
class ShortcutTextField extends JTextField {
    private String before = null;
    private final String name;
    private final Configuration.Element theme;
    private final ChangeShortcutPane changeShortcutPane;


    ShortcutTextField(ChangeShortcutPane changeShortcutPane, int columns,
                      Configuration.Element theme, String name) {
        super(columns);
        // For preventing set focus on next field
        setFocusTraversalKeysEnabled(false);
        this.theme = theme;
        this.name = name;
        this.changeShortcutPane = changeShortcutPane;
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // The text is saved only on the first press of a chord, so it can be restored if the
            // chord turns out not to be valid.
            if (before == null) {
                before = getText();
            }
            if (isEnabled() && isEditable()) {
                String stringValue = ShortcutTheme.getStringValue(e);
                if (stringValue != null) {
                    setText(stringValue);
                }
                // The event is consumed so the typed character is never inserted as text.
                e.consume();
            }
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            // Text with a space is treated as not valid, and the value from before the press is
            // put back.
            if (getText().contains(" ")) {
                setText(before);
            } else {
                checkShortcut();
            }
            before = null;
        }
    }

    /**
     * check if shortcut's key exists somewhere in same theme.
     * It also check if this shortcut previously exists in parent theme and is not changed
     * Methods also sets tool tip for gui.
     */
    public void checkShortcut() {
        String notUniqueKey = getNotUniqueKey(getText());
        //  if is unique show no error messages
        if (notUniqueKey == null) {
            // show no dialog
            changeShortcutPane.setDuplicateError(null);
            // set color and toll tip
            setForeground(Color.BLACK);
            setToolTipText(null);
        } else {
            changeShortcutPane.setDuplicateError(Language.getText(notUniqueKey));
            setForeground(Color.RED);
            setToolTipText(Language.getText("shortcuts.same-as", Language.getText(notUniqueKey)));
        }
    }

    /**
     * See if user's key is unique.
     *
     * @param text value to be observed
     * @return key of the other shortcut with the same value, or null if unique
     */
    private String getNotUniqueKey(String text) {
        Element parent = theme.element("parent");
        StaticShortcutTheme parentTheme = StaticShortcutThemeManager.getInstance()
                .getStaticTheme(parent.getText());
        for (String perentShortcut : parentTheme.getShortcutSet()) {
            // check if key is unique
            if (!(perentShortcut.equals(theme.element(name).getName()))) {
                Element childElement = theme.element(perentShortcut);
                String themeElementText;
                // A non-empty user override is compared; otherwise the parent's default for that
                // key is used.
                if (childElement != null && !JavaUtils.isEmpty(((Configuration.Element) childElement).getText())) {
                    themeElementText = ((Configuration.Element) childElement).getText();
                } else {
                    themeElementText = ShortcutTheme.getStringValue(parentTheme.getKeyStroke(perentShortcut));
                }
                if (text.equals(themeElementText)) {
                    return perentShortcut;
                }
            }
        }
        return null;
    }

    @Override
    protected void processFocusEvent(FocusEvent e) {
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            // If focus leaves in the middle of a chord, text that is not valid is reverted the
            // same way as on key release.
            if (getText().contains(" ")) {
                setText(before);
            }
            before = null;
        }
        super.processFocusEvent(e);
    }
}
