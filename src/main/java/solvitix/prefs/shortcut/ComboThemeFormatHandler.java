/*
 * Maps theme elements to and from their display names. format reads the text of a theme's name
 * child, and parse walks the root's theme children and returns the first whose name text equals
 * the string.
 */
package solvitix.prefs.shortcut;

import java.util.Iterator;

import org.dom4j.Element;

import palio.application.config.Configuration;

import torn.util.FormatHandler;

final class ComboThemeFormatHandler implements FormatHandler {
    private final Configuration.Element root;

    ComboThemeFormatHandler(final Configuration.Element root) {
        this.root = root;
    }

    public String format(final Object object) {
        if (object instanceof Configuration.Element) {
            Configuration.Element element = (Configuration.Element) object;
            element = (Configuration.Element) element.element("name");
            // Non-element input, or a theme without a name child, formats as null.
            if (element == null)
                return null;
            return element.getText();

        }
        return null;
    }

    public Object parse(final String string) {
        for (Iterator<?> theme = root.elements("theme").iterator(); theme.hasNext();) {
            final Element element = (Element) theme.next();
            if (string.equals(element.element("name").getText()))
                return element;
        }
        return null;
    }
}
