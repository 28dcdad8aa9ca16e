/*
 * Builds a navigator pane that lists types together with their pages, objects and privileges,
 * shown either as a tree or as a dual table view. A compound set model feeds it, and toolbar
 * toggles, saved in the global configuration, control which member sets are visible. A compound
 * parent function places each element under its type. Titles are wrapped in SortableData and
 * ordered by a comparator that puts types first. The right-click popup is rebuilt on every request
 * and reuses lazily created actions retargeted at the clicked item. setUsages and setEditorContext
 * later swap in colour and style functions so the view shows page usages and unsaved editor
 * changes.
 */
package solvitix.navigator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.editor.features.semantic.ShowModelTreeAction;
import solvitix.gui.GenericComponents;
import solvitix.modules.ObjectManager;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.actions.DeleteOmeaAction;
import solvitix.navigator.actions.ExportTypeToPortalFileAction;
import solvitix.navigator.actions.MoveElementAction;
import solvitix.navigator.actions.SaveObjectIntoDatabase;
import solvitix.navigator.actions.ShowObjectHistoryAction;
import solvitix.navigator.mvc.CreateControllerPageAction;
import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.Objects;
import solvitix.types.palio.Pages;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.types.palio.Privs;
import solvitix.types.palio.Types;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.Home;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.sets.CachedObjectSet;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.utils.TimeoutExecutor;
import torn.util.CollectionUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Nawigator elementow: drzewo lub tabela typow, stron, obiektow i uprawnien,
 * z paskiem narzedzi przelaczajacym widoczne elementy i menu kontekstowym.
 */
public class Navigator {
    
    /**
     * Returns the selector produced by replaceSelectorPane, whose pane wraps the tree together
     * with the toolbar, not the bare NavigatorTree.
     */
    public Selector<OmeaObjectId> getSelector() {
        return publicSelector;
    }
    private final ObjectManager objectManager;
    private final PalioEnvironment environment;
    /**
     * Handed to outside callers, while the private selector field is used internally for the pane,
     * focus and view switching.
     */
    private final Selector<OmeaObjectId> publicSelector; 
    private final NavigatorTree selector;
    /**
     * Casting the results of cachedPresentationForTree to NavigatorElementPresentation needs each
     * environment pool to return that class, or construction fails with ClassCastException;
     * setUsages and setEditorContext later replace the colour and style functions on these.
     */
    private final NavigatorElementPresentation typePresentation, pagePresentation, objectPresentation, privPresentation;
    private final AbstractPresentation<OmeaObjectId> presentation;
    private final JToggleButton showPages, showObjects, showPrivs, showTable, showAllDescendants;
    private final CompoundSetModel<OmeaObjectId> fullSet;
    /**
     * Maps every element to a SortableData pairing its id with its current title, so the tree's
     * comparator can order by title and fall back to pool and key.
     */
    private final DynamicFunction<OmeaObjectId, SortableData> title;
    /**
     * When true, popups leave out the create submenu, edit/move/delete, the page tools menu and
     * the show-history item in the go-to menu.
     */
    private boolean readOnly;
    private final SemanticAnalyzer semanticAnalyzer;

    /**
     * Order matters here: the presentations must exist before title and presentation are built,
     * the toggles must be connected to configuration before refreshView reads them, and the
     * toolbar must hold showTable before refreshView looks up its parent.
     */
    public Navigator(ObjectManager objectManager, SemanticAnalyzer semanticAnalyzer, boolean readOnly) {
        this.readOnly = readOnly;
        this.objectManager = objectManager;
        environment = objectManager.getSession().palio();
        this.semanticAnalyzer = semanticAnalyzer;
        
        // Only the type set is given at construction; refreshView switches the visibility of the
        // page, object and privilege sets in this model according to the toggle buttons.
        fullSet = new CompoundSetModel<OmeaObjectId>(true, environment.types.all());
        // Combines four references so every element kind resolves to its tree parent: types
        // through their parent reference, and pages, objects and privileges through their type
        // reference.
        ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parent = Functions.compound(
                environment.types.reference("parent"),
                environment.objects.reference("type"),
                environment.pages.reference("type"),
                environment.privs.reference("type")
                );
        
        pagePresentation = (NavigatorElementPresentation) environment.pages.cachedPresentationForTree();
        objectPresentation = (NavigatorElementPresentation) environment.objects.cachedPresentationForTree();
        privPresentation = (NavigatorElementPresentation) environment.privs.cachedPresentationForTree();
        typePresentation = (NavigatorElementPresentation) environment.types.cachedPresentationForTree();
        
        // Used both for tree rendering and by title, so a single title lookup covers all four
        // element kinds.
        presentation = new CompoundPresentation<OmeaObjectId>(
                typePresentation,
                objectPresentation,
                pagePresentation,
                privPresentation
                );
        
        // Computed on each call from the compound presentation, so a result always reflects the
        // element's current title.
        title = new DynamicFunction<OmeaObjectId, SortableData>() {
            @Override
            public ObjectSpace getParameterSpace() {
                return Spaces.javaClass(OmeaObjectId.class);
            }
            
            @Override
            public SortableData getResult(OmeaObjectId object) throws ResultUnavailableException {
                return new SortableData(object, presentation.getTitle(object));
            }
        };
        
        // title is registered as a listener on each kind's title function, so a title change for
        // an element reaches title, which the tree uses for ordering.
        pagePresentation.extractTitle().addObjectChangesListener(title);
        objectPresentation.extractTitle().addObjectChangesListener(title);
        privPresentation.extractTitle().addObjectChangesListener(title);
        typePresentation.extractTitle().addObjectChangesListener(title);
        
        // Every toggle's action only calls refreshView, and the button state itself is what
        // refreshView reads.
        showTable = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.show-table")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/table.gif"))) {
            public void actionPerformed(ActionEvent e) {
                refreshView();
            }
        });
        // Binds the selected state to a configuration key; the default false means the tree view
        // is used until the user picks the table view.
        Home.getGlobalConfiguration().connect(showTable, "application.navigator.show-table", false);
        showPages = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.show-pages")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/page.png"))) {
            public void actionPerformed(ActionEvent e) {
                refreshView();
            }
        });
        // Pages, objects and privileges default to visible.
        Home.getGlobalConfiguration().connect(showPages, "application.navigator.show-pages", true);
        showObjects = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.show-objects")),
                new Property("SmallIcon", ObjectTypes.JPALIO_CLASSIC_ICON)) {
            public void actionPerformed(ActionEvent e) {
                refreshView();
            }
        });
        Home.getGlobalConfiguration().connect(showObjects, "application.navigator.show-objects", true);
        showPrivs = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.show-privs")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/key.png"))) {
            public void actionPerformed(ActionEvent e) {
                refreshView();
            }
        });
        Home.getGlobalConfiguration().connect(showPrivs, "application.navigator.show-privs", true);
        // Not passed to the toolbar below; refreshView inserts it at index 1, right after
        // showTable, only while the table view is on.
        showAllDescendants = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.show-all-descendants")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/descendants.gif"))) {
            public void actionPerformed(ActionEvent e) {
                refreshView();
            }
        });
        // Defaults to true, so the table view first shows all descendants (DUAL_DEEP) rather than
        // DUAL_FLAT.
        Home.getGlobalConfiguration().connect(showAllDescendants, "application.navigator.show-all-descendants", true);

        // The action body is empty; the button's selection is bound to
        // DesignerConfiguration.codePriority() on the next line, and that binding carries its
        // effect.
        JToggleButton codePriority = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property("ShortDescription", Language.getText("navigator.code-priority")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/a-b.gif"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        DesignerConfiguration.codePriority().connect(codePriority);
        
        
        // showTable is the first component, which keeps index 1 free for refreshView to insert
        // showAllDescendants directly after it.
        JToolBar tools = Swing.toolBar(false,
                showTable, "-",
                showObjects, showPages, showPrivs, "-",
                codePriority,
                "-",
                ActionBuilder.defaultRefreshAction(fullSet));
        
        // The popup handler reads this.selector only when a menu is requested, so it may be
        // created before the field is assigned.
        selector = new NavigatorTree(fullSet, parent, title, sortableDataComparator, presentation, createPopupHandler());
        publicSelector = ComponentFactory.replaceSelectorPane(selector,
                Swing.borderVertical(0, tools, selector.getPane(), null));
        // Initial sync of the toolbar layout, visible sets and view mode with the toggle states
        // restored from configuration.
        refreshView();
    }
    
    /**
     * Re-syncs the view with the toggles before handing focus to the tree.
     */
    public void requestFocusInWindow() {
        refreshView();
        selector.requestFocusInWindow();
    }
    
    /**
     * Keeps showAllDescendants in the toolbar only while the table view is selected, then applies
     * visibility and view mode; for example table on with descendants gives DUAL_DEEP, table on
     * without it gives DUAL_FLAT, table off gives TREE.
     */
    private void refreshView() {
        Container toolbar = showTable.getParent();
        // Acts only on a mismatch: table selected but button absent leads to insert, table off but
        // button present leads to remove; otherwise the toolbar is left untouched.
        if (showTable.isSelected() != (showAllDescendants.getParent() == toolbar)) {
            if (showTable.isSelected()) {
                toolbar.add(showAllDescendants, 1);
            } else {
                toolbar.remove(showAllDescendants);
            }
            // validate and repaint are needed because the toolbar's children change after it has
            // been laid out.
            toolbar.validate();
            toolbar.repaint();
        }
        fullSet.setModelVisible(environment.pages.all(), showPages.isSelected());
        fullSet.setModelVisible(environment.objects.all(), showObjects.isSelected());
        fullSet.setModelVisible(environment.privs.all(), showPrivs.isSelected());
        selector.setView(showTable.isSelected() 
                ? (showAllDescendants.isSelected() ? NavigatorTree.View.DUAL_DEEP : NavigatorTree.View.DUAL_FLAT)
                : NavigatorTree.View.TREE);
    }
    
    /**
     * One delete action per pool, since each is built with that pool's PalioType; keyed by the
     * pool object taken from the clicked item.
     */
    private final HashMap<OmeaPool, DeleteOmeaAction> deleteActions = new HashMap<OmeaPool, DeleteOmeaAction>(5);
    /**
     * All these actions are created on first use by a popup and then reused; each popup retargets
     * them with setItem, setParent or setRoot, so a shared instance holds whichever item was
     * clicked last.
     */
    private Types.CreateTypeAction createTypeAction;
    private Pages.CreatePageAction createPageAction;
    private Pages.CreatePageWithObjectAction createPageWithObjectAction;
    private Privs.CreatePrivAction createPrivAction;
    private Objects.CreateObjectAction createObjectAction;
    private Objects.CreateGroovyClassAction createGroovyClassAction;
    private Types.EditTypeAction editTypeAction;
    private Pages.EditPageAction editPageAction;
    private Privs.EditPrivAction editPrivAction;
    private Objects.EditObjectAction editObjectAction;
    private MoveElementAction moveElementAction;
    private Pages.GoToBodyOrHeaderAction goToHeaderAction;
    private Pages.GoToBodyOrHeaderAction goToBodyAction;
    private Pages.SetAsDefaultPage setAsDefaultPageAction;
    private ExportTypeToPortalFileAction exportDirectory;
    private ExpandCollapseAction expandAll, collapseAll;
    private CreateControllerPageAction createControllerPageAction;
    private ShowModelTreeAction showModelTree;
    private ShowObjectHistoryAction compareLastArchivedAction;
    private ShowObjectHistoryAction showHistoryAction;
    private ShowObjectHistoryAction compareLastRevisionAction;
    private SaveObjectIntoDatabase createRevisionAction; 
    
    /**
     * Bound to the selector of each popup just before display; expand opens the whole tree,
     * collapse closes each top-level subtree.
     */
    private static class ExpandCollapseAction extends AbstractAction {
        private TreeSelector selector;
        private final boolean expand;
        
        private ExpandCollapseAction(String name, boolean expand) {
            super(name);
            this.expand = expand;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (expand) {
                GUIUtils.expandAll(selector.getControl());
            } else {
                ObjectTreeModel tree = selector.getMapper();
                // Collapses only the paths [ROOT, child], so the root's direct children stay
                // visible; with three top-level types, collapseAll runs three times.
                int s = tree.getChildCount(ObjectTreeModel.ROOT);
                for (int i = 0; i < s; i++) {
                    GUIUtils.collapseAll(selector.getControl(), new TreePath(new Object[] { 
                        ObjectTreeModel.ROOT, tree.getChild(ObjectTreeModel.ROOT, i) }));
                }
            }
        }
        
        public void setSelector(TreeSelector selector) {
            this.selector = selector;
        }
    }
    
    /**
     * Double-click does nothing here; isNullAllowed returning true lets a menu be requested on
     * empty space, which reaches createMenuForObject with a null object.
     */
    private SelectorPopupHandler<Object> createPopupHandler() {
        return new SelectorPopupHandler<Object>() {
            public JPopupMenu createMenuForObject(Object object, Selector<? extends Object> selector, Point location) {
                return Navigator.this.createMenuForObject(object, selector);
            }
            
            public void performDoubleClick(Object object) {
            }
            
            public boolean isNullAllowed() {
                return true;
            }
        };
    }
    
    /**
     * Builds the popup section by section: create, edit/move/delete, team, export, go-to, page
     * tools, tree, then object model and dependencies; separator records whether a separator is
     * owed before the next section that gets added.
     */
    private JPopupMenu createMenuForObject(Object object, Selector<? extends Object> selector) {
        JPopupMenu popup = new JPopupMenu();
        OmeaObjectId item = (OmeaObjectId) object;
        // pool stays null when the menu was opened on empty space, and several sections then treat
        // it like a type.
        String pool = item == null ? null : item.getPool().getId();
        
        boolean separator = false;
        // Creating is offered only in the tree selector, on empty space or on a type.
        if (!readOnly && selector instanceof TreeSelector && (pool == null || pool.equals("types"))) {
            JMenu createItemPopup = new JMenu(Language.getText("navigator.create-item.menu"));
            popup.add(createItemPopup);
            separator = true;
            if (createTypeAction == null) {
                createTypeAction = environment.types.new CreateTypeAction(this.selector.getPane());
                createTypeAction.putValue("Name", environment.types.lang("single"));
            }
            // item is null when the menu was opened on empty space.
            createTypeAction.setParent(item);
            createItemPopup.add(createTypeAction);
            // Pages, privileges, objects, Groovy classes and controller pages are offered only
            // when an element was clicked, which at this point is a type.
            if (object != null) {
                createItemPopup.addSeparator();
                if (createPageAction == null) {
                    createPageAction = environment.pages.new CreatePageAction(this.selector.getPane());
                    createPageAction.putValue("Name", environment.pages.lang("single"));
                }
                createPageAction.setParent(item);
                createItemPopup.add(createPageAction);
                if (createPageWithObjectAction == null) {
                    createPageWithObjectAction = environment.pages.new CreatePageWithObjectAction(this.selector.getPane());
                    createPageWithObjectAction.putValue("Name", environment.pages.lang("with-object"));
                }
                createPageWithObjectAction.setParent(item);
                createItemPopup.add(createPageWithObjectAction);
                if (createPrivAction == null) {
                    createPrivAction = environment.privs.new CreatePrivAction(this.selector.getPane());
                    createPrivAction.putValue("Name", environment.privs.lang("single"));
                }
                createPrivAction.setParent(item);
                createItemPopup.add(createPrivAction);
                if (createObjectAction == null) {
                    createObjectAction = environment.objects.new CreateObjectAction(this.selector.getPane());
                    createObjectAction.putValue("Name", environment.objects.lang("single"));
                }
                createObjectAction.setParent(item);
                createItemPopup.add(createObjectAction);
                createItemPopup.addSeparator();
                if (createGroovyClassAction == null) {
                    createGroovyClassAction = environment.objects.new CreateGroovyClassAction(this.selector.getPane());
                    createGroovyClassAction.putValue("Name", environment.objects.lang("groovy-class"));
                }
                createGroovyClassAction.setParent(item);
                createItemPopup.add(createGroovyClassAction);
                
                if (createControllerPageAction == null) {
                    // Unlike the other create actions, this one is not an inner class of an
                    // environment pool and takes the environment as an argument.
                    createControllerPageAction = new CreateControllerPageAction(environment, this.selector.getPane());
                    createControllerPageAction.putValue("Name", Language.getText("mvc.create-controller-action-name"));
                }
                
                createControllerPageAction.setParent(item);
                createItemPopup.add(createControllerPageAction);
                
            }
        }
        // Edit, move and delete need a clicked element and a writable navigator.
        if (item != null && !readOnly) {
            if (separator) popup.addSeparator();
            addEditMoveDeleteMenu(popup, item);
            separator = true;
        }
        if (separator) popup.addSeparator();
        
        // The team menu is added in every case, including read-only mode and empty space, where
        // the revision action receives a null item.
        JMenu compareMenu = new JMenu(Language.getText("versioning.team"));
        popup.add(compareMenu);
        
        if (createRevisionAction == null) {
            createRevisionAction = new SaveObjectIntoDatabase(environment, this.selector.getPane());
            createRevisionAction.putValue("Name", Language.getText("versioning.create-revision"));
        }
        createRevisionAction.setItem(item);
        
        compareMenu.add(createRevisionAction);
        compareMenu.addSeparator();
        
        // Adds the compare and history entries only for objects; for other items the submenu holds
        // just the revision action and a separator.
        addTeamMenu(compareMenu.getPopupMenu(), item);
        
        
        // Forced to true because the team menu was just added.
        separator = true;
        // Export is offered under the same selector and pool conditions as creating, but also in
        // read-only mode.
        if (selector instanceof TreeSelector && (pool == null || pool.equals("types"))) {
            if (separator) popup.addSeparator();
            addExportDirectoryMenu(popup, item);
            separator = true;
        }
        
        
        if (item != null) {
            if (separator) {
                popup.addSeparator();
                separator = false;
            }
            JMenu goToMenu = new JMenu(Language.getText("navigator.go-to.menu"));
            // Header and body jumps use the NavigatorTree field, while the history item below uses
            // the selector the popup came from.
            if (item.getPool().getId().equals("pages")) {
                if (goToHeaderAction == null) {
                    goToHeaderAction = environment.pages.new GoToBodyOrHeaderAction(this.selector, true);
                    goToHeaderAction.putValue("Name", Language.getText("pages.header"));
                }
                goToHeaderAction.setItem(item);
                if (goToBodyAction == null) {
                    goToBodyAction = environment.pages.new GoToBodyOrHeaderAction(this.selector, false);
                    goToBodyAction.putValue("Name", Language.getText("pages.body"));
                }
                goToBodyAction.setItem(item);
                goToMenu.add(goToHeaderAction);
                goToMenu.add(goToBodyAction);
                goToMenu.addSeparator();
            }
            if (!readOnly) {
                goToMenu.add(GenericComponents.createShowElementHistoryMenuItem(environment.getSession(), selector));
            }
            // Added only if non-empty; for an object in read-only mode nothing is added, so the
            // go-to menu is dropped and no separator is owed.
            if (goToMenu.getPopupMenu().getComponentCount() > 0) {
                popup.add(goToMenu);
                separator = true;
            }
        }
        // The page tools menu holds only the set-as-default action and needs a clicked page in a
        // writable navigator.
        if (!readOnly && pool != null && pool.equals("pages")) {
            if (separator) {
                popup.addSeparator();
                separator = false;
            } 
            JMenu toolsMenu = new JMenu(Language.getText("navigator.tools"));
            if (setAsDefaultPageAction == null) {
                setAsDefaultPageAction = environment.pages.new SetAsDefaultPage();
                setAsDefaultPageAction.putValue("Name", Language.getText("pages.set-as-default-page"));
            }
            setAsDefaultPageAction.setItem(item);
            toolsMenu.add(setAsDefaultPageAction);
            popup.add(toolsMenu);
            separator = true;
        }
        // expandAll and collapseAll are always created together, so checking only expandAll is
        // enough.
        if (selector instanceof TreeSelector) {
            if (separator) {
                popup.addSeparator();
                separator = false;
            }
            JMenu treeMenu = new JMenu(Language.getText("navigator.tree.menu"));
            if (expandAll == null) {
                expandAll = new ExpandCollapseAction(Language.getText("navigator.tree.expand-all"), true);
                collapseAll = new ExpandCollapseAction(Language.getText("navigator.tree.collapse-all"), false);
            }
            // Retargeted on each popup because the same actions may serve different tree
            // selectors.
            expandAll.setSelector((TreeSelector) selector);
            collapseAll.setSelector((TreeSelector) selector);
            treeMenu.add(expandAll);
            treeMenu.add(collapseAll);
            popup.add(treeMenu);
        }
        // Objects get a model-tree action, built with the analyzer's current default engine at
        // popup time, and a dependency-graph action from the content editor.
        if (item != null && item.getPool().getId().equals("objects")) {
            if (separator) {
                popup.addSeparator();
            }
            if (showModelTree == null) {
                showModelTree = new ShowModelTreeAction(this.selector.getPane());
            }
            showModelTree.setActualItem(item, semanticAnalyzer.getDefaultModelGenerationEngine());
            showModelTree.putValue("Name", Language.getText("semantic.showModel"));
            popup.add(showModelTree);
            
            // Unconditional, so the model-tree and dependency-graph entries are always divided.
            popup.addSeparator();
            popup.add(objectManager.getContentEditor().getShowDependenciesGraph().getActionForItem(item));
            
        }
        return popup;
    }
    
    /**
     * Picks the edit action by pool id; an item from a pool other than the four named gets no edit
     * entry but still gets move and delete.
     */
    private void addEditMoveDeleteMenu(JPopupMenu popup, OmeaObjectId item) {
        String pool = item.getPool().getId();
        if (pool.equals("types")) {
            if (editTypeAction == null) {
                editTypeAction = environment.types.new EditTypeAction(selector.getPane());
                editTypeAction.putValue("Name", CommonsLanguage.getText("generics.edit") + "...");
            }
            editTypeAction.setItem(item);
            popup.add(editTypeAction);
        }
        else if (pool.equals("pages")) {
            if (editPageAction == null) {
                editPageAction = environment.pages.new EditPageAction(selector.getPane());
                editPageAction.putValue("Name", CommonsLanguage.getText("generics.edit") + "...");
            }
            editPageAction.setItem(item);
            popup.add(editPageAction);
        }
        else if (pool.equals("privs")) {
            if (editPrivAction == null) {
                editPrivAction = environment.privs.new EditPrivAction(selector.getPane());
                editPrivAction.putValue("Name", CommonsLanguage.getText("generics.edit") + "...");
            }
            editPrivAction.setItem(item);
            popup.add(editPrivAction);
        }
        else if (pool.equals("objects")) {
            if (editObjectAction == null) {
                editObjectAction = environment.objects.new EditObjectAction(selector.getPane());
                editObjectAction.putValue("Name", CommonsLanguage.getText("generics.edit") + "...");
            }
            editObjectAction.setItem(item);
            popup.add(editObjectAction);
        }
        if (moveElementAction == null) {
            moveElementAction = new MoveElementAction(environment, selector.getPane());
            moveElementAction.putValue("Name", CommonsLanguage.getText("generics.move") + "...");
        }
        moveElementAction.setItem(item);
        popup.add(moveElementAction);
        // Delete actions are cached by pool, and getType resolves the PalioType from the pool id
        // string the first time a pool is seen.
        DeleteOmeaAction deleteAction = deleteActions.get(item.getPool());
        if (deleteAction == null) {
            PalioType type = environment.getType(pool);
            deleteAction = new DeleteOmeaAction(environment, type, selector.getPane());
            deleteAction.putValue("Name", CommonsLanguage.getText("generics.delete"));
            deleteActions.put(item.getPool(), deleteAction);
        }
        deleteAction.setItem(item);
        popup.add(deleteAction);
    }
    
    /**
     * item may be null when the menu was opened on empty space.
     */
    private void addExportDirectoryMenu(JPopupMenu popup, OmeaObjectId item) {
        if (exportDirectory == null) {
            exportDirectory = new ExportTypeToPortalFileAction(environment, selector.getPane());
        }
        exportDirectory.setRoot(item);
        popup.add(exportDirectory);
    }

    /**
     * Only objects get the three version-control actions; each is created once, then added and
     * pointed at the clicked item.
     */
    public void addTeamMenu(JPopupMenu compareMenu, OmeaObjectId item) {
        if (item != null && item.getPool().getId().equals("objects")) {
            if (compareLastArchivedAction == null) {
                compareLastArchivedAction = new ShowObjectHistoryAction(ShowObjectHistoryAction.ActionVariant.COMPARE_LAST_ARCHIVED, objectManager, environment, selector.getPane());
                compareLastArchivedAction.putValue("Name", Language.getText("versioning.compare-with-head"));
            }
            
            if (compareLastRevisionAction == null) {
                compareLastRevisionAction = new ShowObjectHistoryAction(ShowObjectHistoryAction.ActionVariant.COMPARE_LAST_REVISION, objectManager, environment, selector.getPane());
                compareLastRevisionAction.putValue("Name", Language.getText("versioning.compare-with-last-revision"));
            }
            
            if (showHistoryAction == null) {
                showHistoryAction = new ShowObjectHistoryAction(ShowObjectHistoryAction.ActionVariant.SHOW_HISTORY, objectManager, environment, selector.getPane());
                showHistoryAction.putValue("Name", Language.getText("versioning.compare-with-other-version"));
            }
            
            
            compareMenu.add(compareLastArchivedAction);
            compareMenu.add(compareLastRevisionAction);
            compareMenu.add(showHistoryAction);
            
            showHistoryAction.setItem(item);
            compareLastArchivedAction.setItem(item);
            compareLastRevisionAction.setItem(item);
        }
    }
    
    
    /**
     * Pairs an element id with its title for sorting; equals and hashCode use both fields, so the
     * same element with a changed title forms a different value.
     */
    private static class SortableData {
        private final OmeaObjectId object;
        private final String title;
        
        public SortableData(OmeaObjectId object, String title) {
            this.object = object;
            this.title = title;
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            
            SortableData that = (SortableData) o;
            
            if (!object.equals(that.object)) return false;
            return title.equals(that.title);
        }
        
        @Override
        public int hashCode() {
            return title.hashCode() + object.hashCode();
        }
    }
    
    /**
     * Both collators use the default locale; SECONDARY strength ignores case differences, while
     * TERTIARY distinguishes them. The comparator uses them in that order, so case only breaks
     * ties.
     */
    private static final Collator caseInsensitiveCollator = Collator.getInstance();
    private static final Collator caseSensitiveCollator = Collator.getInstance();
    static {
        caseInsensitiveCollator.setStrength(Collator.SECONDARY);
        caseSensitiveCollator.setStrength(Collator.TERTIARY);
    }
    
    // typy na poczatku, potem wg tytulu, rodzaju elementu i klucza
    private static final Comparator<SortableData> sortableDataComparator = new Comparator<SortableData>() {
        // The index in this array sets the order between pools when titles tie: types, pages,
        // objects, privs.
        private final String[] pools = new String[] { "types", "pages", "objects", "privs" };
        
        // Orders types before all other kinds, then by title ignoring case, then by title with
        // case, then by pool index, then by numeric key; null titles sort after non-null ones. For
        // example "abc" and "ABC" tie at the first title step and are decided at the second, and a
        // page and an object both titled "x" put the page first.
        public int compare(SortableData o1, SortableData o2) {
            if (o1.object.getPool().getId().equals("types") != o2.object.getPool().getId().equals("types")) {
                return o1.object.getPool().getId().equals("types") ? -1 : 1;
            }
                    
            int result;
            if (o1.title != null && o2.title != null) {
                result = caseInsensitiveCollator.compare(o1.title, o2.title);
            } else if (o1.title != null) {
                result = -1;
            } else if (o2.title != null) {
                result = 1;
            } else {
                result = 0;
            }
            if (result != 0) return result;
            
            if (o1.title != null && o2.title != null) {
                result = caseSensitiveCollator.compare(o1.title, o2.title);
            } else if (o1.title != null) {
                result = -1;
            } else if (o2.title != null) {
                result = 1;
            } else {
                result = 0;
            }
            if (result != 0) return result;
            
            int i1 = CollectionUtils.indexOf(pools, o1.object.getPool().getId());
            int i2 = CollectionUtils.indexOf(pools, o2.object.getPool().getId());
            // Expects every element to belong to one of the four listed pools; the assertion is
            // checked only when assertions are enabled.
            assert i1 != -1 && i2 != -1;
            if (i1 < i2) return -1;
            if (i1 > i2) return 1;
            // Last tie-break by key, cast to SimplePool.Id and Long, so two distinct ids from the
            // same pool still get a fixed order.
            return ((Long) ((SimplePool.Id) o1.object).getKey()).compareTo((Long) ((SimplePool.Id) o2.object).getKey());
        }
    };
    
    
    /**
     * Colours pages in the given set blue and leaves others with a null colour; wrapping the set
     * in a CachedObjectSet serves the contains lookups made for each rendered page.
     */
    public void setUsages(ObjectSetModel<OmeaObjectId> pages) {
        final ObjectSetModel<OmeaObjectId> cachedPages = new CachedObjectSet<OmeaObjectId>(pages);
        class PageUsages extends DynamicFunction<OmeaObjectId, Color> implements ObjectSetListener<OmeaObjectId> {
            @Override
            public ObjectSpace getParameterSpace() {
                return environment.pages.space();
            }
            
            @Override
            public Color getResult(OmeaObjectId object) {
                return cachedPages.contains(object) ? Color.BLUE : null;
            }
            
            public void contentChanged() {
            }
            
            /**
             * Each insertion or removal reports a change for that page only, so its colour is
             * looked up again; contentChanged triggers nothing.
             */
            public void objectInserted(OmeaObjectId object) {
                objectChanged(object);
            }
            
            public void objectRemoved(OmeaObjectId object) {
                objectChanged(object);
            }
        }
        PageUsages pageHighlight = new PageUsages();
        cachedPages.addObjectSetListener(pageHighlight);
        // Replaces the page presentation's colour function, so a later call drops the previous
        // highlight.
        pagePresentation.setColor(pageHighlight);
    }
    
    
    /**
     * Ties the navigator to an editor context: modified elements get style bit 1, and the modified
     * set is reported to the session's version control shortly after each change and again at a
     * long keep-alive interval.
     */
    public void setEditorContext(final ObjectEditContext context) {
        class ObjectModification extends ObjectChangesSupport<OmeaObjectId> implements ChangeListener, TimeoutExecutor.Task {
            private final TimeoutExecutor asynchronousEditionStatusSender, asynchronousEditionStatusKeepAliveSender;
            private Collection<OmeaObjectId> currentlyModifiedObjects = Collections.emptyList();
            
            ObjectModification() {
                super(Spaces.javaClass(OmeaObjectId.class));
                // Delay value 50 for the quick report; the keep-alive uses 2 * 20 * 60 * 1000 =
                // 2,400,000, i.e. 40 minutes in milliseconds.
                asynchronousEditionStatusSender = new TimeoutExecutor(50, this);
                asynchronousEditionStatusKeepAliveSender = new TimeoutExecutor(2 * 20 * 60 * 1000, new TimeoutExecutor.Task() {
                    public void performObjects(Collection<?> objects) throws Throwable {
                        // After reporting, the keep-alive task queues a new object into its own
                        // executor, so once the first state change starts it, it keeps repeating.
                        ObjectModification.this.performObjects(objects);
                        ObjectModification.this.asynchronousEditionStatusKeepAliveSender.addObject("KEEP_ALIVE");
                    }
                });
            }

            /**
             * Notifies only elements whose modified status flipped; with current {A, B} and new
             * {B, C}, C is newly modified and A no longer is, so objectChanged fires for A and C
             * but not for B.
             */
            public void stateChanged(ChangeEvent e) {
                asynchronousEditionStatusSender.addObject(e);
                asynchronousEditionStatusKeepAliveSender.addObject(e);
                Collection<OmeaObjectId> modificationStateChanges = new ArrayList<OmeaObjectId>(3);
                Collection<OmeaObjectId> newModifiedObjects = context.getModifiedItems();
                for (Object object : newModifiedObjects) {
                    OmeaObjectId id = (OmeaObjectId) object;
                    if (!currentlyModifiedObjects.contains(id)) modificationStateChanges.add(id);
                }
                for (OmeaObjectId id : currentlyModifiedObjects) {
                    if (!context.isItemModified(id)) modificationStateChanges.add(id);
                }
                currentlyModifiedObjects = newModifiedObjects;
                for (OmeaObjectId objectId : modificationStateChanges) {
                    objectChanged(objectId);
                }
            }
            
            /**
             * Ignores the queued objects and sends the keys of every currently modified item,
             * sorted and de-duplicated in a TreeSet; OmeaException is shown to the user, and other
             * throwables propagate to the executor.
             */
            public void performObjects(Collection<?> objects) throws Throwable {
                try {
                    Set<Long> ids = new TreeSet<Long>();
                    for (Object o : context.getModifiedItemList()) {
                        ids.add((Long) ((SimplePool.Id) o).getKey());
                    }
                    environment.getSession().versionControlMarkObjectsAsEdited(ids);
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        }
        final ObjectModification objectModification = new ObjectModification();
        context.addModificationStateListener(objectModification);
        // ORs bit 1 for an element modified in the editor into the presentation's previous style;
        // an original style of 2 on a modified element yields 3.
        class ModificationStyleFunction extends DynamicFunction<OmeaObjectId, Integer> {
            private final ObjectFunctionModel<OmeaObjectId, Integer> originalStyle;
            private final ObjectSpace space;
            
            ModificationStyleFunction(ObjectFunctionModel<OmeaObjectId, Integer> originalStyle, ObjectSpace space) {
                this.originalStyle = originalStyle;
                this.space = space;
                // With no original style, only bit 1 can be set; listening to both sources
                // re-evaluates the style when either changes.
                if (originalStyle != null) originalStyle.addObjectChangesListener(this);
                objectModification.addObjectChangesListener(this);
            }
            
            public ObjectSpace getParameterSpace() {
                return space;
            }
            
            public Integer getResult(OmeaObjectId object) throws ResultUnavailableException {
                int style = 0;
                // bit 1: element zmodyfikowany w edytorze
                if (context.isItemModified(object)) style |= 1;
                if (originalStyle != null) style |= originalStyle.getResult(object);
                return style;
            }
        }
        // Applied to pages, objects and privileges; types keep their original style function.
        pagePresentation.setStyle(new ModificationStyleFunction(pagePresentation.extractStyle(), environment.pages.space()));
        objectPresentation.setStyle(new ModificationStyleFunction(objectPresentation.extractStyle(), environment.objects.space()));
        privPresentation.setStyle(new ModificationStyleFunction(privPresentation.extractStyle(), environment.privs.space()));
    }
    
}
