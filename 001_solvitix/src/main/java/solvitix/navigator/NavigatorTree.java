/*
 * Shows one data set for navigation through a selector that switches between a single hierarchy
 * and a master-detail pair. The constructor builds a tree from the data, parent and sort functions
 * and wraps a tree selector around it. On its first dual request, setView builds the dual pair,
 * keeps the selection across the switch, then calls refreshFilters. In the dual views the master
 * tree lists only ids of the "types" pool, and the detail list shows the other leaves under either
 * the selected type (DUAL_FLAT) or its descendants (DUAL_DEEP), passed in through setDetails.
 * currentView is read by every view-dependent method, so setView assigns it before refreshing.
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
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.Messages;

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
import torn.omea.gui.swing.SwingModels;

/**
 * Class for showing of data from multiple perspectives for navigation. Its
 * selector presents data either as hierarchy, or double-list of types (left)
 * and details (right) if the actual type is selected in master list.
 */
public class NavigatorTree extends SwitchableSelector {
    /**
     * Modes accepted by setView; TREE uses the single selector, while both DUAL values use the
     * cascade and differ only in which types feed the detail list.
     */
    public enum View {
        TREE, DUAL_FLAT, DUAL_DEEP;
    }

    /**
     * Hierarchy over all data, shared by the single selector, the filtered master tree and the
     * detail leaf set, so every view reads one model.
     */
    private final ObjectTreeModel fullTree;
    private final ObjectSetModel<OmeaObjectId> fullSet;
    private final ObjectPresentation presentation;
    /**
     * Sort function and comparator are kept so the detail list, built later in setView, sorts with
     * the same rules as the tree.
     */
    private final ObjectFunctionModel sortFunction;
    private final Comparator sortMethod;
    /**
     * Given to every selector created here, so context menus behave alike in each view.
     */
    private final SelectorPopupHandler<Object> popupHandler;

    /** Currently active view. */
    private View currentView = View.TREE;

    /** Part for single view of all data in hierarchy. */
    private final TreeSelector singleSelector;

    /** Part for two-column view - both types by hierarchy and details. */
    private CascadeSelector dualSelector;

    /** The hierarchical tree part. */
    private TreeSelector dualMasterSelector;

    /** The detail list part. */
    private ListSelector<OmeaObjectId> dualDetailSelector;
    /**
     * Leaf set behind the detail list; it stays null until a dual view is first chosen, which is
     * why setDetails checks it.
     */
    private TreeLeafSetModel<OmeaObjectId> directoryContent;

    /** Creates basic part of tree. */
    public NavigatorTree(ObjectSetModel<OmeaObjectId> allData, ObjectFunctionModel parent, ObjectFunctionModel sort,
            Comparator sortMethod, ObjectPresentation presentation, SelectorPopupHandler<Object> popupHandler) {
        this.fullSet = allData;
        this.sortFunction = sort;
        this.sortMethod = sortMethod;
        this.popupHandler = popupHandler;
        fullTree = new SetBasedTreeModel(allData, parent, sort, sortMethod);
        this.presentation = presentation;
        // popupHandler is assigned above because createTreeSelector reads the field; passing true
        // makes the main tree report its transfer errors.
        singleSelector = createTreeSelector(fullTree, presentation, allData, true);
        // When the short-code setting changes, updateUI reinstalls the tree's UI so its cells are
        // rendered again; only content changes matter, so the child callbacks do nothing.
        DesignerConfiguration.shortCodeInTree().addConfigurationListener(new ConfigurationListener() {
            public void contentChanged(Configuration.Element source) {
                singleSelector.getControl().updateUI();
            }

            public void childRemoved(Configuration.Element parent, Configuration.Element child) {
            }

            public void childAdded(Configuration.Element parent, Configuration.Element child) {
            }
        });
        // TREE is the starting view, matching the initial value of currentView.
        setWrappedSelector(singleSelector);

    }

    /** Creates a selector displaying the original content in hierarchy. */
    private TreeSelector createTreeSelector(ObjectTreeModel tree, ObjectPresentation presentation, ObjectSetModel set,
            boolean forwardTransferErrors) {
        // Root is hidden and root handles are shown, so top-level nodes act as roots; the
        // presentation is passed as a change model so the tree reacts when it changes.
        CommonTree jTree = new CommonTree(tree, new ObjectChangesModel[]{presentation});
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
        // The border and the error reporter watch the combined transfer state of the presentation
        // and the tree.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[]{presentation,
                tree});
        TreeSelector selector = new TreeSelector(jTree, new ObjectTransferBorder(new JScrollPane(jTree), allTransfers),
                tree, set);
        selector.setPopupHandler(popupHandler);
        // The dual master passes false; its filtered tree wraps fullTree, whose transfers the
        // single selector's reporter already covers.
        if (forwardTransferErrors) {
            Messages.showTransferErrors(getPane_2(), allTransfers);
        }
        return selector;
    }

    public void setView(View view) {
        // wasDual must be computed from the old view before currentView is overwritten; selection
        // is carried only between single and dual, so DUAL_FLAT to DUAL_DEEP just refreshes the
        // filter.
        boolean wasDual = currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;
        currentView = view;
        boolean willDual = currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;
        if (willDual) {
            if (dualSelector == null) {
                // The master tree keeps only ids from the "types" pool, showing the type hierarchy
                // without items.
                dualMasterSelector = createTreeSelector(new FilterableTreeModel(fullTree) {
                    @Override
                    protected boolean mayBeIncluded(Object value) {
                        return (value instanceof OmeaObjectId)
                                && ((OmeaObjectId) value).getPool().getId().equals("types");
                    }
                }, presentation, fullSet, false);
                // Detail set gathers leaves of fullTree outside the "types" pool; which parents
                // they are drawn from is set later through setDetails.
                directoryContent = new TreeLeafSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class), fullTree) {
                    @Override
                    protected boolean mayBeIncluded(OmeaObjectId object) {
                        return !object.getPool().getId().equals("types");
                    }
                };

                SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(directoryContent,
                        sortFunction, sortMethod);

                JList jList = new JList(SwingModels.createList(list, presentation));
                jList.setCellRenderer(SwingModels.createListRenderer(presentation));

                // The detail selector gets a null set, and its transfer errors are reported
                // through the list model below.
                dualDetailSelector = new ListSelector<OmeaObjectId>(jList, new ObjectTransferBorder(
                        new JScrollPane(jList), OmeaModels.compoundTransferModels(new ObjectTransferModel[]{
                                presentation, list})), list, null);
                dualDetailSelector.setPopupHandler(popupHandler);
                Messages.showTransferErrors(getPane_2(), list);

                // Links the two parts: a chosen detail item selects its parent in the master tree,
                // and any master change re-runs refreshFilters, which reads the master selection
                // itself.
                dualSelector = new CascadeSelector(dualMasterSelector, dualDetailSelector,
                        new CascadeSelector.CascadeHandler() {
                            public void adjustMasterSelector(CascadeSelector selector, Object newDetailItem) {
                                // A cleared detail selection leaves the master selection as it is.
                                if (newDetailItem == null) {
                                    return;
                                }
                                if (newDetailItem instanceof OmeaObjectId) {
                                    selector
                                            .getMasterSelector()
                                            .setSelectedItem(
                                                    fullTree.getParent((OmeaObjectId) newDetailItem));
                                }
                            }

                            public void adjustDetailSelector(CascadeSelector selector, Object newMasterItem) {
                                refreshFilters();
                            }
                        }) {
                    @Override
                    protected JComponent createPane(Selector masterSelector, Selector detailSelector) {
                        JComponent split = super.createPane(masterSelector, detailSelector);
                        split.setBorder(null);
                        return split;
                    }
                };
            }
            // Selection is carried only when coming from TREE: a selected type goes into the
            // master tree, any other object is handed to the cascade as a whole.
            if (!wasDual) {
                Object lastSelected = singleSelector.getSelectedItem();

                setWrappedSelector(dualSelector);

                if (lastSelected instanceof OmeaObjectId) {
                    if (((OmeaObjectId) lastSelected).getPool().getId().equals("types")) {
                        dualMasterSelector.setSelectedItem(lastSelected);
                    } else {
                        dualSelector.setSelectedItem(lastSelected);
                    }
                }
            }
        } else if (wasDual) {
            // The detail selection wins; with none, the master type is used, so a type T selected
            // alone stays selected in TREE.
            Object lastSelected = dualDetailSelector.getSelectedItem();
            if (lastSelected == null) {
                lastSelected = dualMasterSelector.getSelectedItem();
            }
            setWrappedSelector(singleSelector);
            if (lastSelected != null) {
                singleSelector.setSelectedItem(lastSelected);
            }
        }
        // Runs on every call, including TREE, where refreshFilters does nothing.
        refreshFilters();
    }

    private void refreshFilters() {
        // A null or non-id master selection leaves the detail content unchanged.
        if (currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT) {
            Object newMasterItem = dualMasterSelector.getSelectedItem();
            if (newMasterItem instanceof OmeaObjectId) {
                if (currentView == View.DUAL_DEEP) {
                    // DUAL_DEEP gathers all descendants of the selected type in the filtered tree,
                    // which holds only types; if the tree is still WAITING the runnable registers
                    // itself again, so it retries until READY, and other states drop the update.
                    final ObjectTreeModel tree = dualMasterSelector.getMapper();
                    Runnable selectDescendants = new Runnable() {
                        public void run() {
                            Collection<Object> ids = OmeaModels.getAllDescendants(tree, newMasterItem);
                            ObjectTransferState state = tree.getObjectTransferState();
                            if (state == ObjectTransferState.READY) {
                                setDetails(ids);
                            } else if (state == ObjectTransferState.WAITING) {
                                OmeaModels.invokeWhenReady(tree, this, null);
                            }
                        }
                    };
                    OmeaModels.invokeWhenReady(tree, selectDescendants, null);
                } else {
                    // DUAL_FLAT uses only the selected type as parent of the detail leaves.
                    setDetails(Collections.singleton(newMasterItem));
                }
            }
        }
    }

    private void setDetails(Collection<Object> types) {
        // Skipped before the dual views are first built; outside the dual views null is passed
        // instead of the given types.
        if (directoryContent != null) {
            directoryContent.setParents((currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT) ? types : null);
        }
    }

    public void requestFocus() {
        // In the dual views focus goes to the detail list, not to the master tree.
        if (currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT) {
            dualDetailSelector.getControl().requestFocus();
        } else {
            singleSelector.getControl().requestFocus();
        }
    }

}
