/*
 * Builds the theme list selector for the shortcut preferences and adds a small top menu with
 * create and delete actions. The create action shows a modal dialog. It refuses the four built-in
 * theme names and any name already under the root; otherwise it appends a theme element with name
 * and parent children. The delete action detaches each selected configuration element. A selection
 * listener disables delete whenever a built-in theme becomes selected.
 */
package solvitix.prefs.shortcut;

import java.awt.Dialog;
import java.util.Collection;

import javax.swing.Action;

import solvitix.gui.MenuFactory;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import org.dom4j.Element;
import org.dom4j.Node;

import palio.application.config.Configuration;
import palio.application.config.gui.XMLList;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;

import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;

/**
 * Class that implements list selector for shortcut plugin.
 */
class ShortcutSelector {

    private Selector<Configuration.Element> selector;

    /**
     * There are 4 default shortcut theme, that could not be deleted.
     *
     * @param root configuration node of shortcuts theme
     * @param list XMLList with list of shortcuts theme
     */
    ShortcutSelector(Configuration.Element root, XMLList list) {
        // The list pane is both the selection source and, inside a 200 by 200 scroll pane, the
        // shown component.
        selector = new ListSelector(list.getPane(), Swing.scrollable(list.getPane(), 200, 200), list.getModel(), null);
        final DefaultActionLocale locale = new DefaultActionLocale("shortcuts.theme");
        // Java evaluates the arguments before the assignment, so both actions are bound to the
        // plain list selector, not the menu-wrapped one stored afterwards.
        selector = MenuFactory.appendSmallTopMenu(selector, Language.getText("shortcuts.users-themes"),
                new Object[]{ActionBuilder.actionCreate(selector,
                        new Function(0) {
                            public Object invoke() {
                                NewThemePane newThemePane = new NewThemePane(Language.getText("shortcuts.new-theme"));
                                newThemePane.showAsDialog(list.getPane(), Dialog.ModalityType.DOCUMENT_MODAL);
                                // The dialog is document-modal, so the result is read only after
                                // it closes; false means the user cancelled, and nothing is added.
                                if (!newThemePane.getResult()) {
                                    return null;
                                }
                                String name = newThemePane.getThemeName();
                                String parent = newThemePane.getThemeParent();

                                // Built-in names are checked first because the manager resolves a
                                // name as a static theme before it looks for a user theme.
                                if (name.equals("Eclipse") || name.equals("IDEA")
                                        || name.equals("NetBeans") || name.equals("solviTix")) {
                                    Messages.showWarningMessage(list.getPane(), Language.getText("shortcuts.theme.there-is-one-static"));
                                    return null;
                                }

                                // The duplicate check uses case-sensitive equals, so "eclipse"
                                // passes both checks even though "Eclipse" is taken.
                                for (Object element : root.elements("theme")) {
                                    if (name.equals(((Element) element).element("name").getText())) {
                                        Messages.showWarningMessage(list.getPane(), Language.getText("shortcuts.theme.there-is-one", name));
                                        return null;
                                    }
                                }

                                // The parent text names the static theme that this user theme
                                // customizes, and other code reads it to load default key strokes.
                                Configuration.Element element = (Configuration.Element) root.addElement("theme");
                                element.addElement("name").setText(name);
                                element.addElement("parent").setText(parent);
                                return element;
                            }
                        }, locale),
                        getDeleteAction(selector, locale)}, null);
    }

    /**
     * Return selector with shortcut's themes accessible for user.
     *
     * @return selector for shortcuts.
     */
    public Selector<Configuration.Element> getSelector() {
        return selector;
    }

    private Action getDeleteAction(Selector<Configuration.Element> selector, DefaultActionLocale locale) {
        final Action deleteAction = ActionBuilder.actionDelete(selector, new Function(1) {
            public Object invoke(Object selection) {
                // Detaching removes the theme from the root, and the manager's childRemoved
                // listener then falls back to solviTix if that theme was selected.
                for (Object o : (Collection) selection) {
                    if (o instanceof Configuration.Element) {
                        ((Node) o).detach();
                    }
                }
                return null;
            }
        }, locale);

        // The selection is checked by name, so the built-in themes cannot be deleted from this
        // menu.
        selector.addObjectSelectionListener(new SelectedObjectListener() {
            public void selectedObjectChanged(Object previous, Object objectNext) {
                if (objectNext instanceof Configuration.Element) {
                    Configuration.Element next = (Configuration.Element) objectNext;
                    if (next.element("name").getText().equals("Eclipse") ||
                            next.element("name").getText().equals("IDEA") ||
                            next.element("name").getText().equals("NetBeans") ||
                            next.element("name").getText().equals("solviTix")) {

                        deleteAction.setEnabled(false);
                    }
                }
            }
        });
        return deleteAction;
    }

}
