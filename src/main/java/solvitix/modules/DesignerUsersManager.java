/*
 * Builds a user-administration screen with a table of designer users on the left and, on the
 * right, a details editor, a role selector and a type selector, all driven by the table's
 * selection. The constructor must create the user selector first, because the role selector and
 * the details editor are both built against it. Creating a user and changing a password each open
 * a modal form frame through a WindowPopupProxy. The create frame fills in a login from the names
 * as they are typed, and both frames share the password-pair fields and their match check from
 * insertPasswordParts.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JViewport;

import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.palio.DesignerUsers;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.omea.utils.JavaUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/** Module
 * which allows to manage users.
 *
 * @see DesignerUsers
 *
 */
public class DesignerUsersManager extends Module {

    /**
     * Table of designer users; every other component here follows its current selection.
     */
    private final Selector<OmeaObjectId> userSelector;
    private final Selector roleSelector;
    private final Editor userEditor;
    /**
     * Details form shown by userEditor. PasswordChangeFrame reads the login of the user being
     * edited from it, so it must be assigned in createViewForm before any password change.
     */
    private StandardForm viewForm;

    public DesignerUsersManager(Session project) {
        super(project, "DS_USERS_MANAGER", Language.getText("users.module-title"));
        // Order matters: roleSelector and createViewForm both take userSelector, so it has to
        // exist first.
        this.userSelector = this.createUserSelector();
        this.roleSelector = project.palio().designerRoles.createSelectionPane(this.userSelector);
        this.userEditor = this.createViewForm();
    }

    public Container createContentPane() {
        JPanel pane = GUIUtils.createVerticalPanel();
        // Binds the editor to the table selection each time the pane is built. The left side of
        // the split holds the table, and the right side stacks the editor, roles and types.
        Editors.connectSelectorToEditor(this.userEditor, this.userSelector);
        pane.add(this.userEditor.getPane());
        pane.add(this.roleSelector.getPane());
        pane.add(this.session.palio().types.createSelectorForDesignerUsers(this.userSelector).getPane());
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, userSelector.getPane(), pane);
    }

    public void requestFocusInWindow() {
        this.userSelector.getControl().requestFocusInWindow();
    }

    ///////////////////////////////////////////////////////
    // usermanager
    ///////////////////////////////////////////////////////
    private Selector<OmeaObjectId> createUserSelector() {
        DesignerUsers designerUsers = this.session.palio().designerUsers;
        OmeaTypeColumnModel content = new OmeaTypeColumnModel(designerUsers);
        // Columns shown in the table, each mapping a localized header to a DesignerUsers attribute
        // with its value class.
        content.addAttribute(Language.getText("users.login"), "login", String.class);
        content.addAttribute(Language.getText("users.first-name"), "firstName", String.class);
        content.addAttribute(Language.getText("users.last-name"), "lastName", String.class);
        content.addAttribute(CommonsLanguage.getText("generics.creation-date"), "createDate", Date.class);
        content.addAttribute(Language.getText("users.locked"), "locked", Boolean.class);
        // Lists all users and passes the login attribute. When a new row is requested it calls
        // createItem by name through MethodInvocation, so renaming createItem breaks creation.
        return GenericComponents.createGenericTableSelectionPane(session, this.session.palio(),
            Language.getText("users.module-title"),
            designerUsers.all(),
            content,
            designerUsers.attribute("login"),
            new MethodInvocation(this, "createItem"),
            false, null
        );

    }

    private Editor createViewForm() {
        this.viewForm = new StandardForm();
        this.viewForm.addStringField("login", Language.getText("users.login"), 32);
        this.viewForm.addStringField("firstName", Language.getText("users.first-name"));
        this.viewForm.addStringField("lastName", Language.getText("users.last-name"));
        this.viewForm.addYesNoField("locked", Language.getText("users.locked"));
        this.viewForm.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3, 1024);

        // The change-password action is enabled only while a user is selected, so changePassword
        // runs with a user loaded in viewForm.
        ActionBuilder.enableWhenItemSelected(this.userSelector, this.action_changePassword);
        // Entity editor tied to the shared local context and the selection, with the
        // change-password action as its one extra action.
        return Editors.createDefaultEntityEditor(this.session.palio().sharedLocalContext(),
            this.userSelector,
            Editors.createFormEditorModule(Language.getText("users.details"), this.session.palio().sharedLocalContext(), this.viewForm),
            new Action[] {
                this.action_changePassword
            }
        );
    }

    /**
     * Set with the other instance field initializers before the constructor body runs, so it
     * already exists when createViewForm uses it. It invokes changePassword by name.
     */
    private final Action action_changePassword =
        new GenericAction(
            Language.getText("users.change-password"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/key.png")),
            new MethodInvocation(this, "changePassword")
        );

    /**
     * Adds the new-password and repeat fields to the given form. It also adds a validator on the
     * password field that reads both values from that same form and rejects them when
     * JavaUtils.comparePasswords reports a mismatch. Both frames use it, so the check is identical
     * for creation and change.
     */
    private static void insertPasswordParts(final StandardForm form) {
        form.addStringField("password", CommonsLanguage.getText("password.new"), 1);
        form.addStringField("password_repeat", CommonsLanguage.getText("password.repetition"), 1);

        form.addFieldValidator("password", new FieldValidator() {
            public void validate(FormField field)
                throws FieldValidationException {

                String first = (String) form.getField("password");
                String second = (String) form.getField("password_repeat");
                if (!JavaUtils.comparePasswords(first, second)) {
                    throw new FieldValidationException(
                        CommonsLanguage.getText("password.wrong-repetition"));
                }
            }
        });

    }


    /**
     * Supplies the password frame. userEditor is read only inside createObject, so it is already
     * built when the proxy asks for a frame.
     */
    private final WindowPopupProxy passwordChangeFrameProxy =
        WindowPopupManager.reuseOneWindow(new Factory() {
            public Object createObject() {
                return new PasswordChangeFrame(userEditor.getPane());
            }
        });

    /**
     * Invoked reflectively by action_changePassword through its name.
     */
    public void changePassword() {
        passwordChangeFrameProxy.popupWindow();
    }

    /** Lokální proměnný podformulář, která obsahuje heslo.
     * Obsahuje i volidační metodu, která kontroluje shodnost
     * dvojice hesel.
     */
    private class PasswordChangeFrame extends StandardFormFrame {
        public PasswordChangeFrame(Component parent) {
            super(Language.getText("users.change-password-for-user"), 75);
            this.setModal(true);
            this.setParentFrameFromComponent(parent);
            this.setupFrame();
            // Packed before centering so centerOn works with the final size. If the parent sits in
            // a scroll pane's JViewport, the viewport is used instead, so the frame centers on the
            // visible area.
            this.pack();
            if (parent.getParent() instanceof JViewport)
                parent = parent.getParent();
            GUIUtils.centerOn(this, parent);
        }

        protected Form createForm() {
            StandardForm form = new StandardForm();
            DesignerUsersManager.insertPasswordParts(form);
            return form;
        }

        protected boolean performAction() {
            try {
                // Login of the user currently loaded in the details editor, not a field of this
                // frame.
                String login = (String) viewForm.getField("login");
                String password = (String) this.getForm().getField("password");
                // When comparePasswords equates the entered password with null, the user must
                // confirm. Declining returns false and nothing is changed.
                if (JavaUtils.comparePasswords(password, null))
                    if (!Messages.confirm(this.getForm().getPane(),
                        Language.getText("users.no-password-confirm"))) {
                        return false;
                    }
                // Null is passed as the second argument. On OmeaException the error is shown and
                // false is returned.
                session.changeUserPassword(login, null, password);
                return true;
            } catch (OmeaException ex) {
                Messages.showErrorMessage(ex);
                return false;
            }
        }
    }



    /**
     * Same pattern as the password frame, but anchored on the user table.
     */
    private final WindowPopupProxy createUserFrameProxy =
        WindowPopupManager.reuseOneWindow(new Factory() {
            public Object createObject() {
                return new CreateUserFrame(userSelector.getPane());
            }
        });

    /**
     * Called by name from the table's creation hook. It only opens the frame and returns null;
     * CreateUserFrame.performAction selects the new user instead.
     */
    public Object createItem() {
        this.createUserFrameProxy.popupWindow();
        return null;
    }

    private class CreateUserFrame extends StandardFormFrame {
        /**
         * Set up exactly like PasswordChangeFrame: modal, packed, then centered on the table or
         * its viewport.
         */
        public CreateUserFrame(Component parent) {
            super(Language.getText("users.creation"), 75);
            this.setModal(true);
            this.setParentFrameFromComponent(parent);
            this.setupFrame();
            this.pack();
            if (parent.getParent() instanceof JViewport)
                parent = parent.getParent();
            GUIUtils.centerOn(this, parent);
        }

        protected Form createForm() {
            final StandardForm form = new StandardForm();
            form.addStringField("firstName", Language.getText("users.first-name"));
            form.addStringField("lastName", Language.getText("users.last-name"));
            form.addStringField("login", Language.getText("users.login"));

            form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 3);

            // Login auto-completion: typing in the first or last name rewrites the login, e.g.
            // first name "Ann" and last name "Lee" give "alee".
            form.addFormListener(new FormAdapter() {

                // Starts false. An ALL_FIELDS event turns it on, and a user edit of the login
                // turns it off until the next such event.
                private boolean autoCompletion;

                private boolean isFilled(String fieldId) {
                    Object v = form.getField(fieldId);
                    // Non-String values and empty strings count as not filled, which keeps
                    // charAt(0) below from failing.
                    return v instanceof String && ((CharSequence)v).length()>0;
                }

                public void dataChanged(FormEvent e) {
                    final Object changedField = e.getFieldId();
                    if (FormEvent.ALL_FIELDS.equals(changedField)) {
                        autoCompletion = true;
                        return;
                    }

                    /** Ignore changes not made by the user.
                     */
                    if (!e.isUserAction())
                        return;

                    /** Turn off auto-completion if user altered entire login manually.
                     */
                    if ("login".equals(changedField))
                        autoCompletion = false;

                    /** If auto-completition turned off, do nothing.
                     */
                    if (!autoCompletion)
                        return;

                    /** If edited field is not "User Name" or "User Last name", do nothing.
                     */
                    if (!"firstName".equals(changedField) && !"lastName".equals(changedField))
                        return;

                    /** Concatenate first letter of first name and user last name.
                     */
                    StringBuilder buffer = new StringBuilder(16);
                    // Either part may be missing: only "Lee" gives "lee", only "Ann" gives "a",
                    // and neither gives an empty login.
                    if (this.isFilled("firstName"))
                        buffer.append(Character.toLowerCase(((CharSequence)form.getField("firstName")).charAt(0)));
                    if (this.isFilled("lastName"))
                        buffer.append(((String)form.getField("lastName")).toLowerCase());
                    form.setField("login", buffer.toString());
                }
            });
            // The three notNull validators make the names and login mandatory. The password may
            // stay empty, subject to the confirmation in performAction.
            DesignerUsersManager.insertPasswordParts(form);
            form.addFieldValidator("login", FieldValidators.notNull());
            form.addFieldValidator("firstName", FieldValidators.notNull());
            form.addFieldValidator("lastName", FieldValidators.notNull());
            return form;
        }

        protected boolean performAction() {
            try {
                Form form = this.getForm();
                String login = (String) form.getField("login");
                String firstName = (String) form.getField("firstName");
                String lastName = (String) form.getField("lastName");
                String password = (String) form.getField("password");
                String description = (String) form.getField("description");
                // Same empty-password confirmation as the password change.
                if (JavaUtils.comparePasswords(password, null))
                    if (!Messages.confirm(form.getPane(),
                        Language.getText("users.no-password-confirm"))) {
                        return false;
                    }
                // Creates the user and selects it in the table by its object id, so the details
                // editor shows the new record. An OmeaException is shown and reported as failure
                // with false.
                Long id = session.createDesignerUser(login, firstName, lastName,
                    password, description);
                userSelector.setSelectedItem(PalioMetaData.designerUsers().getObjectId(id));
                return true;
            } catch (OmeaException ex) {
                Messages.showErrorMessage(ex);
                return false;
            }
        }
    }
}
