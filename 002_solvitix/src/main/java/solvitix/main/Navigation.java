/*
 * Lets parts of the UI jump to an item in the module that owns it. Callers either name a module id
 * or pass an OmeaObjectId whose pool picks the module; either way ModuleManager opens the module
 * for the session and queues its showItem on the Swing event thread. hyperlink ties a form label
 * to this path. createJumpToMenu builds actions that prompt for an id or code, resolve it through
 * PalioMetaData or the session's code lookups, and then navigate. The two input factories supply
 * the dialog fields those prompts use.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.gui.form.StandardForm;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;
import torn.util.ResourceManager;

public class Navigation {

    /**
     * Opens specified module and calls 'showItem(item)' method if that
     * module is instance of <code>Navigable</code> interface, otherwise
     * throws <code>IllegalArgumentException</code>.
     *
     * @param context The context performing navigation.
     * @param moduleId The id of the module for navigation.
     * @param item The object to make visible / show.
    **/
    public static void showItem(final Session context, String moduleId, final Object item) {
        // The module is opened, and so shown, before the Navigable check. An unknown id throws
        // NoSuchElementException from ModuleManager, while a non-navigable module throws
        // IllegalArgumentException after it is already displayed.
        final Module module = ModuleManager.openModule(context, moduleId);
        if (!(module instanceof Navigable)) {
            throw new IllegalArgumentException("Module not navigable : "+moduleId);
        }

        // showItem runs later on the event dispatch thread, after events already queued. This
        // method therefore returns before the item is shown, and the caller never sees an
        // exception thrown by showItem.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((Navigable) module).showItem(item);
            }
        });
    }

    /**
     * Opens appropriate module and calls 'showItem(item)' method if that
     * module is instance of <code>Navigable</code> interface.
     *
     * @param context The context performing navigation.
     * @param item The object to make visible / show.
    **/
    public static void showItem(Session context, OmeaObjectId item) {
        // "pages" goes to PAGE_MANAGER, "tasks" to TASK_MANAGER, "objects" and "media" both to
        // OBJECT_MANAGER, and "roles" and "privs" to their managers. The tests are separate ifs,
        // but the names differ, so at most one matches; any other pool does nothing.
        final String pool = item.getPool().getId();
        if (pool.equals("pages")) {
            showItem(context, "PAGE_MANAGER", item);
        }
        if (pool.equals("tasks")) {
            showItem(context, "TASK_MANAGER", item);
        }
        if (pool.equals("objects") || pool.equals("media")) {
            showItem(context, "OBJECT_MANAGER", item);
        }
        if (pool.equals("roles")) {
            showItem(context, "ROLES_MANAGER", item);
        }
        if (pool.equals("privs")) {
            showItem(context, "PRIVILEDGES_MANAGER", item);
        }
    }

    /**
     * Creates part of form as a hyperlink to navigate.
     *
     * @param form The form for which we want to create hyperlink.
     * @param moduleId The id of the module for navigation.
     * @param fieldId The id of the field to use as navigation pointer.
    **/
    public static void hyperlink(final StandardForm form, final Session context,
        final String moduleId, final Object fieldId) {
        form.createLabelAsHyperlink(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field is read when the link is clicked, so navigation follows the form's
                // current value, not the value it had when the link was created.
                Object value = form.getField(fieldId);
                Navigation.showItem(context, moduleId, value);
            }
        });
    }

    /**
     * Creates 'Jump To' menu with all navigation options.
    **/
    public static JMenu createJumpToMenu(final Session context) {

        Action jumpToObject = new ExtendedAction(
            Language.getText("navigation.jumpToObject"),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/objects.png")),
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK))) {

            public void actionPerformed(ActionEvent e) {
                // Input is first tried as a numeric id. For example, "42" parses and is looked up
                // in the objects metadata, while "abc" throws NumberFormatException and is
                // resolved as a code instead, navigating only when a match is found. Null or empty
                // input does nothing.
                String string = (String) InputDialog.getUserInput(
                    MainFrame.getFrame(context),
                    Language.getText("navigation.jumpToObject"), createStringInput());

                if (string != null && string.length() != 0) {
                    try {
                        Long objectId = Long.valueOf(Long.parseLong(string));
                        OmeaObjectId item = PalioMetaData.objects().getObjectId(objectId);
                        showItem(context, item);
                    }
                    catch (NumberFormatException ex) {
                        OmeaObjectId item =
                            (OmeaObjectId) context.palio().codeToObject().getObjectForValue(string);
                        if (item != null) {
                            showItem(context, item);
                        }
                    }
                }
            }
        };

        Action jumpToMedia = new ExtendedAction(
            Language.getText("navigation.jumpToMedia"),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/picture.gif")),
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK))) {

            public void actionPerformed(final ActionEvent e) {
                // The cast relies on createLongInput's field being built for Long.class. A null
                // result skips navigation.
                Long objectId = (Long) InputDialog.getUserInput(
                    MainFrame.getFrame(context),
                    Language.getText("navigation.jumpToMedia"), createLongInput());

                if (objectId != null) {
                    OmeaObjectId item = PalioMetaData.media().getObjectId(objectId);
                    showItem(context, item);
                }
            }
        };

        Action jumpToPage = new ExtendedAction(
            Language.getText("navigation.jumpToPage"),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/page.png")),
            new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK))) {

            public void actionPerformed(final ActionEvent e) {
                // Uses the same two-step lookup as the object action: digits resolve against pages
                // metadata, anything else goes through codeToPage.
                String string = (String) InputDialog.getUserInput(
                    MainFrame.getFrame(context),
                    Language.getText("navigation.jumpToPage"), createStringInput());

                if (string != null && string.length() != 0) {
                    try {
                        Long pageId = Long.valueOf(Long.parseLong(string));
                        OmeaObjectId item = PalioMetaData.pages().getObjectId(pageId);
                        showItem(context, item);
                    }
                    catch (NumberFormatException ex) {
                        OmeaObjectId item =
                            (OmeaObjectId) context.palio().codeToPage().getObjectForValue(string);
                        if (item != null) {
                            showItem(context, item);
                        }
                    }
                }
            }
        };

        // This action is built without an accelerator key, unlike the object, media and page
        // actions.
        Action jumpToTask = new ExtendedAction(
            Language.getText("navigation.jumpToTask"),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/tasks.png"))) {

            public void actionPerformed(final ActionEvent e) {
                Long objectId = (Long) InputDialog.getUserInput(
                    MainFrame.getFrame(context),
                    Language.getText("navigation.jumpToTask"), createLongInput());

                if (objectId != null) {
                    OmeaObjectId item = PalioMetaData.tasks().getObjectId(objectId);
                    showItem(context, item);
                }
            }
        };

        Action jumpToDefaultPage = new ExtendedAction(
            Language.getText("navigation.jumpToDefaultPage"),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/pages.png"))) {

            public void actionPerformed(final ActionEvent e) {
                // An OmeaException from getDefaultPageId is shown through Messages rather than
                // propagated out of the action. A null id, meaning no default page, does nothing.
                try {
                    Long pageId = context.getDefaultPageId();
                    if (pageId != null) {
                        OmeaObjectId item = PalioMetaData.pages().getObjectId(pageId);
                        showItem(context, item);
                    }
                }
                catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        };

        // The menu holds the four lookup actions, then the "-" entry, then the default-page
        // action.
        return GUIUtils.createMenu(Language.getText("navigation.jumpTo"), new Object[] {
            jumpToObject, jumpToMedia, jumpToPage, jumpToTask, "-", jumpToDefaultPage
        });
    }

    //------------------------------------------------------------------------

    public static InputElement createStringInput() {
        final class StringInput extends InputElement {
            final JTextField field = new JTextField();
            public Object getValue() {
                return field.getText();
            }
            public void setValue(Object value) {
                field.setText((String) value);
            }
            public Component getComponent() {
                return field;
            }
            public void focus() {
                field.requestFocus();
            }
        }

        // setValue(null) leaves the text field empty, since JTextField.setText treats null as
        // empty text. getValue then returns "" rather than null, which is why the string actions
        // check length as well as null.
        StringInput nsi = new StringInput();
        nsi.setValue(null);
        return nsi;
    }

    private static InputElement createLongInput() {

        final class NumberInput extends InputElement {
            final NumericField field = new NumericField(Long.class, 1);

            public Object getValue() {
                return field.getValue(false);
            }
            public void setValue(Object value) {
                field.setValue((Number) value);
            }
            public Component getComponent() {
                return field;
            }
            public void focus() {
                field.requestFocus();
            }
        }

        // The field starts with no value. Its getValue(false) result is what the media and task
        // actions cast to Long.
        NumberInput nsi = new NumberInput();
        nsi.setValue(null);
        return nsi;
    }

}
