/*
 * Lists the shortcuts of whatever theme a selector currently holds, and opens a change dialog for
 * a shortcut that may be edited. The constructor wires three triggers. A new selection and
 * refreshTheme both rebuild the list through showTheme. A list selection change re-evaluates
 * whether the change action is enabled. A double-click and the button both run
 * changeSelectedShortcut. The shown theme is kept in a field, so the change dialog and
 * refreshTheme know which theme is current. Keys always come from a static theme, so a user theme
 * lists exactly its parent's keys.
 */
package solvitix.prefs.shortcut;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import solvitix.util.Language;

import org.dom4j.Element;

import palio.application.config.Configuration;
import palio.application.gui.Swing;
import palio.application.util.GUICreator;
import palio.application.util.Utils;

import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;

/**
 * Shows the shortcuts of the theme selected in the themes list: a built-in theme's own, a user
 * theme's overrides over its parent's. A user theme's shortcut is changed in a ChangeShortcutPane.
 */
class ShortcutThemeEditor {
    private final DefaultListModel<Shortcut> shortcuts = new DefaultListModel<Shortcut>();
    private final JList<Shortcut> list = new JList<Shortcut>(shortcuts);
    private final JLabel header = new JLabel();
    /**
     * Used only to produce the header text, so the header shows the theme as this renderer draws
     * it.
     */
    private final ListCellRenderer renderer;
    private final Action changeAction;
    private final Component component;
    /**
     * Null when the selector has nothing selected; only showTheme sets it.
     */
    private Configuration.Element theme;

    ShortcutThemeEditor(Selector<Configuration.Element> selector, Configuration.Element root, ListCellRenderer renderer) {
        this.renderer = renderer;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        changeAction = new AbstractAction(Language.getText("shortcuts.change-shortcut")) {
            public void actionPerformed(ActionEvent e) {
                changeSelectedShortcut();
            }
        };
        // Starts disabled; updateChangeAction keeps it in step with the list selection from then
        // on.
        changeAction.setEnabled(false);
        list.addListSelectionListener(e -> updateChangeAction());
        Utils.onDoubleClick(list, changeAction);
        selector.addObjectSelectionListener(new SelectedObjectListener<Configuration.Element>() {
            public void selectedObjectChanged(Configuration.Element previous, Configuration.Element next) {
                showTheme(next);
            }
        });
        component = Swing.borderVertical(4, header, Swing.scrollable(list, 300, 300),
                GUICreator.createButtonPanel(new Action[] { changeAction }));
        // Fills the list from the current selection, so it is populated before any selection
        // change arrives.
        showTheme(selector.getSelectedItem());
    }

    Component getComponent() {
        return component;
    }

    /**
     * Shows the theme again if it is the one shown, e.g. after its parent changed.
     */
    void refreshTheme(Configuration.Element theme) {
        // Compares identity: only the very element shown is redrawn, and an equal but distinct
        // element is ignored.
        if (theme == this.theme)
            showTheme(theme);
    }

    private static boolean isUserTheme(Element theme) {
        // A "parent" child marks a user theme; any other theme is looked up by its own "name".
        return theme != null && theme.element("parent") != null;
    }

    private void showTheme(Configuration.Element theme) {
        this.theme = theme;
        shortcuts.clear();
        header.setText(theme == null ? "" :
                ((JLabel) renderer.getListCellRendererComponent(list, theme, -1, false, false)).getText());
        // A user theme reads its keys from its parent's static theme, any other theme from its
        // own; when no static theme comes back, the list stays empty.
        StaticShortcutTheme parent = theme == null ? null : StaticShortcutThemeManager.getInstance().getStaticTheme(
                isUserTheme(theme) ? theme.element("parent").getText() : theme.element("name").getText());
        if (parent != null) {
            List<String> keys = new ArrayList<String>(parent.getShortcutSet());
            // Copies and sorts the keys, so they always appear alphabetically whatever order the
            // set has.
            Collections.sort(keys);
            for (String key : keys) {
                Shortcut shortcut = new Shortcut(key);
                // Each shortcut resolves against the shown theme and the static parent; the last
                // argument is true only for built-in themes.
                shortcut.set(theme, parent, !isUserTheme(theme));
                shortcuts.addElement(shortcut);
            }
        }
        // Re-evaluated after every rebuild, so the action does not stay enabled for a shortcut
        // that is no longer listed.
        updateChangeAction();
    }

    private void updateChangeAction() {
        Shortcut selected = list.getSelectedValue();
        changeAction.setEnabled(selected != null && !selected.isStatic());
    }

    private void changeSelectedShortcut() {
        Shortcut selected = list.getSelectedValue();
        // Checks again, in case the action runs while nothing or a static shortcut is selected.
        if (selected == null || selected.isStatic())
            return;
        ChangeShortcutPane pane = new ChangeShortcutPane(Language.getText("shortcuts.change-shortcut"), theme, selected.getKey());
        // The dialog is anchored on the list; its result is read once it is dismissed.
        pane.showAsDialog(list, Dialog.ModalityType.DOCUMENT_MODAL);
        if (pane.getResult()) {
            // The shortcut re-reads its own value and only a repaint is needed, since the model's
            // entries are unchanged.
            selected.refresh();
            list.repaint();
        }
    }
}
