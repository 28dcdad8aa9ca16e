/*
 * Presents a set of objects either as a single tree or as a split master/detail view, and switches
 * between these on request. One tree is built from fullSet with the palioParent function and sort
 * settings, and it is shared by every view. The dual view is built lazily on first use. Its master
 * tree shows only nodes from the "types" pool, and its detail list shows the non-"types" leaves
 * whose parents are the selected type (DUAL_FLAT) or all its descendants (DUAL_DEEP). When the
 * view changes, the current selection is carried over. refreshFilters keeps the detail list in
 * step with the master selection and with currentView.
 */
package solvitix.navigator;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.gui.CommonTree;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.TreeLeafSetModel;
import torn.omea.gui.models.trees.FilterableTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.SwitchableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;

public class NavigatorTree extends SwitchableSelector
    {
    /**
     * TREE shows the single tree; both DUAL values show the master/detail split and differ only in
     * which parents feed the detail list.
     */
    public static enum View {TREE, DUAL_FLAT, DUAL_DEEP};

    /**
     * Shared by the single selector, the filtered master tree and the leaf set, so all views
     * reflect the same hierarchy.
     */
    private final ObjectTreeModel fullTree;
    private final ObjectSetModel<OmeaObjectId> fullSet;
    private final ObjectPresentation presentation;
    private final ObjectFunctionModel sortFunction;
    private final Comparator sortMethod;
    private final SelectorPopupHandler<Object> popupHandler;
    /**
     * Starts as TREE to match the single selector wrapped in the constructor.
     */
    private View currentView = View.TREE;

    private final TreeSelector singleSelector;

    /**
     * This and the next three fields stay null until setView first enters a dual view; code that
     * touches them first checks that the view is dual.
     */
    private CascadeSelector dualSelector;
    private TreeSelector dualMasterSelector;
    private ListSelector<OmeaObjectId> dualDetailSelector;
    private TreeLeafSetModel<OmeaObjectId> directoryContent;

    public NavigatorTree(ObjectSetModel<OmeaObjectId> fullSet,
                         final ObjectFunctionModel palioParent,
                         ObjectFunctionModel sortFunction,
                         Comparator sortMethod,
                         ObjectPresentation presentation,
                         SelectorPopupHandler<Object> popupHandler)
        {
        this.fullSet = fullSet;
        this.sortFunction = sortFunction;
        this.sortMethod = sortMethod;
        this.popupHandler = popupHandler;

        fullTree = new SetBasedTreeModel(fullSet, palioParent, sortFunction, sortMethod);
        this.presentation = presentation;
        singleSelector = createTreeSelector(fullTree, presentation, fullSet, true);

        // When the short-code-in-tree setting changes, updateUI forces the tree to render again;
        // adding or removing child elements is ignored.
        DesignerConfiguration.shortCodeInTree().addConfigurationListener(new ConfigurationListener()
            {
            public void childAdded(Configuration.Element parent, Configuration.Element child)
                {
                }

            public void childRemoved(Configuration.Element parent, Configuration.Element child)
                {
                }

            public void contentChanged(Configuration.Element element)
                {
                singleSelector.getControl().updateUI();
                }
            });

        setWrappedSelector(singleSelector);
        }

    /**
     * The transfer border and error reporting watch the presentation and the tree combined, so
     * loading in either shows up. The master tree passes false and does not report transfer errors
     * itself.
     */
    private TreeSelector createTreeSelector(ObjectTreeModel tree, ObjectPresentation presentation, ObjectSetModel set, boolean forwardTransferErrors)
        {
        CommonTree jTree = new CommonTree(tree, new ObjectChangesModel[] {presentation});
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
        final ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] {presentation, tree});

        TreeSelector selector = new TreeSelector(
                jTree,
                new ObjectTransferBorder(new JScrollPane(jTree), allTransfers),
                tree,
                set);
        selector.setPopupHandler(popupHandler);
        if (forwardTransferErrors)
           OmeaLogger.showTransferErrors(getPane(), allTransfers);
        return selector;
        }

    /**
     * wasDual and willDual are computed around the assignment. For example, switching from
     * DUAL_FLAT to DUAL_DEEP keeps the dual selector wrapped and only runs refreshFilters with the
     * new mode.
     */
    public void setView(final View view)
        {
        boolean wasDual =  currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;
        currentView = view;
        boolean willDual =  currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;

        if (willDual)
            {
            // Built once and reused by every later switch into a dual view.
            if (dualSelector == null)
                {
                dualMasterSelector = createTreeSelector(
                        new FilterableTreeModel(fullTree)
                                {
                                protected boolean mayBeIncluded(Object node)
                                    {
                                    // The master keeps only object ids whose pool id is "types".
                                    return (node instanceof OmeaObjectId) && ((OmeaObjectId) node).getPool().getId().equals("types");
                                    }
                                },
                                    presentation,
                                    fullSet,
                                    false
                );

                // Leaves of the full tree outside the "types" pool; which parents count is set
                // later through setParents in setDetails.
                directoryContent = new TreeLeafSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class), fullTree)
                        {
                        protected boolean mayBeIncluded(OmeaObjectId object)
                            {
                            return !object.getPool().getId().equals("types");
                            }
                        };
                SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(directoryContent, sortFunction, sortMethod);
                JList jList = new JList(SwingModels.createList(list, presentation));
                jList.setCellRenderer(SwingModels.createListRenderer(presentation));
                dualDetailSelector = new ListSelector<OmeaObjectId>(
                        jList,
                            new ObjectTransferBorder(
                                    new JScrollPane(jList),
                                    OmeaModels.compoundTransferModels(new ObjectTransferModel[] {presentation, list})
                            ),
                            list,
                            null
                            );
                dualDetailSelector.setPopupHandler(popupHandler);
                // The detail list reports its own transfer errors because the master was created
                // without forwarding.
                OmeaLogger.showTransferErrors(getPane(), list);

                dualSelector = new CascadeSelector(dualMasterSelector, dualDetailSelector, new CascadeSelector.CascadeHandler()
                    {
                    // Selecting a detail object selects its parent from the full tree in the
                    // master. A null detail is ignored, so clearing the list leaves the master
                    // alone.
                    public void adjustMasterSelector(CascadeSelector selector, Object newDetailItem)
                        {
                        if (newDetailItem == null)
                            return;

                        if (newDetailItem instanceof OmeaObjectId)
                            selector.getMasterSelector().setSelectedItem(fullTree.getParent(newDetailItem));
                        }

                    // Any master change recomputes the detail list's parents.
                    public void adjustDetailSelector(CascadeSelector selector, Object newMasterItem)
                        {
                        refreshFilters();
                        }
                    })
                    {
                    protected JComponent createPane(Selector masterSelector, Selector detailSelector)
                        {
                        JComponent split = super.createPane(masterSelector, detailSelector);
                        split.setBorder(null);
                        return split;
                        }
                    };
                }

            // Entering a dual view from the tree: a selected "types" object goes to the master,
            // and any other object goes to the cascade selector as a whole.
            if (!wasDual)
                {
                Object lastSelected = singleSelector.getSelectedItem();
                setWrappedSelector(dualSelector);
                if (lastSelected instanceof OmeaObjectId)
                    {
                    if (((OmeaObjectId) lastSelected).getPool().getId().equals("types"))
                        dualMasterSelector.setSelectedItem(lastSelected);
                    else
                        dualSelector.setSelectedItem(lastSelected);
                    }
                }
            }
        else
            {
            if (wasDual)
                {
                // Leaving a dual view: the detail selection is preferred, and the master selection
                // is used when the list has none.
                Object lastSelected = dualDetailSelector.getSelectedItem();
                if (lastSelected == null)
                    lastSelected = dualMasterSelector.getSelectedItem();
                setWrappedSelector(singleSelector);
                if (lastSelected != null)
                    singleSelector.setSelectedItem(lastSelected);
                }
            }

        // Runs after every switch, so the detail list matches the new mode; in TREE it returns at
        // once.
        refreshFilters();
        }

    @SuppressWarnings({"unchecked", "CallToThreadDumpStack"})
    private void refreshFilters()
        {
        // Outside the dual views the dual fields may still be null, so nothing is done.
        if (!(currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT))
            return;

        final Object newMasterItem = dualMasterSelector.getSelectedItem();
        if (newMasterItem instanceof OmeaObjectId)
            {
            if (currentView == View.DUAL_DEEP)
                {

                // Descendants are taken from the filtered master tree, so only "types" nodes are
                // collected as parents.
                final ObjectTreeModel tree = dualMasterSelector.getMapper();
                Runnable selectDescendants = new Runnable()
                    {
                    // Runs once the tree is ready. If the state is still WAITING it schedules
                    // itself again, and any other state ends it without changing the details.
                    public void run()
                        {
                        Collection<Object> ids = OmeaModels.getAllDescendants(tree, newMasterItem);
                        ObjectTransferState state = tree.getObjectTransferState();
                        if (state == ObjectTransferState.READY)
                            NavigatorTree.this.setDetails(ids);
                        else
                            if (state == ObjectTransferState.WAITING)
                                OmeaModels.invokeWhenReady(tree, this, null);
                        }
                    };
                OmeaModels.invokeWhenReady(tree, selectDescendants, null);
                }
            else
                setDetails(Collections.singleton(newMasterItem));
            }
        }

    /**
     * Because DUAL_DEEP applies its result later, the view may have returned to TREE by then. In
     * that case null is passed instead of the collected ids, and the check on directoryContent
     * covers a dual view that was never built.
     */
    private void setDetails(Collection<Object> types)
        {
        if (directoryContent != null)
            directoryContent.setParents((currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT) ? types : null);
        }

    /**
     * Focus goes to the detail list in a dual view, otherwise to the single tree.
     */
    public void requestFocus()
        {
        if (currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT)
            dualDetailSelector.getControl().requestFocus();
        else
            singleSelector.getControl().requestFocus();
        }
    }
