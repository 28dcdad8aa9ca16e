/*
 * Builds the task manager module: a master list of task groups above a detail list of the chosen
 * group's tasks, beside a form editor for the chosen task. Choosing a group refilters the shared
 * visibleTasks set, and choosing a task from outside the group list selects its group in turn. The
 * group and task form factories call createGroupForm and createTaskForm by name through
 * MethodInvocation, so renaming those methods breaks the factories. Editing needs the designer or
 * task-manager role; everyone else gets read-only selectors and forms.
 */
package solvitix.modules.tasks;

import java.awt.Container;

import javax.swing.JSplitPane;

import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.editors.Editors;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.FormSetup;
import palio.application.util.Messages;
import palio.application.util.Navigable;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.Selector;

/** Manager of tasks: the task groups, the tasks of the chosen group, and the chosen task's form. */
public class TasksManager extends Module implements Navigable {

    private final Selector groupSelector;
    private final QuerySetModel visibleTasks;
    private final CascadeSelector taskSelector;

    public TasksManager(Session session) {
        super(session, "TASK_MANAGER", Language.getText("tasks.module-title"));
        // The group list shows every task group, builds new groups with createGroupForm, and
        // follows the same role check as the task list.
        this.groupSelector = GenericComponents.createPalioTableSelectionPane(session.palio(),
            Language.getText("tasks.groups"), session.palio().taskGroups.all(),
            Dynamic.factory(new MethodInvocation(this, "createGroupForm")),
            null, null, null, isReadOnly(), null);
        // Starts empty. adjustDetailSelector later sets its filter to the chosen group, so no task
        // shows until a group is picked.
        this.visibleTasks = session.palio().createEmptySet(PalioMetaData.tasks());
        // This must come after the two assignments above, since createTaskSelector reads both
        // groupSelector and visibleTasks.
        this.taskSelector = createTaskSelector();
    }

    public Container createContentPane() {
        // The editor's form is built with createUsage false, so there the group is a visible
        // choice field and a task can be moved to another group.
        Editor editor = Editors.createDefaultEntityEditor(
            session.palio().sharedLocalContext(),
            taskSelector,
            Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                session.palio().sharedLocalContext(), createTaskForm(false)));
        Editors.connectSelectorToEditor(editor, taskSelector);
        return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, taskSelector.getPane(), editor.getPane());
    }

    public void requestFocusInWindow() {
        // Focus goes to the task list, which is the detail half of the cascade, not to the group
        // list.
        taskSelector.getDetailtSelector().getControl().requestFocusInWindow();
    }

    private CascadeSelector createTaskSelector() {
        // This path from a task to its "group" reference is used both ways: to find a task's
        // group, and to filter tasks by group.
        final Reference taskToGroup = OmeaFunctions.path(PalioMetaData.tasks(), "group");
        // A new task goes into the chosen group.
        FormSetup formSetup = new FormSetup() {
            public void setupForm(Form form) {
                form.setField("group", groupSelector.getSelectedItem());
            }
        };
        // New tasks come from createTaskForm(true), which has a hidden group field that formSetup
        // fills before the form is shown.
        Selector tasks = GenericComponents.createPalioTableSelectionPane(session.palio(),
            Language.getText("tasks.module-title"), visibleTasks,
            Dynamic.factory(new MethodInvocation(this, "createTaskForm"), new Object[]{Boolean.TRUE}),
            formSetup, groupSelector, null, isReadOnly(), null);
        return GenericComponents.createVerticallySplitCascadeSelector(groupSelector, tasks,
            new CascadeSelector.CascadeHandler() {
                // Keeps the group list in step with a chosen task by selecting that task's group.
                // A lookup failure is shown as an error and is not thrown.
                public void adjustMasterSelector(CascadeSelector selector, Object task) {
                    // Any other item, such as null, leaves the group selection unchanged.
                    if (task instanceof OmeaObjectId) {
                        try {
                            selector.getMasterSelector().setSelectedItem(
                                taskToGroup.getResult(session.palio().context(), (OmeaObjectId) task));
                        } catch (OmeaException ex) {
                            Messages.showErrorMessage(ex);
                        }
                    }
                }

                public void adjustDetailSelector(CascadeSelector selector, Object group) {
                    // Example: choosing group G sets the filter to the tasks whose group reference
                    // is G. Choosing nothing, or anything that is not an id, empties the list.
                    if (group instanceof OmeaObjectId)
                        visibleTasks.setFilter(Queries.refAccess(taskToGroup, (OmeaObjectId) group));
                    else
                        visibleTasks.setEmptyFilter();
                }
            });
    }

    /** A created task takes the chosen group in a hidden field; an edited one may move to another. */
    public Form createTaskForm(boolean createUsage) {
        StandardForm form = new StandardForm(new FlowFormLayout());
        form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        form.nextLine();
        form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 4, 1000);
        form.nextLine();
        if (createUsage)
            form.addInvisibleField("group");
        else {
            Shared.addChoiceField(session.palio(), form, "group", Language.getText("tasks.group"), "tasks-groups", true);
            form.nextLine();
        }
        Shared.addChoiceField(session.palio(), form, "object", Language.getText("tasks.object"), "objects", true);
        form.nextLine();
        form.addYesNoField("active", Language.getText("tasks.active"));
        form.nextLine();
        form.addSimpleDateField("startDate", Language.getText("tasks.startDate"), DataFormats.shortTimestampFormat, 0);
        // The name is required and may have at most 100 characters. No other field gets a
        // validator here.
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addBevelSeparator();
        // Users without the roles see the same form, but cannot change it.
        form.setEditable(!isReadOnly());
        return form;
    }

    /**
     * A group has only a name, with the same required and 100-character rules as a task's name.
     */
    public Form createGroupForm() {
        StandardForm form = new StandardForm();
        form.addStringField("name", CommonsLanguage.getText("generics.name"));
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addBevelSeparator();
        return form;
    }

    public void showItem(Object item) {
        // Anything that is not an object id is ignored. Selecting a task through the cascade also
        // selects its group, through adjustMasterSelector.
        if (item instanceof OmeaObjectId)
            taskSelector.setSelectedItem(item);
    }

    /** Read-only unless the user has the "designer" or the "task-manager" role. */
    private boolean isReadOnly() {
        return !session.hasRoles(false, "designer", "task-manager");
    }
}
