/*
 * Wraps one of two selector setups behind a switchable selector: a single tree of every object in
 * the set, or a master/detail pair. In the pair, a filtered tree shows only objects from the
 * "types" pool, and a list shows non-"types" leaves of the full tree under the chosen master item.
 * The constructor builds the single tree, while the dual pair is built on the first switch to a
 * dual view and then reused. setView swaps the wrapped selector and carries the current selection
 * across. refreshFilters then pushes the master selection into the leaf set feeding the detail
 * list, as just that item in flat mode or all its descendants in deep mode.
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

public class NavigatorTree extends SwitchableSelector {
    /**
     * TREE shows the single tree; DUAL_FLAT and DUAL_DEEP both show the master/detail pair and
     * differ only in which master nodes become parents of the detail list.
     */
    public static enum View {TREE, DUAL_FLAT, DUAL_DEEP}

    private final ObjectTreeModel fullTree;
    private final ObjectSetModel<OmeaObjectId> fullSet;
    private final ObjectPresentation<OmeaObjectId> presentation;
    private final ObjectFunctionModel sortFunction;
    private final Comparator sortMethod;

    private final SelectorPopupHandler<Object> popupHandler;
    private View currentView = View.TREE;

    private final TreeSelector singleSelector;
    private CascadeSelector dualSelector;
    private TreeSelector dualMasterSelector;
    private ListSelector<OmeaObjectId> dualDetailSelector;
    private TreeLeafSetModel<OmeaObjectId> directoryContent;

    public NavigatorTree(
      ObjectSetModel<OmeaObjectId> fullSet,
      ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentFunction,
      ObjectFunctionModel<?, ?> sortFunction,
      Comparator sortMethod,
      ObjectPresentation<OmeaObjectId> presentation,
      SelectorPopupHandler<Object> popupHandler) {
        this.fullSet = fullSet;
        this.sortFunction = sortFunction;
        this.sortMethod = sortMethod;
        this.popupHandler = popupHandler;
        // The full tree is derived from the flat set through the parent function, sorted by the
        // given function and comparator, and is the source for both the single tree and the dual
        // master's filtered tree.
        this.fullTree = new SetBasedTreeModel<OmeaObjectId>(fullSet, parentFunction, sortFunction, sortMethod);
        this.presentation = presentation;
        this.singleSelector = createTreeSelector(fullTree, presentation, fullSet, true);
        // When the short-code configuration element changes, the single tree's UI is updated so
        // its rows are re-rendered; adding or removing child elements is ignored.
        DesignerConfiguration.shortCodeInTree().addConfigurationListener(new ConfigurationListener() {
            public void contentChanged(Configuration.Element source) {
                singleSelector.getControl().updateUI();
            }

            public void childRemoved(Configuration.Element parent, Configuration.Element child) {
            }

            public void childAdded(Configuration.Element parent, Configuration.Element child) {
            }
        });
        // The single tree is wrapped first, matching the TREE default of currentView.
        this.setWrappedSelector(singleSelector);
    }

    /**
     * Builds a JTree with a hidden root and root handles, rendered through the presentation,
     * inside a scroll pane whose border reflects the combined transfer state of presentation and
     * tree. Transfer errors are shown in the pane only when forwardTransferErrors is true: the
     * constructor passes true and the dual master passes false.
     */
    private TreeSelector createTreeSelector(ObjectTreeModel tree, ObjectPresentation presentation, ObjectSetModel set, boolean forwardTransferErrors) {
        CommonTree jTree = new CommonTree(tree, new ObjectChangesModel[]{presentation});
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(presentation, tree);
        TreeSelector selector = new TreeSelector(jTree,
          new ObjectTransferBorder(new JScrollPane(jTree), allTransfers), tree, set);
        selector.setPopupHandler(popupHandler);
        if (forwardTransferErrors)
            OmeaLogger.showTransferErrors(getPane_2(), allTransfers);
        return selector;
    }

    public void setView(View view) {
        // The previous view is read before currentView is overwritten, so the swap and selection
        // carry-over happen only when crossing between single and dual; going from DUAL_FLAT to
        // DUAL_DEEP keeps the same selector and only refreshes the filters.
        boolean wasDual = currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;
        currentView = view;
        boolean willDual = currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT;
        if (willDual) {
            // The dual selectors are created once, on the first switch into a dual view, and kept
            // for every later switch.
            if (dualSelector == null) {
                // The master's filter accepts only OmeaObjectId values whose pool id is "types".
                dualMasterSelector = createTreeSelector(new FilterableTreeModel(fullTree) {
                    @Override
                    protected boolean mayBeIncluded(Object value) {
                        return value instanceof OmeaObjectId && ((OmeaObjectId) value).getPool().getId().equals("types");
                    }
                }, presentation, fullSet, false);
                // The detail set accepts leaves whose pool id is not "types"; the parents it draws
                // from are set later through setParents in setDetails.
                directoryContent = new TreeLeafSetModel<OmeaObjectId>(Spaces.javaClass(OmeaObjectId.class), fullTree) {
                    @Override
                    protected boolean mayBeIncluded(OmeaObjectId object) {
                        return !object.getPool().getId().equals("types");
                    }
                };
                // The list uses the same sort function and comparator as the full tree, so detail
                // order follows the same rule as tree order.
                final SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(directoryContent, sortFunction, sortMethod);
                final JList jList = new JList(SwingModels.createList(list, presentation));
                jList.setCellRenderer(SwingModels.createListRenderer(presentation));

                dualDetailSelector = new ListSelector<OmeaObjectId>(jList,
                  new ObjectTransferBorder(new JScrollPane(jList),
                    OmeaModels.compoundTransferModels(presentation, list)
                  ), list, null);
                dualDetailSelector.setPopupHandler(popupHandler);
                OmeaLogger.showTransferErrors(getPane_2(), list);

                // Selecting a detail item moves the master selection to that item's parent in the
                // full tree; changing the master item re-runs refreshFilters to refill the detail
                // list.
                dualSelector = new CascadeSelector(dualMasterSelector, dualDetailSelector,
                  new CascadeSelector.CascadeHandler() {
                      public void adjustMasterSelector(CascadeSelector selector, Object newDetailItem) {
                          if (newDetailItem == null)
                              return;
                          if (newDetailItem instanceof OmeaObjectId)
                              selector.getMasterSelector().setSelectedItem(fullTree.getParent(newDetailItem));
                      }

                      public void adjustDetailSelector(CascadeSelector selector, final Object newMasterItem) {
                          NavigatorTree.this.refreshFilters();
                      }
                  }
                ) {
                    @Override
                    protected JComponent createPane(Selector masterSelector, Selector detailSelector) {
                        // The split pane built by the superclass has its border removed.
                        JComponent split = super.createPane(masterSelector, detailSelector);
                        split.setBorder(null);
                        return split;
                    }
                };
            }
            // On entry from the single view, a selected "types" item goes to the master tree, and
            // any other id is handed to the cascade selector itself.
            if (!wasDual) {
                Object lastSelected = singleSelector.getSelectedItem();
                setWrappedSelector(dualSelector);
                if (lastSelected instanceof OmeaObjectId)
                    if (((OmeaObjectId) lastSelected).getPool().getId().equals("types"))
                        dualMasterSelector.setSelectedItem(lastSelected);
                    else
                        dualSelector.setSelectedItem(lastSelected);
            }
        } else
            if (wasDual) {
                // Leaving a dual view prefers the detail list's selection and falls back to the
                // master's; if both are null, the single tree's own selection is left unchanged.
                Object lastSelected = dualDetailSelector.getSelectedItem();
                if (lastSelected == null)
                    lastSelected = dualMasterSelector.getSelectedItem();
                setWrappedSelector(singleSelector);
                if (lastSelected != null)
                    singleSelector.setSelectedItem(lastSelected);
            }
        // Runs after every view change, including the first switch into a dual view, so the detail
        // list matches the current master item; in TREE it returns at once.
        refreshFilters();
    }

    /**
     * Acts only in a dual view and only when the master selection is an OmeaObjectId; otherwise
     * the detail parents stay as they were.
     */
    private void refreshFilters() {
        if (currentView != View.DUAL_DEEP && currentView != View.DUAL_FLAT)
            return;
        final Object newMasterItem = dualMasterSelector.getSelectedItem();
        if (newMasterItem instanceof OmeaObjectId)
            if (currentView == View.DUAL_DEEP) {
                final ObjectTreeModel tree = dualMasterSelector.getMapper();
                Runnable selectDescendants = new Runnable() {
                    public void run() {
                        Collection<Object> ids = OmeaModels.getAllDescendants(tree, newMasterItem);
                        ObjectTransferState state = tree.getObjectTransferState();
                        // If the model is still WAITING when the runnable runs, the runnable
                        // re-queues itself; any other state that is not READY drops the update.
                        if (state == ObjectTransferState.READY) {
                            setDetails(ids);
                        } else if (state == ObjectTransferState.WAITING)
                            OmeaModels.invokeWhenReady(tree, this, null);
                    }
                };
                OmeaModels.invokeWhenReady(tree, selectDescendants, null);
            } else
                setDetails(Collections.singleton(newMasterItem));
    }

    /**
     * Passes null parents when no dual view is active, which covers a deferred deep update
     * finishing after a switch back to TREE; before the dual selectors exist it does nothing.
     */
    private void setDetails(Collection<Object> types) {
        if (directoryContent != null)
            directoryContent.setParents(
              currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT ?
                types :
                null);
    }

    /**
     * Focuses the control of whichever selector is shown: the detail list in dual views, the tree
     * otherwise.
     */
    public void requestFocusInWindow() {
        if (currentView == View.DUAL_DEEP || currentView == View.DUAL_FLAT)
            dualDetailSelector.getControl().requestFocusInWindow();
        else
            singleSelector.getControl().requestFocusInWindow();
    }
}
