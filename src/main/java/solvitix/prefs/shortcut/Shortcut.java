package solvitix.prefs.shortcut;

import solvitix.util.Language;

import palio.application.config.Configuration.Element;

/**
 * Shortcut for solviTix preference shortcut settings.
 *
 */
class Shortcut {

    private String name;
    /**
     * If this shortcut has static value copied from other theme.
     */
    private boolean isStatic;
    private String parentShortcut;
    private String thisShortcut;
    private String key;
    /**
     * If false, this shortcut is always static.
     */
    private boolean isEditable;
    /**
     * Configuration element of the theme the shortcut belongs to; its child named by the key holds
     * the user's own keystroke.
     */
    private Element theme;

    /**
     * Constructor. Creates editable shortcut.
     *
     * @param key configuration key
     */
    Shortcut(String key) {
        this.key = key;
        this.name = Language.getText(key);
        this.isStatic = true;
        this.isEditable = true;
    }

    /**
     * Constructor.
     *
     * @param key configuration key
     * @param isEditable if this shortcut should be editable
     */
    Shortcut(String key, boolean isEditable) {
        this.key = key;
        this.name = Language.getText(key);
        this.isStatic = true;
        this.isEditable = isEditable;
    }

    /**
     * Sets parameters.
     *
     * @param theme theme that shortcut is part of
     * @param parentTheme the main theme that shortcut uses
     * @param isStatic if shortcut is static
     */
    void set(Element theme, StaticShortcutTheme parentTheme, boolean isStatic) {
        // Holds the parent theme's keystroke as text, or null when the parent has no binding for
        // the key.
        if (parentTheme.getKeyStroke(key) != null) {
            this.parentShortcut = ShortcutTheme.getStringValue(parentTheme.getKeyStroke(key));
        } else {
            this.parentShortcut = null;
        }

        // A non-editable shortcut keeps its static flag no matter what the caller passes.
        if (isEditable) {
            this.isStatic = isStatic;
        }
        this.theme = theme;
        // This tests the isStatic argument, not the field, so it can differ from the stored flag
        // for a non-editable shortcut.
        if (!isStatic) {
            // getChild adds a missing child to the theme element, so reading a non-static shortcut
            // also creates its configuration entry.
            thisShortcut = getChild(theme, key).getText();
        } else {
            thisShortcut = null;
        }
    }

    boolean isStatic() {
        return isStatic;
    }

    public Element getTheme() {
        return theme;
    }

    public String getKey() {
        return key;
    }

    void setStatic(boolean isStatic) {
        if (isEditable) {
            this.isStatic = isStatic;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(12);
        builder.append("<html>");
        builder.append(name);
        // The theme's own keystroke, shown in bold, takes priority; the parent's keystroke is
        // shown plain only when the own value is null or empty.
        if (thisShortcut != null && !thisShortcut.isEmpty()) {
            builder.append(" [<b>" + thisShortcut + "</b>]");
        } else if (parentShortcut != null && !parentShortcut.isEmpty()) {
            builder.append(" [" + parentShortcut + "]");
        }
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Returns the child named by the key, adding an empty one when it is absent; returns null only
     * when the element is null.
     */
    private Element getChild(Element element, String name) {
        if (element != null) {
            Element child = (Element) element.element(name);
            if (child != null) {
                return child;
            } else {
                return (Element) element.addElement(name);
            }
        }
        return null;
    }

    /**
     * Refreshes shortcut if it's not static.
     */
    public void refresh() {
        // Re-reads the keystroke from the theme element, creating the child if it is missing;
        // static shortcuts are left unchanged.
        if (!isStatic) {
            thisShortcut = getChild(theme, key).getText();
        }
    }
}
