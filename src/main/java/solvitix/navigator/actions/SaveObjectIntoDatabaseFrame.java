/*
 * Builds a commit form that lists objects with uncommitted changes, lets the user tick which ones
 * to include, and on confirmation creates one revision from the ticked set with the typed comment.
 * The constructor asks the session for dirty rows twice, once with the all-users flag on and once
 * with it off. It records deleted objects and walks their former ancestors through the archive,
 * then shows the rows as either a table or a tree. Both views read visibleModifications and write
 * ticks into the shared selectedObjects set. Each view is built on first use and cached. Every
 * selection change ends in revalidateForm, which refreshes the count label and lets the base pane
 * check validateFields again.
 */
package solvitix.navigator.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import solvitix.gui.OkCancelFormsPane;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.RecursiveAccessedSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.GenericTreeCheckBoxRenderer;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * A form pane whose OK step commits selectedObjects. Construction does the session queries, so it
 * can throw OmeaException before any widget exists.
 */
public class SaveObjectIntoDatabaseFrame extends OkCancelFormsPane
{
    private final PalioEnvironment env;
    private final Session session;

    /**
     * Filled by the query with the all-users flag off. Rows from the four excluded pools never
     * enter this set.
     */
    private final StaticSetModel<OmeaObjectId> myModifications = new StaticSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

    /**
     * Filled by the query with the all-users flag on. The constructor pre-ticks its selectedItem
     * argument only when it is in this set.
     */
    private final StaticSetModel<OmeaObjectId> allModifications = new StaticSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

    /**
     * Either set above, chosen by the showModifiedByAll checkbox. The table, the tree, the
     * checkbox visibility and includeAll all read this model. Switching only redirects it, so
     * neither view is rebuilt.
     */
    private final RedirectedSetModel<OmeaObjectId> visibleModifications;

    private final ObjectFunctionModel<OmeaObjectId,?> nameElement;

    /**
     * Parent lookup that gives the tree its shape and tells the ancestor set which objects to pull
     * in above each modification.
     */
    private final ObjectFunctionModel<OmeaObjectId,OmeaObjectId> parentElement;

    /**
     * Created in getTree: the visible modifications plus their ancestors, which appear as rows
     * without a checkbox.
     */
    private CompoundSetModel<OmeaObjectId> visibleModificationsWithAncestors;

    private final StaticFunction<OmeaObjectId, OmeaObjectId> getParentFunction;

    private SetBasedTreeModel treeModel;

    /**
     * The ids that executeAction commits. It can hold ids that are not currently visible, because
     * switching the set does not clear it and includeAll only adds.
     */
    private final Set<OmeaObjectId> selectedObjects = new HashSet<OmeaObjectId>();

    /**
     * Maps each dirty id to the second column of its query row, which the table's last column
     * displays. A later query row for the same id overwrites the earlier value.
     */
    private final Map<OmeaObjectId, Object> mapPearson = new HashMap<OmeaObjectId, Object>();

    /**
     * Full query rows of objects whose status column is "D". Index 5 of each row holds the former
     * parent.
     */
    private final Map<OmeaObjectId, Object[]> deletedObjects = new HashMap<OmeaObjectId, Object[]>();

    /**
     * Archive states of the former ancestors of deleted objects. Index 4 of each state holds that
     * ancestor's own parent.
     */
    private final Map<OmeaObjectId, Object[]> deletedParents = new HashMap<OmeaObjectId, Object[]>();

    /**
     * Replaced in the constructor by the key set of deletedObjects. A key set is a live view, so
     * later puts show up in these membership tests.
     */
    private Set<OmeaObjectId> deletedObjectsId = new HashSet<OmeaObjectId>();

    private Set<OmeaObjectId> deletedParentsId = new HashSet<OmeaObjectId>();

    /**
     * Built once on first request and shared by the table title, the view column and the tree, so
     * all three present deleted objects the same way.
     */
    private AbstractPresentation<OmeaObjectId> globalPresentationForListWithDeletedObjects = null;
    private TableCellRenderer withDeletedGlobalTableRenderer = null;

    private JTree tree;

    private final JPanel selectorContainer;

    private final JCheckBox showModifiedByAll;

    private final JTextArea commentArea;

    private final JToggleButton showTableView;

    private final JToggleButton showTreeView;

    private final JButton includeAllButton;

    private final JButton excludeAllButton;

    /**
     * Shows how many objects are ticked. Only revalidateForm updates it.
     */
    private final JLabel statusLabel = hintLabel("", true);

    /**
     * Set by the popup handler to the node that was right-clicked, and read by
     * includeModifiedChildren and excludeModifiedChildren. The constructor parameter of the same
     * name is not stored here.
     */
    private OmeaObjectId selectedItem;

    public SaveObjectIntoDatabaseFrame(PalioEnvironment env, OmeaObjectId selectedItem) throws OmeaException
    {
        super(Language.getText("versioning.commit-objects-choose-object"));

        this.env = env;
        this.session = env.getSession();

        // All-users rows load first, so rows from the second query overwrite any shared entries in
        // mapPearson and deletedObjects.
        fillObjectsFromQuery(true, allModifications);
        fillObjectsFromQuery(false, myModifications);

        this.visibleModifications = new RedirectedSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

        // Rebinding to the live key sets here lets the anonymous space and function below follow
        // the maps from now on.
        deletedObjectsId = deletedObjects.keySet();
        deletedParentsId = deletedParents.keySet();

        // The getParentFunction space accepts only ids recorded as deleted objects or deleted
        // ancestors, so that function covers exactly those ids.
        ObjectSpace<OmeaObjectId> getParentSpace = new ObjectSpace<OmeaObjectId>()
        {
            public Class commonClass()
            {
                return null;
            }

            public boolean isValid(Object object)
            {
                return deletedObjectsId.contains((OmeaObjectId) object) || deletedParentsId.contains((OmeaObjectId) object);
            }
        };

        // parent of a deleted object is at index 5 of its row, parent of a deleted ancestor at index 4 of its archive state
        getParentFunction = new StaticFunction<OmeaObjectId, OmeaObjectId>(getParentSpace)
        {
            public OmeaObjectId getResult(OmeaObjectId object)
            {
                // A deleted object answers from column 5 of its dirty row and a deleted ancestor
                // from column 4 of its archive state. Any other id gives null.
                return deletedObjectsId.contains(object) ? (OmeaObjectId) deletedObjects.get(object)[5] :
                        deletedParentsId.contains(object) ? (OmeaObjectId) deletedParents.get(object)[4] : null;
            }
        };

        // Chains the deleted-object parent lookup with the per-pool "type" references and the
        // types pool's "parent" reference, ending in a fixed null. The tree uses this chain to
        // place each object under its type or recorded parent.
        parentElement = Functions.compound(new ObjectFunctionModel[] { getParentFunction, env.pages.reference("type"), env.objects.reference("type"), env.privs.reference("type"), env.media.reference("type"), env.types.reference("parent"), getParentFunction, Functions.fixedNull() });
        // The per-pool code or name attributes, plus the globals key, are handed to the tree model
        // together with the ascending comparator.
        nameElement = Functions.compound(new ObjectFunctionModel[] { env.pages.attribute("code"), env.objects.attribute("code"), env.privs.attribute("code"), env.media.attribute("code"), env.globals.key(String.class), env.tasks.attribute("name"), env.roles.attribute("name"), env.mimeTypes.attribute("name"), env.types.attribute("name") });

        if (allModifications.contains(selectedItem)) selectedObjects.add(selectedItem);

        this.showModifiedByAll = new JCheckBox(Language.getText("versioning.commit-objects-modified-by-all"));
        showModifiedByAll.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                switchVisibleModifications();
            }
        });

        // Called once here so visibleModifications points at myModifications before any view is
        // built, because the checkbox starts unticked.
        switchVisibleModifications();

        this.selectorContainer = new JPanel(new BorderLayout());

        // Both toggle buttons invoke toggleButton by name through MethodInvocation, so renaming or
        // changing the signature of that public method would disconnect them.
        final MethodInvocation toggleButtonInvocation = new MethodInvocation(this, "toggleButton", new Class[] { ActionEvent.class });

        this.showTableView = CommonUIManager.createToggleToolBarButton(new GenericAction(new Property("ShortDescription",
                                                                                                     Language.getText("versioning.show-as-table")),
                                                                                        new Property("SmallIcon",
                                                                                                     ResourceManager.getIcon("cool/table.gif")),
                                                                                        toggleButtonInvocation));
        this.showTreeView = CommonUIManager.createToggleToolBarButton(new GenericAction(new Property("ShortDescription",
                                                                                                    Language.getText("objects.find-frame.tree")),
                                                                                       new Property("SmallIcon",
                                                                                                    ResourceManager.getIcon("cool/tree.gif")),
                                                                                       toggleButtonInvocation));

        // Opens in table view. Only the table selector is created now; the tree is built on the
        // first switch.
        setView(true);

        // includeAll and excludeAll are also reached by name, so they must stay public and keep
        // these names.
        this.includeAllButton = new JButton(new GenericAction(Language.getText("versioning.include-all"), new MethodInvocation(this, "includeAll")));
        this.excludeAllButton = new JButton(new GenericAction(Language.getText("versioning.exclude-all"), new MethodInvocation(this, "excludeAll")));

        this.commentArea = new JTextArea();
        // Editing the comment revalidates the form, because an empty comment makes validateFields
        // fail.
        revalidateOnChange(commentArea);
    }

    /**
     * Walks upward from the former parent of a deleted object, storing each ancestor's archive
     * state as of now and following index 4 of that state. It stops at null, at any id in the
     * types pool, or at an id already recorded. Example: deleted page P has parent X; X is not a
     * type, so X's state is stored, and if its index 4 is type T the walk stops at T with only X
     * added.
     */
    public void makeDeletedObjectsParents(OmeaObjectId idWithoutParent) throws OmeaException
    {
        OmeaObjectId parentId = idWithoutParent;

        while(parentId != null)
        {
            if (session.palio().types.all().contains(parentId)) break; // ok we just don't touch types...

            if(deletedParentsId.contains(parentId)) break;

            deletedParents.put(parentId, session.versioningGetArchiveState(parentId, new Date()));

            parentId = (OmeaObjectId) session.versioningGetArchiveState(parentId, new Date())[4];
        }
    }

    /**
     * Repoints the shared visible set. The current selection is kept, even for objects that become
     * hidden.
     */
    public void switchVisibleModifications()
    {
        visibleModifications.setModel(showModifiedByAll.isSelected() ? allModifications : myModifications);
    }

    /**
     * Whichever button fired, the table is shown exactly when the source is the table button and
     * it is now selected, or the source is the tree button and it is now deselected. Example: the
     * tree button becomes selected, false == true gives false, so the tree is shown.
     */
    public void toggleButton(ActionEvent e)
    {
        if(ignoreToggleButtonsEvents) return;

        setView(((e.getSource()==showTableView) == ((AbstractButton)e.getSource()).isSelected()));
    }

    /**
     * Updates the count label first, so the base pane revalidates with the label already current.
     */
    public void revalidateForm()
    {
        statusLabel.setText(Language.getText("versioning.number-of-selected-objects") + Integer.toString(selectedObjects.size()));

        super.revalidateForm();
    }

    /**
     * Raised while setView changes the buttons programmatically, so any event those changes
     * trigger is ignored by toggleButton instead of calling setView again.
     */
    private boolean ignoreToggleButtonsEvents = false;

    private void setView(boolean tableView)
    {
        // The finally block lowers the flag even if setSelected throws, otherwise later user
        // clicks would be ignored.
        ignoreToggleButtonsEvents = true;
        try
        {
            showTableView.setSelected(tableView);
            showTreeView.setSelected(!tableView);
        }
        finally
        {
            ignoreToggleButtonsEvents = false;
        }

        selectorContainer.removeAll();
        // getTable and getTree return cached selectors after the first call, so switching back and
        // forth reuses the same panes and their state.
        selectorContainer.add(tableView ? getTable().getPane() : getTree().getPane(), BorderLayout.CENTER);

        // Children were swapped after layout, so validate and repaint are needed for the new pane
        // to appear.
        selectorContainer.validate();
        selectorContainer.repaint();
    }

    protected JComponent createButtonPane()
    {
        final JPanel panel = new JPanel();

        panel.add(includeAllButton);
        panel.add(excludeAllButton);
        // The base pane's own buttons are nested after include and exclude in the same row.
        panel.add(super.createButtonPane());

        return Swing.borderHorizontal(2, null, null, panel);
    }

    public DefaultFormBuilder defineLayout()
    {
        // Five columns: label, gap, growing field, gap, trailing. Components appended with span 5
        // stretch across all of them.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, 100dlu:grow, 8dlu, p", ""));

        builder.append(showModifiedByAll);
        builder.nextLine();

        JPanel modelPanel=new JPanel(new GridLayout(1,2));
        modelPanel.add(showTableView);
        modelPanel.add(showTreeView);

        builder.append(modelPanel);
        builder.nextLine();
        // The row that follows grows, so extra window height goes to the selector pane.
        builder.appendRow("fill:default:grow");
        builder.append(selectorContainer, 5);
        builder.nextLine();
        builder.append(statusLabel, 5);
        builder.nextLine();
        builder.appendRow("fill:default:n");
        builder.append(new JLabel(Language.getText("versioning.commit-objects-comment")));
        builder.nextLine();
        builder.appendRow("fill:default:n");
        builder.append(createScrollPane(commentArea, 600, 40), 5);

        return builder;
    }

    /**
     * Sends the comment and every ticked id, including hidden ones, as one revision. On
     * OmeaException it shows the error and returns false instead of true.
     */
    public boolean executeAction()
    {
        try
        {
            session.versioningCreateRevision(commentArea.getText(), selectedObjects);
            return true;
        }
        catch (OmeaException e)
        {
            Messages.showErrorMessage(e);
            return false;
        }
    }

    /**
     * Returns null when the form can be accepted, that is, at least one object is ticked and the
     * comment is not empty. Otherwise it returns Boolean.FALSE; an empty comment with three ticks
     * still fails.
     */
    public Object validateFields()
    {
        return !selectedObjects.isEmpty() && commentArea.getText().length() > 0 ? null : Boolean.FALSE;
    }

    /**
     * Each row gives the id at index 0, the value shown in the last table column at index 1, a
     * status string at index 4 and, for deleted rows, the former parent at index 5.
     */
    private void fillObjectsFromQuery(boolean allUsers, StaticSetModel<OmeaObjectId> target) throws OmeaException
    {
        for (Object[] element : session.versioningListDirties(allUsers))
        {
            OmeaObjectId omeaId = (OmeaObjectId) element[0];
            mapPearson.put(omeaId, element[1]);

            // "D" marks a deleted object; its former parents are loaded from the archive
            if(((String)element[4]).equals("D"))
            {
                deletedObjects.put(omeaId, element);

                makeDeletedObjectsParents((OmeaObjectId) element[5]);
            }

            // Deleted rows are also filtered here, but their ancestors have already been loaded
            // into deletedParents.
            String poolId=omeaId.getPool().getId();
            if (
                !poolId.equals("object tags") &&
                !poolId.equals("media contents") &&
                !poolId.equals("pages privs") &&
                !poolId.equals("privs roles")
            )
            target.addObject(omeaId);
        }
    }

    public void includeAll()
    {
        // Adds only what is visible now. Ticks on hidden objects stay as they were.
        selectedObjects.addAll(visibleModifications.getObjects());
        selectorContainer.repaint();
        revalidateForm();
    }

    public void excludeAll()
    {
        // Clears every tick, visible or not.
        selectedObjects.clear();
        selectorContainer.repaint();
        revalidateForm();
    }

    /**
     * Built lazily on the first switch to tree view and cached in treeSelector.
     */
    private TreeSelector getTree()
    {
        if(treeSelector!=null) return treeSelector;

        // Starting from the visible modifications, follows parentElement repeatedly within the
        // types pool space to collect the ancestor rows the tree needs.
        RecursiveAccessedSetModel<OmeaObjectId> ancestors = new RecursiveAccessedSetModel<OmeaObjectId>(visibleModifications, parentElement, Spaces.omeaPool(PalioMetaData.types()));

        visibleModificationsWithAncestors = new CompoundSetModel<OmeaObjectId>(false, new ObjectSetModel[] { visibleModifications, ancestors });

        // The tree model is built from the combined set, with parentElement for structure and
        // nameElement with the ascending comparator.
        treeModel = new SetBasedTreeModel(visibleModificationsWithAncestors, parentElement, nameElement, Comparators.default_ascending);

        ObjectPresentation content = globalPresentationForListWithDeletedObjects();

        tree = new CommonTree(treeModel, new ObjectChangesModel[] { content });

        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);

        // The renderer and the editor are separate instances. Swing reuses a renderer component
        // for every painted row, so sharing it would let painting other rows change the checkbox
        // being edited.
        final GenericTreeCheckBoxRenderer renderer = new GenericTreeCheckBoxRenderer(new WithDeletedPresentation(deletedObjects, deletedParents, content));
        final GenericTreeCheckBoxRenderer editor = new GenericTreeCheckBoxRenderer(new WithDeletedPresentation(deletedObjects, deletedParents, content));

        // Acts as both renderer and editor. A click on the editor's checkbox ends editing, which
        // copies the tick into selectedObjects.
        class TreeCellRendererAndEditor extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor, ActionListener
        {
            private OmeaObjectId editedObject = null;

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                // Nodes that are not object ids are passed on as null.
                value = value instanceof OmeaObjectId ? value : null;

                Component renderComponent =
                        renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

                // Ancestor-only rows get no checkbox, so only visible modifications can be ticked.
                if (!visibleModifications.contains(value))
                 {
                    renderer.getCheckBox().setVisible(false);
                }
                else
                {
                    renderer.getCheckBox().setSelected(selectedObjects.contains(value));
                    renderer.getCheckBox().setVisible(true);
                }

                return renderComponent;
            }

            public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
            {
                editedObject = value instanceof OmeaObjectId ? (OmeaObjectId) value : null;

                Component renderComponent =

                        editor.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);

                // The editor shows a checkbox only for a visible modification. For other nodes the
                // hidden checkbox leaves the selection untouched when editing stops.
                if (editedObject != null && visibleModifications.contains(value))
                {
                    editor.getCheckBox().setSelected(selectedObjects.contains(editedObject));
                    editor.getCheckBox().setVisible(true);
                }
                else
                 {
                    editor.getCheckBox().setVisible(false);
                }

                return renderComponent;
            }

            public void actionPerformed(ActionEvent e)
            {
                stopCellEditing();
            }

            public Object getCellEditorValue()
            {
                // Returns the same id, so stopping the edit leaves the node value unchanged.
                return editedObject;
            }

            public boolean stopCellEditing()
            {
                // A null editedObject, from a non-id node, skips the selection update but still
                // revalidates and ends editing.
                if (editedObject != null)
                {
                    if (editor.getCheckBox().isSelected())
                    {
                        selectedObjects.add(editedObject);
                    }
                    else if(!editor.getCheckBox().isSelected())
                    {
                        selectedObjects.remove(editedObject);
                    }
                }

                revalidateForm();

                // The selection is updated before the base class notifies listeners that editing
                // has stopped.
                return super.stopCellEditing();
            }
        }

        final TreeCellRendererAndEditor rendererEditor = new TreeCellRendererAndEditor();

        tree.setEditable(true);
        tree.setCellRenderer(rendererEditor);
        tree.setCellEditor(rendererEditor);

        // Only the editor's checkbox is wired to end editing. The renderer's checkbox only
        // displays state.
        editor.getCheckBox().addActionListener(rendererEditor);

        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] { content, treeModel });

        treeSelector = new TreeSelector(tree, new ObjectTransferBorder(createScrollPane(tree, 600, 300), allTransfers), treeModel, visibleModificationsWithAncestors);
        // Right-clicks go through the handler below, which also records the clicked node in
        // selectedItem.
        treeSelector.setPopupHandler(createSelectedChildrenPopupHandler());

        return treeSelector;
    }

    public SelectorPopupHandler<Object> createSelectedChildrenPopupHandler()
    {
        return  new SelectorPopupHandler<Object>()
                {
                    private JMenuItem selectAllChildrenPopu = null;
                    private JMenuItem excludeAllChildrenPopup = null;
                    private JPopupMenu includeExcludeAncestorsPopupMenu = null;

                    // Offers the include and exclude menu only for objects whose text starts with
                    // "type"; other objects get no menu. The menu is built the first time one of
                    // its items is missing and reused after that.
                    public JPopupMenu createMenuForObject(Object object, Selector selector, Point location)
                    {
                        if(!((selectAllChildrenPopu == null) || (excludeAllChildrenPopup == null)) &&
                            object.toString().substring(0,4).equals("type"))
                        {
                        }
                        else
                        if(object.toString().substring(0,4).equals("type"))
                        {
                            MethodInvocation includeActionInvocation = new MethodInvocation(SaveObjectIntoDatabaseFrame.this, "includeModifiedChildren");
                            includeExcludeAncestorsPopupMenu = new JPopupMenu();

                            selectAllChildrenPopu=GUIUtils.createMenuItem(new GenericAction(Language.getText("versioning.include-all"), includeActionInvocation));
                            includeExcludeAncestorsPopupMenu.add(selectAllChildrenPopu);

                            MethodInvocation excludeActionInvocation = new MethodInvocation(SaveObjectIntoDatabaseFrame.this, "excludeModifiedChildren");

                            excludeAllChildrenPopup=GUIUtils.createMenuItem(new GenericAction(Language.getText("versioning.exclude-all"), excludeActionInvocation));
                            includeExcludeAncestorsPopupMenu.add(excludeAllChildrenPopup);
                        }
                        // Recorded on every right-click, so the menu actions act on the node
                        // clicked last.
                        SaveObjectIntoDatabaseFrame.this.selectedItem = (OmeaObjectId) object;

                        return object.toString().substring(0,4).equals("type") ? includeExcludeAncestorsPopupMenu : null;
                    }
                };
    }

    /**
     * Unticks the clicked node if it is visible, then unticks every visible modification below it.
     */
    public void excludeModifiedChildren() throws OmeaException
    {
        if (visibleModifications.contains(selectedItem)) selectedObjects.remove(selectedItem);

        findAndExcludeAllChildren(selectedItem);
    }

    /**
     * Ticks the clicked node if it is visible, then ticks every visible modification below it.
     */
    public void includeModifiedChildren() throws OmeaException
    {
        if (visibleModifications.contains(selectedItem)) selectedObjects.add(selectedItem);

        findAndIncludeAllChildren(selectedItem);
    }

    /**
     * Depth-first over the tree model's children. Ancestor rows are not unticked themselves, but
     * the walk still descends through them to reach deeper modifications.
     */
    public void findAndExcludeAllChildren(OmeaObjectId objectId)
    {
        for(int i=0; i < treeModel.getChildCount(objectId); i++)
        {
            OmeaObjectId child = (OmeaObjectId) treeModel.getChild(objectId, i);

            if(visibleModifications.contains(child))
            {
                selectedObjects.remove(child);
                selectorContainer.repaint();
                revalidateForm();
            }

            if(treeModel.getChildCount(child)==0) continue; else findAndExcludeAllChildren(child);
        }
    }

    /**
     * Same walk as findAndExcludeAllChildren, but each visible child is added to selectedObjects.
     */
    public void findAndIncludeAllChildren(OmeaObjectId objectId)
    {
        for(int i=0; i < treeModel.getChildCount(objectId); i++)
        {
            OmeaObjectId child = (OmeaObjectId) treeModel.getChild(objectId, i);

            if(visibleModifications.contains(child))
            {
                selectedObjects.add(child);
                selectorContainer.repaint();
                revalidateForm();
            }

            if(treeModel.getChildCount(child)==0) continue; else findAndIncludeAllChildren(child);
        }
    }

    /**
     * Built on first use and cached in tableSelector. Its rows come straight from
     * visibleModifications, titled by the shared presentation and sorted ascending.
     */
    private TableSelector<OmeaObjectId> getTable()
    {
        if(tableSelector!=null) return tableSelector;

        DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));

        SetBasedListModel<OmeaObjectId> listModel = new SetBasedListModel<OmeaObjectId>(visibleModifications, globalPresentationForListWithDeletedObjects().extractTitle(), Comparators.default_ascending);

        // The only editable column. It reads the tick from selectedObjects and writes edits back
        // there, revalidating the form so the count label and the OK state follow.
        StaticFunction<OmeaObjectId, Boolean> checkboxFunction =         new StaticFunction<OmeaObjectId, Boolean>(Spaces.javaClass(OmeaObjectId.class))
        {
            public Boolean getResult(OmeaObjectId object) throws ResultUnavailableException
            {
                return selectedObjects.contains(object);
            }

            public void updateResult(OmeaObjectId object, Object value)
            {
                if((Boolean)value)
                {
                    selectedObjects.add(object);
                }
                else
                {
                    selectedObjects.remove(object);
                }

                revalidateForm();
            }

            public boolean isEditable()
                    {
                        return true;
                    }
        };

        StaticFunction<OmeaObjectId, String> objectFunction =
        new StaticFunction<OmeaObjectId, String>(Spaces.javaClass(OmeaObjectId.class))
        {
            public String getResult(OmeaObjectId object)
            {
                return object.toString();
            }
        };

        // Shows the value stored from column 1 of the object's dirty row, or null if there is
        // none.
        StaticFunction<OmeaObjectId, Object> userFunction =         new StaticFunction<OmeaObjectId, Object>(Spaces.javaClass(OmeaObjectId.class))
        {
            public Object getResult(OmeaObjectId object)
            {
                return mapPearson.get(object);
            }
        };

        content.add(Language.getText("versioning.commit-objects-save"), 20, 40, 40, checkboxFunction, Boolean.class);
        content.add(Language.getText("versioning.commit-objects-object"), 20, 100, -1, objectFunction, String.class);
        // Renders the id itself through the renderer that knows about deleted objects.
        content.add(Language.getText("versioning.commit-objects-view"), Functions.same(OmeaObjectId.class), withDeletedGlobalTableRenderer(), OmeaObjectId.class);
        content.add(Language.getText("versioning.commit-objects-pearson"), 20, 200, -1, userFunction, Object.class);

        CommonTable table = new CommonTable(SwingModels.createTable(listModel, content));

        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] { content, listModel });

        tableSelector = new TableSelector<OmeaObjectId>(table, new ObjectTransferBorder(createScrollPane(table, 600, 300), allTransfers), listModel, visibleModifications);

        return tableSelector;
    }

    /**
     * Wraps the environment's cached list presentation together with both deleted maps. It is
     * built once and shared by the table and the tree.
     */
    public AbstractPresentation<OmeaObjectId> globalPresentationForListWithDeletedObjects()
    {
        if (globalPresentationForListWithDeletedObjects == null)
        {
            globalPresentationForListWithDeletedObjects = new WithDeletedPresentation(deletedObjects, deletedParents, env.cachedGlobalPresentationForList());
        }
        return globalPresentationForListWithDeletedObjects;
    }

    /**
     * Built once from the shared presentation and reused by the table's view column.
     */
    public TableCellRenderer withDeletedGlobalTableRenderer()
    {
        if (withDeletedGlobalTableRenderer == null)
        {
            withDeletedGlobalTableRenderer = SwingModels.createTableRenderer(globalPresentationForListWithDeletedObjects());
        }
        return withDeletedGlobalTableRenderer;
    }

    /**
     * Null until the tree view is first shown, and assigned in getTree.
     */
    private TreeSelector treeSelector;
    /**
     * Null until getTable first runs from setView in the constructor.
     */
    private TableSelector<OmeaObjectId> tableSelector;
}
