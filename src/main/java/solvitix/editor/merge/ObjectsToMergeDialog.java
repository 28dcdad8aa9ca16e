/*
 * Lists the objects a ConflictManager reports as conflicted and lets the user resolve the selected
 * one, either as a sorted flat list or as a tree that also shows their ancestors. The constructor
 * wires a redirected set over the conflicted objects, the parent and name function chains, two
 * view toggles and four action buttons; the list and tree selectors are built lazily on first
 * display and are then reused. Both selectors feed the same selection handler, which stores
 * selectedObject and enables the buttons. Tree ancestry comes only from parentsMap, so parents
 * appear only for objects first passed to addParentsIntoParentsMap. Every action ends by
 * delegating to the ConflictManager.
 */
package solvitix.editor.merge;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import solvitix.editor.DocumentContent;
import solvitix.gui.FormsPane;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;
import palio.services.designer.PalioMetaData;

import torn.dynamic.MethodInvocation;
import torn.editor.context.Editor;
import torn.editor.context.StorageException;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.DefaultColumnModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.RecursiveAccessedSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * The ObjectsToMergeDialog is a dialog that lists all conflicted objects
 * (with their parents in the tree view) and offers various resolving options
 * for each object in conflict : take incoming, take mine, etc...
 */
public class ObjectsToMergeDialog extends FormsPane {

    private final PalioEnvironment env;

    private final Session session;

    private final JPanel selectorContainer;

    private final JToggleButton showListView;

    private final JToggleButton showTreeView;

    private final JButton takeIncomingButton;

    private final JButton takeMineButton;

    private final JButton autoMergeAllPossiblesButton;

    private final JButton mergeDialogButton;

    private final JLabel statusLabel;

    /**
     * Node label for the tree, built with Functions.compound from the code or name attributes of
     * every environment pool, plus the key of globals.
     */
    private final ObjectFunctionModel<OmeaObjectId, ?> nameElement;

    /**
     * Parent function for the tree model, combining getParentFunction with each pool's type or
     * parent reference and a fixed-null function at the end.
     */
    private final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement;

    /**
     * Conflicted objects plus their ancestors; assigned only when the tree view is first built.
     */
    private CompoundSetModel<OmeaObjectId> visibleModificationsWithAncestors;

    /**
     * Looks the parent up in parentsMap and returns null for unknown objects or non-id values, so
     * it never touches storage itself.
     */
    private final StaticFunction<OmeaObjectId, OmeaObjectId> getParentFunction;

    private SetBasedTreeModel treeModel;

    /**
     * Child-to-parent cache filled by addParentsIntoParentsMap; a null value marks an object whose
     * chain has been walked to its top.
     */
    private final Map<OmeaObjectId, Object> parentsMap = new HashMap<OmeaObjectId, Object>();

    /**
     * Points at the manager's conflicted set, so both views follow removals from it without being
     * rebuilt.
     */
    private final RedirectedSetModel<OmeaObjectId> visibleModifications;

    /**
     * Target of the take, merge-pane and button-state logic; null while nothing is selected.
     */
    private OmeaObjectId selectedObject = null;

    private JTree tree;

    private ConflictManager conflictManager;

    /**
     * Fields are set in dependency order: env and conflictManager before any presentation is
     * built, and the toggles and selectorContainer before setView, which needs them.
     */
    public ObjectsToMergeDialog(String title, ConflictManager conflictManager) throws OmeaException {
        super(title);
        statusLabel = hintLabel("", true);
        env = conflictManager.getSession().palio();
        session = env.getSession();
        this.conflictManager = conflictManager;

        visibleModifications = new RedirectedSetModel<OmeaObjectId>(
                Spaces.javaClass(OmeaObjectId.class));
        visibleModifications.setModel(conflictManager.getConflictedObjects());

        getParentFunction = new StaticFunction<OmeaObjectId, OmeaObjectId>(
                Spaces.javaClass(OmeaObjectId.class)) {
            @Override
            public OmeaObjectId getResult(final OmeaObjectId object) {
                final Object parent = parentsMap.get(object);
                return parent instanceof OmeaObjectId ? (OmeaObjectId) parent : null;
            }
        };

        parentElement = Functions.compound(new ObjectFunctionModel[]{getParentFunction, env.pages.reference("type"), env.objects.reference("type"), env.privs.reference("type"), env.media.reference("type"),
                env.types.reference("parent"), getParentFunction, Functions.<OmeaObjectId>fixedNull()});

        nameElement = Functions.compound(new ObjectFunctionModel[]{env.pages.attribute("code"), env.objects.attribute("code"), env.privs.attribute("code"), env.media.attribute("code"),
                env.globals.key(String.class), env.tasks.attribute("name"), env.roles.attribute("name"), env.features.attribute("code"),
                env.mimeTypes.attribute("name"), env.types.attribute("name")});

        selectorContainer = new JPanel(new BorderLayout());
        // Lets the manager repaint the view container after it changes conflict state.
        conflictManager.addComponentToRepaint(selectorContainer);

        // One reflective invocation shared by both toggles, so a public toggleButton(ActionEvent)
        // must exist under that exact name.
        final MethodInvocation toggleButtonInvocation = new MethodInvocation(this, "toggleButton",
                new Class<?>[]{ActionEvent.class});

        showListView = CommonUIManager.createToggleToolBarButton(new GenericAction(
                new Property("ShortDescription", Language.getText("versioning.show-as-table")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/table.gif")),
                toggleButtonInvocation));

        showTreeView = CommonUIManager.createToggleToolBarButton(new GenericAction(
                new Property("ShortDescription", Language.getText("objects.find-frame.tree")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/tree.gif")),
                toggleButtonInvocation));

        // Shows the list view first, which builds the list selector here; the tree is not built
        // until the user switches to it.
        setView(true);

        takeIncomingButton = new JButton(new GenericAction(Language.getText("merging.take-incoming"), new MethodInvocation(
                this, "takeIncomingVersionAction")));

        takeMineButton = new JButton(new GenericAction(Language.getText("merging.take-my-versions"), new MethodInvocation(
                this, "takeMineVersionAction")));

        mergeDialogButton = new JButton(new GenericAction(Language.getText("merging.open-merge-pane"), new MethodInvocation(
                this, "openFileMergePane")));

        autoMergeAllPossiblesButton = new JButton(new GenericAction(Language.getText("merging.merge-non-conflicted"), new MethodInvocation(
                this, "autoMergeAction")));

        // Runs after all four buttons exist; with nothing selected only auto-merge starts enabled.
        setButtonActivityForObject(null);
    }

    @Override
    public DefaultFormBuilder defineLayout() {
        // Five columns (label, gap, growing area, gap, trailing); the selector and status label
        // span all five.
        final DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, 100dlu:grow, 8dlu, p", ""));
        final JPanel modelPanel = new JPanel(new GridLayout(1, 2));
        modelPanel.add(showListView);
        modelPanel.add(showTreeView);

        formBuilder.append(modelPanel);
        formBuilder.nextLine();
        // The selector row alone takes the extra vertical space.
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(selectorContainer, 5);
        formBuilder.nextLine();
        formBuilder.append(statusLabel, 5);
        return formBuilder;
    }

    @Override
    protected JComponent createButtonPane() {
        final JPanel panel = new JPanel();
        panel.add(takeIncomingButton);
        panel.add(takeMineButton);
        panel.add(mergeDialogButton);
        panel.add(autoMergeAllPossiblesButton);
        return Swing.borderHorizontal(2, null, null, panel);
    }

    /**
     * Walks upward from element, caching each link, and stops at a null parent or at an object
     * already cached. Example: with A under B under a top object, the first call stores A to B, B
     * to top and top to null; a later call for C under B stores only C to B. The parent is taken
     * from index 4 of the archive state read as of now.
     */
    public void addParentsIntoParentsMap(final OmeaObjectId element) throws OmeaException {
        OmeaObjectId sonId = element;
        while (sonId != null) {
            if (parentsMap.containsKey(sonId))
                return;

            // element 4 of the archive state holds the parent object
            final OmeaObjectId versioningId = (OmeaObjectId) session.versioningGetArchiveState(sonId, new Date())[4];

            parentsMap.put(sonId, versioningId);
            sonId = versioningId;
        }
    }

    /**
     * Set while setView changes the toggle states, so toggleButton ignores events caused by that
     * change.
     */
    private boolean ignoreToggleButtonsEvents = false;

    /**
     * Keeps exactly one toggle selected and swaps the matching selector pane into the container.
     */
    private void setView(final boolean listView) {
        ignoreToggleButtonsEvents = true;
        try {
            showListView.setSelected(listView);
            showTreeView.setSelected(!listView);
        } finally {
            ignoreToggleButtonsEvents = false;
        }
        selectorContainer.removeAll();
        selectorContainer.add(listView ? getList().getPane() : getTree().getPane(), BorderLayout.CENTER);
        // The container is already on screen, so it is revalidated and repainted after its child
        // is replaced.
        selectorContainer.validate();
        selectorContainer.repaint();
    }

    private TreeSelector treeSelector;

    private TreeSelector getTree() {
        if (treeSelector != null) {
            return treeSelector;
        }
        // Adds every ancestor reachable from the conflicted objects through getParentFunction,
        // giving the tree its intermediate nodes.
        final RecursiveAccessedSetModel<OmeaObjectId> ancestors = new RecursiveAccessedSetModel<OmeaObjectId>(
                visibleModifications, getParentFunction, Spaces.omeaPool(PalioMetaData.types()));

        // Union of conflicts and ancestors; a node is shown if it appears in either set.
        visibleModificationsWithAncestors = new CompoundSetModel<OmeaObjectId>(false, new ObjectSetModel[]{
                visibleModifications, ancestors});

        treeModel = new SetBasedTreeModel(visibleModificationsWithAncestors, parentElement, nameElement, Comparators.default_ascending);
        tree = new CommonTree(treeModel, getGlobalPresentation());
        tree.setShowsRootHandles(true);
        // The root is hidden and root handles are shown, so each top-level object appears as its
        // own expandable node.
        tree.setRootVisible(false);
        GUIUtils.keepTreeExpanded(tree);

        final TreeCellRenderer renderer = SwingModels.createTreeRenderer(getGlobalPresentation());
        tree.setCellRenderer(renderer);

        final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(getGlobalPresentation(), treeModel);
        // Wraps the tree in a 600 by 300 scroll pane with a transfer border fed by the
        // presentation and tree model.
        treeSelector = new TreeSelector(tree, new ObjectTransferBorder(createScrollPane(tree, 600, 300),
                allTransfers), treeModel, visibleModificationsWithAncestors);

        treeSelector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            public void selectedObjectChanged(final OmeaObjectId previous, final OmeaObjectId next) {
                handleObjectSelection(next);
            }
        });

        return treeSelector;
    }

    /**
     * Invoked reflectively by both toggles. Example: selecting the tree button gives false ==
     * true, which is false, so the tree view is shown; deselecting the list button gives true ==
     * false, which also picks the tree view.
     */
    public void toggleButton(final ActionEvent e) {
        if (!ignoreToggleButtonsEvents) {
            // list view when the list button got selected or the tree button got deselected
            setView(e.getSource() == showListView == ((AbstractButton) e.getSource()).isSelected());
        }
    }

    private CompoundPresentation<OmeaObjectId> globalPresentation = null;

    private CompoundPresentation<OmeaObjectId> getGlobalPresentation() {
        if (globalPresentation != null) {
            return globalPresentation;
        }
        // Appends the object's conflict state to the cached list presentation's info text; other
        // conflict types keep the plain info. Created once and shared by the list, the tree and
        // their renderers.
        globalPresentation = new CompoundPresentation<OmeaObjectId>(env.cachedGlobalPresentationForList()) {
            @Override
            public String getInfo(final OmeaObjectId object) throws ResultUnavailableException {
                final ConflictManager.ConflictType conflictType = conflictManager.getConflictType(object);
                if (conflictType == ConflictManager.ConflictType.JUST_TESTED) {
                    return super.getInfo(object) + " - " + Language.getText("merging.just-tested");
                } else if (conflictType == ConflictManager.ConflictType.NON_CONFLICTED) {
                    return super.getInfo(object) + " - " + Language.getText("merging.no-conflict-info");
                } else if (conflictType == ConflictManager.ConflictType.CONFLICTED) {
                    return super.getInfo(object) + " - " + Language.getText("merging.conflict-info");
                } else
                    return super.getInfo(object);
            }
        };
        return globalPresentation;
    }

    private ListSelector<OmeaObjectId> listSelector;

    private ListSelector<OmeaObjectId> getList() {
        if (listSelector != null) {
            return listSelector;
        }
        // A single "title" column whose value is the object itself, drawn by the presentation's
        // table renderer.
        final DefaultColumnModel<OmeaObjectId> content = new DefaultColumnModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class));
        // Sorts the conflicted objects ascending by their presentation title.
        final SetBasedListModel<OmeaObjectId> listModel = new SetBasedListModel<OmeaObjectId>(visibleModifications, getGlobalPresentation().extractTitle(), Comparators.default_ascending);
        content.add("title", Functions.same(OmeaObjectId.class), SwingModels.createTableRenderer(getGlobalPresentation()), OmeaObjectId.class);

        final JList conrol = new JList(SwingModels.createList(listModel, content));
        conrol.setCellRenderer(SwingModels.createListRenderer(getGlobalPresentation()));

        final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(listModel);
        // Uses the same 600 by 300 scroll pane and transfer border as the tree, so both views look
        // alike when swapped.
        listSelector = new ListSelector<OmeaObjectId>(conrol, new ObjectTransferBorder(createScrollPane(conrol, 600, 300), allTransfers),
                listModel, visibleModifications);
        listSelector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            public void selectedObjectChanged(final OmeaObjectId previous, final OmeaObjectId next) {
                handleObjectSelection(next);
            }
        });
        return listSelector;
    }

    /**
     * Shared by both selectors; next is null when the selection is cleared.
     */
    private void handleObjectSelection(OmeaObjectId newSelected) {
        selectedObject = newSelected;
        setButtonActivityForObject(newSelected);
    }

    private void setButtonActivityForObject(final OmeaObjectId object) {
        // Only objects still in the conflicted set can be resolved, so ancestors shown in the tree
        // keep the three per-object buttons disabled.
        boolean enable = conflictManager.getConflictedObjects().contains(object);

        if (object == null) {
            enable = false;
        }

        takeIncomingButton.setEnabled(enable);
        takeMineButton.setEnabled(enable);
        mergeDialogButton.setEnabled(enable);
        // Auto-merge works on the whole conflicted set, so it stays enabled whatever is selected.
        autoMergeAllPossiblesButton.setEnabled(true);
    }

    public void takeMineVersionAction() {
        // Keeps the local edits as they are and only drops the object from the conflicted set.
        conflictManager.removeConflictedObject(selectedObject);
    }

    public void takeIncomingVersionAction() {
        // Local changes are revoked first, then the object is reloaded through the edit context,
        // and only then is it marked resolved.
        conflictManager.getObjectManager().getEditContext().revokeChanges(selectedObject, conflictManager.getObjectManager().getStorageErrorHandler());
        conflictManager.getObjectManager().getEditContext().reload(selectedObject, conflictManager.getObjectManager().getStorageErrorHandler());

        conflictManager.removeConflictedObject(selectedObject);
    }

    public void autoMergeAction() {
        // Objects for which the manager returns no auto-merged text stay conflicted for manual
        // resolution.
        for (OmeaObjectId objectId : conflictManager.getConflictedObjects().getObjects()) {
            final String content = conflictManager.getAutoMergedText(objectId);
            if (content != null) {
                // Only open editors holding this object as DocumentContent get the merged text;
                // they keep their highlighting type, and the object's pool key is used as the Long
                // id.
                for (Editor editor : conflictManager.getObjectManager().getEditContext().getRegisteredEditors()) {
                    if (objectId.equals(editor.getEditedItem())) {
                        if (editor.getContent() instanceof DocumentContent) {
                            editor.setContent(editor.getEditedItem(), new DocumentContent(
                                    (Long) ((SimplePool.Id) objectId).getKey(),
                                    ((DocumentContent) editor.getContent()).getHighlightingContentType(),
                                    content));
                        }
                    }
                }
                // Objects with merged text are marked resolved whether or not an editor had them
                // open.
                conflictManager.removeConflictedObject(objectId);
            }
        }
    }

    public void openFileMergePane() {
        try {
            // Gives the merge pane the base text together with the labelled incoming and local
            // texts for a three-way merge.
            final FileMergePane mergePane = new FileMergePane(conflictManager.getObjectManager().getContentEditor(),
                    selectedObject,
                    conflictManager.getBaseVersionText(selectedObject),
                    Language.getText("merging.incoming-version"),
                    conflictManager.getIncomingVersionText(selectedObject),
                    Language.getText("merging.locale_version"),
                    conflictManager.getLocalVersionText(selectedObject),
                    conflictManager);
            // Opened document-modal and full screen over this pane's parent.
            mergePane.showAsDialog(
                    getParent(),
                    Dialog.ModalityType.DOCUMENT_MODAL,
                    FULL_SCREEN
            );
            // Runs once showAsDialog returns, releasing the pane's resources.
            mergePane.dispose();
        } catch (StorageException e) {
            // A storage failure while reading any of the three texts is only printed, and no pane
            // is shown.
            e.printStackTrace();
        }
    }
}
