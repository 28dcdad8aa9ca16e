/*
 * Sends requests to show an object to the module that owns it, and builds the UI entry points that
 * lead to those requests. The first showItem opens a module through ModuleManager and, if the
 * module is Navigable, queues its showItem call on the event dispatch thread. The OmeaObjectId
 * overload picks the module id from the object's pool name. Hyperlink labels and jump-to menu
 * actions all end in one of these two methods. Jump-to actions exist only for sessions with the
 * matching roles, and the selection-based ones start from text selected in a focused editor pane.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import torn.delegate.SelectionDelegate;
import torn.gui.NumericField;
import torn.gui.form.StandardForm;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Class that implements a common way to navigate and select objects. Supports hyperlinks (using fields inside standard form) and
 * creating navigation objects.
 *
 */
public class Navigation {

    /**
     * Private so the class is never instantiated.
     */
    private Navigation() {
    }

    /**
     * Shows specified object (delegate to opened manager).
     *
     * @param name the name of manager that shows the object
     * @param item the item to be shown
     */
    public static void showItem(Session session, String name, final Object item) {
        // The module is opened and activated before the Navigable check, so a module that is not
        // navigable is still shown before the exception is thrown; an unknown name throws
        // NoSuchElementException from ModuleManager.
        final Object module = ModuleManager.openModule(session, name);
        if (!(module instanceof Navigable)) {
            throw new IllegalArgumentException("Module not navigable : " + name);
        }
        // Runs later on the event dispatch thread, after events already queued, so the item is
        // shown only after the current event handling that activated the module has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((Navigable) module).showItem(item);
            }
        });
    }

    public static void showItem(Session session, OmeaObjectId id) {
        // Each pool is tested on its own and the id itself becomes the item; "media" and "objects"
        // both go to OBJECT_MANAGER, and a pool not listed opens nothing.
        final String pool = id.getPool().getId();
        if ("pages".equals(pool)) {
            showItem(session, "PAGE_MANAGER", id);
        }
        if ("tasks".equals(pool)) {
            showItem(session, "TASK_MANAGER", id);
        }
        if ("objects".equals(pool) || "media".equals(pool)) {
            showItem(session, "OBJECT_MANAGER", id);
        }
        if ("roles".equals(pool)) {
            showItem(session, "ROLES_MANAGER", id);
        }
        if ("features".equals(pool)) {
            showItem(session, "FEATURES_MANAGER", id);
        }
        if ("privs".equals(pool)) {
            showItem(session, "PRIVILEGES_MANAGER", id);
        }
    }

    /**
     * Creates a form field label that is hyperlink to manager item pointed to by identifier.
     *
     * @param name the name of the manager
     * @param fieldId the identifier of the field containing item number
     */
    public static void hyperlink(final StandardForm form, final Session session, final String name, final Object fieldId) {
        // The field is read when the label is clicked, not when it is created, so the link follows
        // the field's current value; name must be a module id registered in ModuleManager.
        form.createLabelAsHyperlink(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Object argument = form.getField(fieldId);
                showItem(session, name, argument);
            }
        });
    }

    /**
     * Creates a navigation menu with the jump-to actions allowed by the session's roles.
     *
     * @return an instance of created navigation menu
     */
    public static JMenu createJumpToMenu(Session session) {

        // create an action that jumps to object
        Action jumpToObject = null;
        // Each action stays null when the session lacks the roles for it.
        Action jumpToElement = null;
        Action jumpToDefaultPage = null;
        Action jumpToPage = null;
        Action jumpToTask = null;

        // Designer roles unlock the object, element, page and default-page jumps; the task jump
        // below also accepts "task-manager".
        if (session.hasRoles(false, "designer", "designer-readonly")) {

            // One delegate serves all three selection-pane actions and treats each selected object
            // as an OmeaObjectId, which showItem routes by pool.
            SelectionDelegate jumpToDelegate = new SelectionDelegate() {

                public void objectSelected(Object object) {
                    showItem(session, (OmeaObjectId) object);
                }
            };

            jumpToObject = createJumpToObjectAction(session, jumpToDelegate);

            jumpToElement = createJumpToElementAction(session, jumpToDelegate);

            jumpToPage = createJumpToPageAction(session, jumpToDelegate);

            jumpToDefaultPage = createJumpToDefaultPageAction(session);
        }
        if (session.hasRoles(false, "designer", "designer-readonly", "task-manager")) {
            jumpToTask = createJumpToTaskAction(session);
        }
        // The "-" entry separates the default-page action from the lookup actions.
        return GUICreator.createMenu(Language.getText("navigation.jumpTo"),
                new Object[]{jumpToObject,
                    jumpToPage,
                    jumpToElement,
                    jumpToTask,
                    "-",
                    jumpToDefaultPage});
    }

    private static PreferencedGenericAction createJumpToTaskAction(final Session session) {
        return new PreferencedGenericAction("navigation.jumpToTask", new Property("MenuItemIcon", ResourceManager.getIcon("cool/tasks.png")), null) {

            public void actionPerformed(ActionEvent e) {

                // A number typed in the dialog is turned into a task object id, which routes to
                // TASK_MANAGER; a null result shows nothing.
                Long number = (Long) InputDialog.getUserInput(MainFrame.getFrame(session), Language.getText("navigation.jumpToTask"), createLongInput());
                if (number != null) {
                    showItem(session, PalioMetaData.tasks().getObjectId(number));
                }
            }
        };
    }

    private static PreferencedGenericAction createJumpToDefaultPageAction(final Session session) {
        return new PreferencedGenericAction("navigation.jumpToDefaultPage", new Property("MenuItemIcon", ResourceManager.getIcon("cool/pages.png")), null) {

            public void actionPerformed(ActionEvent e) {
                try {
                    // A session without a default page does nothing; a lookup failure is reported
                    // in an error message instead of escaping the click handler.
                    Long defaultPageId = session.getDefaultPageId();
                    if (defaultPageId != null) {
                        showItem(session, PalioMetaData.pages().getObjectId(defaultPageId));
                    }
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        };
    }

    private static PreferencedGenericAction createJumpToPageAction(final Session session, final SelectionDelegate jumpToDelegate) {
        return new PreferencedGenericAction("navigation.jumpToPage", new Property("MenuItemIcon", ResourceManager.getIcon("cool/page.png")), null) {

            public void actionPerformed(ActionEvent e) {

                // Limits the selection pane to the pages pool and fills in its starting text from
                // the focused editor pane's selection.
                session.palio().objectsSelectionPane().configureAndShow(MainFrame.getFrame(session),
                        Language.getText("navigation.jumpToPage"),
                        jumpToDelegate,
                        getSelectedText(),
                        session.palio().pages);
            }
        };
    }

    private static PreferencedGenericAction createJumpToElementAction(final Session session, final SelectionDelegate jumpToDelegate) {
        return new PreferencedGenericAction("navigation.jumpToElement", new Property("MenuItemIcon", ResourceManager.getIcon("cool/picture.gif")), null) {

            public void actionPerformed(ActionEvent e) {

                // Searches pages, privs and media together; a chosen object then opens in the
                // manager that owns its pool.
                session.palio().objectsSelectionPane().configureAndShow(MainFrame.getFrame(session),
                        Language.getText("navigation.jumpToElement"),
                        jumpToDelegate,
                        getSelectedText(),
                        session.palio().pages, session.palio().privs, session.palio().media);
            }
        };
    }

    private static PreferencedGenericAction createJumpToObjectAction(final Session session, final SelectionDelegate jumpToDelegate) {
        return new PreferencedGenericAction("navigation.jumpToObject", new Property("MenuItemIcon", ResourceManager.getIcon("cool/objects.png")), null) {

            public void actionPerformed(ActionEvent e) {

                session.palio().objectsSelectionPane().configureAndShow(MainFrame.getFrame(session),
                        Language.getText("navigation.jumpToObject"),
                        jumpToDelegate,
                        getSelectedText(),
                        session.palio().objects);
            }
        };
    }

    /**
     * Text is taken only when an editor pane owns the focus; any other focus owner, such as a
     * plain text field, gives null.
     */
    private static String getSelectedText() {
        String selectedText = null;
        Object component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (component instanceof JEditorPane) {
            // only editor panes are taken into account
            selectedText = ((JTextComponent) component).getSelectedText();
        }
        return selectedText;
    }

    /**
     * Creates an input element for string.
     *
     * @return instance of input element for string
     */
    public static InputElement createStringInput() {
        // Wraps a JTextField whose text is returned as the input's value.
        InputElement input = new InputElement() {

            final JTextField field = new JTextField();

            public Object getValue() {
                return field.getText();
            }

            @Override
            public void setValue(Object value) {
                field.setText((String) value);
            }

            public Component getComponent() {
                return field;
            }

            public void focus() {
                field.requestFocusInWindow();
            }
        };
        // Starts the field empty.
        input.setValue(null);
        return input;
    }

    /**
     * Creates an input element for long.
     *
     * @return instance of input element for long
     */
    private static InputElement createLongInput() {
        InputElement numericInput = new InputElement() {

            // Numeric field bound to Long, which is why the task jump can cast the dialog result
            // to Long.
            final NumericField field = new NumericField(Long.class, 1);

            public Object getValue() {
                return field.getValue(false);
            }

            @Override
            public void setValue(Object value) {
                // Any value that is not a Number or null fails the cast.
                field.setValue((Number) value);
            }

            public Component getComponent() {
                return field;
            }

            public void focus() {
                field.requestFocusInWindow();
            }
        };
        // Starts with no number entered.
        numericInput.setValue(null);
        return numericInput;
    }
}
