/*
 * Static factory for object selectors, cascades and split panes built on the generic object-set,
 * list and table models of the GUI framework. A typical pane is put together in layers:
 * createTableSelector or createPalioTableSelector build the table, createSelectionPane adds the
 * top menu with create, delete and refresh actions, and createSelectorEditorPane puts that
 * selector beside an editor in a split with keyboard shortcuts. genericCascadeHandler filters a
 * detail set by the type chosen in a master selector and reads the shared facilitiesPreferences
 * node. Several helpers defer work until a model's transfer is ready, using
 * OmeaModels.invokeWhenReady.
 */
package solvitix.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import solvitix.main.ModuleManager;
import solvitix.modules.history.HistoryManager;
import solvitix.prefs.shortcut.ShortcutPreferenceChangeListener;
import solvitix.prefs.shortcut.ShortcutPreferencesManager;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.CommonTable;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.SharedBorders;
import palio.application.session.OmeaEnvironment;
import palio.application.session.OmeaType;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Factory;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.AffinityFeature;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectionAcceptanceInterface;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Static factory for typical components, which are based on generic GUI models and
 * some configuration parameter.
 */
public class GenericComponents
  {
  private GenericComponents()
    {}

  /**
   * Preference node shared by every method here. Only SELECTING_TYPE_SELECTS_SUBTYPES is read from
   * it, and changes to that key are listened for in genericCascadeHandler.
   */
  public static final Preferences facilitiesPreferences = Preferences.getGlobalInstance()
      .node("/gui/facilities");
  public static final String SELECTING_TYPE_SELECTS_SUBTYPES = "selecting-type-selects-subtypes";
  /**
   * Shortcut preference keys; their keystrokes are looked up in ShortcutPreferencesManager to bind
   * the show and hide actions of the selector pane in createHorizontalSplitWithShortcuts.
   */
  public static final String SHOW_SELECTOR_PANE_KEY="objects.showObjectSelectorPane";
  public static final String HIDE_SELECTOR_PANE_KEY="objects.minimizeObjectSelectorPane";

  /**
   * Builds a cascade handler that keeps master and detail in step through the detail pool's "type"
   * reference. Picking a detail moves the master to that detail's type, and picking a master
   * narrows the details' filter. The handler also listens to facilitiesPreferences, and its
   * disposal goes into the given disposables, so the listener is removed when they are disposed.
   */
  public static CascadeSelector.CascadeHandler genericCascadeHandler(final PalioEnvironment context, final QuerySetModel details,
      Disposables disposables)
    {
    final Reference detailToMaster = OmeaFunctions.path(details.getPool(), "type");
    class Handler implements CascadeSelector.CascadeHandler, PreferenceChangeListener
      {
      /**
       * Remembers the last master item, so a preference change can rebuild the filter without a
       * new selection.
       */
      Object lastMasterItem;
      public void adjustMasterSelector(CascadeSelector selector, Object newDetailItem)
        {
        try
          {
          // Only object ids are followed; any other value, such as null, leaves the master
          // selector as it is.
          if (newDetailItem instanceof OmeaObjectId)
            {
            // Resolves the detail's type through the "type" path in the environment's context and
            // selects that type in the master selector. A resolution failure is reported in an
            // error dialog and does not propagate.
            selector.getMasterSelector().setSelectedItem(
                detailToMaster.getResult(context.context(), (OmeaObjectId) newDetailItem));
            }
          }
        catch (OmeaException e)
          {
          Messages.showErrorMessage(e);
          }
        }

      public void preferenceChange(PreferenceChangeEvent e)
        {
        // Re-applies the filter for the current master, so turning subtype selection on or off
        // takes effect at once.
        updateDetailView(lastMasterItem);
        }

      public void adjustDetailSelector(CascadeSelector selector, final Object newMasterItem)
        {
        lastMasterItem = newMasterItem;
        updateDetailView(newMasterItem);
        }

      private void updateDetailView(Object newMasterItem)
        {
        // Non-id masters leave the current detail filter unchanged.
        if (newMasterItem instanceof OmeaObjectId)
          {
          // The default is true, so the filter includes subtypes unless the preference is turned
          // off.
          if (facilitiesPreferences.getBoolean(SELECTING_TYPE_SELECTS_SUBTYPES, true))
            {
            final ObjectTreeModel tree = context.types.treeModel();
            // Collecting descendants needs a loaded type tree, so the work runs through
            // invokeWhenReady.
            final Runnable selectDescendants = new Runnable()
              {
              public void run()
                {
                Collection ids = OmeaModels.getAllDescendants(tree, newMasterItem);
                ObjectTransferState state = tree.getObjectTransferState();
                // When the tree is ready, the filter keeps details whose type is one of the
                // collected ids. When it is still waiting, the runnable queues itself again. Any
                // other transfer state leaves the filter untouched.
                if (state == ObjectTransferState.READY)
                  {
                  details.setFilter(Queries.refAccessOneOf(detailToMaster, ids));
                  }
                else if (state == ObjectTransferState.WAITING)
                  {
                  OmeaModels.invokeWhenReady(tree, this, null);
                  }
                }
              };
            OmeaModels.invokeWhenReady(tree, selectDescendants, null);
            }
          else
            {
            // With subtype selection off, only details whose type is exactly the chosen master
            // pass the filter.
            details.setFilter(Queries.refAccess(detailToMaster, (OmeaObjectId) newMasterItem));
            }
          }
        }

      }
    Handler handler = new Handler();
    disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(facilitiesPreferences,
        SELECTING_TYPE_SELECTS_SUBTYPES, handler, false));
    return handler;
    }

  /**
   * Expands every node of the tree once, after the tree is first shown and the transfer model is
   * ready. A tree that is already showing is handled at once; otherwise the expansion waits for
   * the first ancestor-added event.
   */
  public static void expandAllAfterFirstExposition(final JTree tree, final ObjectTransferModel transfer)
    {
    final Runnable whenReady = new Runnable()
      {
      public void run()
        {
        GUIUtils.expandAll(tree);
        }
      };
    if (tree.isShowing()) OmeaModels.invokeWhenReady(transfer, whenReady, null);
    else
      {
      tree.addAncestorListener(new AncestorListener()
        {
        public void ancestorAdded(AncestorEvent event)
          {
          // The listener removes itself first, so later re-parenting of the tree does not expand
          // it again.
          tree.removeAncestorListener(this);
          OmeaModels.invokeWhenReady(transfer, whenReady, null);
          }

        public void ancestorRemoved(AncestorEvent event)
          {
          }

        public void ancestorMoved(AncestorEvent event)
          {
          }
        });
      }
    }

  public static ListSelector createDefaultListSelector(final PalioEnvironment env, final ObjectSetModel<OmeaObjectId> items, final boolean autoSelectionEnabled)
    {
    // Items are listed in ascending order of the title taken from the environment's cached list
    // presentation.
    final AbstractPresentation<OmeaObjectId> content = env.cachedGlobalPresentationForList();
    final SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(
            items, content.extractTitle(), Comparators.default_ascending);
    // The same presentation renders the rows and supplies the sort key, so the order matches the
    // visible titles.
    final ListSelector<OmeaObjectId> selector = SwingFactory.createListSelector(list, content, items, true);
    selector.setAutoSelectionEnabled(autoSelectionEnabled);
    return selector;
    }

  /**
   * Cascade selector whose pane stacks the master selector above the detail selector in a
   * borderless vertical split, with the divider at 0.6.
   */
  public static CascadeSelector createVerticallySplitCascadeSelector(Selector masterSelector, Selector detailSelector, CascadeSelector.CascadeHandler cascadeHandler)
    {
    return new CascadeSelector(masterSelector, detailSelector, cascadeHandler)
      {
      protected JComponent createPane(Selector masterSelector, Selector detailSelector)
        {
        final JSplitPane pane = Utils.createVerticalSplit(masterSelector.getPane(),
            detailSelector.getPane(), 0.6f);
        pane.setBorder(SharedBorders.empty);
        return pane;
        }
      };
    }

  /**
   * Links the editor to the selector's selection and places them side by side, selector on the
   * left, at the given split position.
   */
  public static Container createSelectorEditorPane(final Selector selector, Editor editor, float splitPosition)
    {
    Editors.connectSelectorToEditor(editor, selector);
    final JSplitPane mainSplit = createHorizontalSplitWithShortcuts(selector.getPane(), editor.getPane(), splitPosition);
    mainSplit.setPreferredSize(new Dimension(800, 600));
    return mainSplit;
    }

  /**
   * Horizontal split whose left component can be collapsed and restored with keyboard shortcuts
   * taken from the shortcut preferences. The bindings follow later changes to those preferences
   * through a listener registered with ShortcutPreferencesManager.
   */
  public static JSplitPane createHorizontalSplitWithShortcuts(Component left, Component right, float location) {
    final JSplitPane splitPane = Utils.createHorizontalSplit(left, right, location);
    // A zero minimum size keeps the left component from blocking the divider when it moves almost
    // to the left edge.
    left.setMinimumSize(new Dimension(0, 0));
    Action hideSelectorAction = new ExtendedAction("Schowaj selekcję obiektów",
            new Property(Action.ACCELERATOR_KEY, ShortcutPreferencesManager.getInstance().getKeyStroke(HIDE_SELECTOR_PANE_KEY))) {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Collapsing sets the divider to 1. A divider already at 1 or less is left alone, so
            // the last divider location still holds the width to restore.
            if (splitPane.getDividerLocation() > 1) splitPane.setDividerLocation(1);
        }
    };
    Action showSelectorAction = new ExtendedAction("Pokaż selekcję obiektów",
            new Property(Action.ACCELERATOR_KEY, ShortcutPreferencesManager.getInstance().getKeyStroke(SHOW_SELECTOR_PANE_KEY))) {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Restores the width from before the collapse. Example: with the divider dragged to
            // 250 and then hidden, the last location is 250, and showing puts it back there.
            if (splitPane.getDividerLocation() <= 1) splitPane.setDividerLocation(splitPane.getLastDividerLocation());

        }
    };
    Utils.registerActionKeyBinding(splitPane, "hideSelectorAction", hideSelectorAction);
    Utils.registerActionKeyBinding(splitPane, "showSelectorAction", showSelectorAction);
    ShortcutPreferencesManager.getInstance().addShortcutPreferenceChangeListener(new ShortcutPreferenceChangeListener() {

        @Override
        public void shortcutsChanged() {
            // For each action, if the stored accelerator is not the same object as the current
            // preference keystroke, the accelerator is updated and the key binding moves from the
            // old keystroke to the new one.
            KeyStroke oldHideKeyValue = (KeyStroke) hideSelectorAction.getValue(Action.ACCELERATOR_KEY);
            if (oldHideKeyValue != ShortcutPreferencesManager.getInstance().getKeyStroke(HIDE_SELECTOR_PANE_KEY)) {
                hideSelectorAction.putValue(Action.ACCELERATOR_KEY, null);
                hideSelectorAction.putValue(Action.ACCELERATOR_KEY, ShortcutPreferencesManager.getInstance().getKeyStroke(HIDE_SELECTOR_PANE_KEY));
                Utils.replaceActionKeyBinding(splitPane, oldHideKeyValue, "hideSelectorAction", hideSelectorAction);
            }
            KeyStroke oldShowKeyValue = (KeyStroke) showSelectorAction.getValue(Action.ACCELERATOR_KEY);
            if (oldShowKeyValue != ShortcutPreferencesManager.getInstance().getKeyStroke(SHOW_SELECTOR_PANE_KEY)) {
                showSelectorAction.putValue(Action.ACCELERATOR_KEY, null);
                showSelectorAction.putValue(Action.ACCELERATOR_KEY, ShortcutPreferencesManager.getInstance().getKeyStroke(SHOW_SELECTOR_PANE_KEY));
                Utils.replaceActionKeyBinding(splitPane, oldShowKeyValue, "showSelectorAction", showSelectorAction);
            }
        }
    });

    return splitPane;

  }

  /**
   * Wraps the selector in a small top menu titled with the given name. A read-only pane gets only
   * the refresh action for the item set. Otherwise the menu also holds the given create action and
   * a delete-selected action, and both of these actions, like the menu itself, are localized by
   * the pool id.
   */
  public static Selector<OmeaObjectId> createSelectionPane(final OmeaEnvironment env, Selector<OmeaObjectId> selector,
                                                           String name, OmeaObjectSetModel items, Action createItemAction, boolean readOnly)
    {
    DefaultActionLocale locale = new DefaultActionLocale(items.getPool().getId());
    return MenuFactory.appendSmallTopMenu(selector, name, readOnly ? null:new Object[] {createItemAction,
                                       ActionBuilder.actionDeleteSelected(selector, env, locale)},
                                                                                         new Object[]{ActionBuilder.defaultRefreshAction(items)});
    }

  /**
   * Builds the create action from the given function. It is enabled only while the given selector
   * has a selection, or always when that selector is null.
   */
  public static Selector createSelectionPane(OmeaEnvironment context, Selector selector, String name, OmeaObjectSetModel items,
      Selector enableCreateItemActionIfSomethingSelected, Function createItemActionImpl, boolean readOnly)
    {
    Action createItemAction = ActionBuilder.actionCreate(selector, createItemActionImpl, new DefaultActionLocale(items.getPool().getId()));
    if (enableCreateItemActionIfSomethingSelected != null) ActionBuilder.enableWhenItemSelected(
        enableCreateItemActionIfSomethingSelected, createItemAction);
    else createItemAction.setEnabled(true);
    return createSelectionPane(context, selector, name, items, createItemAction, readOnly);
    }

  /**
   * Returns selector handler which will show menu item 'show element history' for selected
   * element.
   *
   * @param session Session on which function is working
   * @return Selector handler which will show menu item 'show element history' for selected
   * element.
   */
  public static SelectorPopupHandler<OmeaObjectId> createShowElementHistoryPopupHandler(
    final Session session)
    {
    // The popup menu is built on the first request and then reused. The object and location
    // arguments are ignored, since the menu item reads the selection when it is activated.
    return new SelectorPopupHandler<OmeaObjectId>()
    {
    private JPopupMenu cachedMenu = null;

    public JPopupMenu createMenuForObject(final OmeaObjectId object, final Selector<? extends OmeaObjectId> selector,
      final Point location)
      {
      if (cachedMenu == null)
        {
        cachedMenu = new JPopupMenu();
        cachedMenu.add(createShowElementHistoryMenuItem(session, selector));
        }

      return cachedMenu;
      }
    };
    }

  /**
   * Creates menu item 'Show element history' based on selector.
   *
   * @param session      Session on which function is working
   * @param selector     Selector, from which selected element identifier will be taken.
   * @return Menu item with affinity to given selector.
   */
  public static JMenuItem createShowElementHistoryMenuItem(final Session session, final Selector<? extends Object> selector)
    {
    // Opens the history module for the session and shows the history of the selector's current
    // item. A null selection does nothing, and the selection is cast to OmeaObjectId.
    final Action showElementHistory = new ExtendedAction(
                                                          Language.getText("designer-history.show-object-history"),
                                                          new Property("MenuItemIcon", ResourceManager.getIcon("small/binocular.png")),
                                                          new Property("SmallIcon", ResourceManager.getIcon("small/binocular.png")))
      {
      public void actionPerformed(final ActionEvent e)
        {
        OmeaObjectId selection = (OmeaObjectId)selector.getSelectedItem();
        if (selection != null)
          {
          HistoryManager manager = (HistoryManager)ModuleManager.openModule(session, "HISTORY_MANAGER");
          manager.showElementHistory(selection);
          }
        }
      };

    // The action, and so the menu item, is enabled only while the selector has a selected item.
    ActionBuilder.enableWhenItemSelected(selector, showElementHistory);
    return GUICreator.createMenuItem(showElementHistory);
    }

  /**
   * Sortable table over the item set, ordered ascending by sortBy. The scroll pane sits in a
   * border that shows the combined transfer state of the column model and the list, and transfer
   * errors are reported on the selector's pane.
   */
  public static TableSelector<OmeaObjectId> createTableSelector(Session session, OmeaObjectSetModel items, ObjectColumnModel content,
      ObjectFunctionModel<OmeaObjectId, ?> sortBy, boolean autoSelectionEnabled, boolean multipleSelectionEnabled, boolean readOnly, SelectionAcceptanceInterface selectionAcceptanceInterface)
    {
    SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(items, sortBy,
        Comparators.default_ascending);
    CommonTable table = new CommonTable(SwingModels.createSortableTable(list, content));
    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[]
        { content, list });
    ObjectTransferBorder pane = new ObjectTransferBorder(new JScrollPane(table), allTransfers);
    TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(table, pane, list, items) {
      public boolean canSelect(OmeaObjectId object) {
        // A given acceptance interface decides which objects may be selected; without one, the
        // table selector's default applies.
        if (selectionAcceptanceInterface != null) return selectionAcceptanceInterface.canSelect(object);
        else  return super.canSelect(object);
      }
    };
    selector.setAutoSelectionEnabled(autoSelectionEnabled);
    selector.setMultipleSelectionEnabled(multipleSelectionEnabled);
    OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
    // The element-history popup is added only when the selector is not read-only.
    if (!readOnly) selector.setPopupHandler(createShowElementHistoryPopupHandler(session));
    return selector;
    }

  public static TableSelector<OmeaObjectId> createPalioTableSelector(PalioEnvironment env, OmeaObjectSetModel items, boolean autoSelectionEnabled, boolean multipleSelectionEnabled, boolean readOnly, SelectionAcceptanceInterface selectionAcceptanceInterface)
    {
    // Columns are built from the pool's type: the key column "ID" comes first, then a code or name
    // column, and rows are sorted by the key read as Long.
    OmeaType type = env.getType(items.getPool());
    OmeaTypeColumnModel content = new OmeaTypeColumnModel(type, items.getSpace());
    content.addKey("ID", -1, 40, 80, Long.class);
    // Only the "objects" pool gets an icon column. It is built from nested ChoiceFunctions over
    // affinity with env.pageBodies() and env.taskObjects(), choosing among icon_page, icon_task
    // and icon_empty.
    if (type.pool().getId().equals("objects"))
      content.add("[I]", -1, 20, 20, new ChoiceFunction(
                   new AffinityFeature(env.pageBodies()), PalioEnvironment.icon_page,
          new ChoiceFunction(new AffinityFeature(env.taskObjects()),
                    PalioEnvironment.icon_task, PalioEnvironment.icon_empty)), Icon.class);
    // Pools that have a "code" attribute show code; all others show name.
    if (type.pool().isAttribute("code")) content.addAttribute(CommonsLanguage.getText("generics.code"),
        "code", String.class);
    else content.addAttribute(CommonsLanguage.getText("generics.name"), "name", String.class);
    return createTableSelector(env.getSession(), items, content, type.key(Long.class),
        autoSelectionEnabled, multipleSelectionEnabled, readOnly, selectionAcceptanceInterface);
    }

  /**
   * Table selector with auto and multiple selection turned on, passed to the optional style
   * function and then wrapped in the standard top menu. Its create action depends on the master
   * selector's selection.
   */
  public static Selector createPalioTableSelectionPane(String name, PalioEnvironment context, OmeaObjectSetModel items,
      Selector masterSelector, Function selectorStyle, Function createItemActionImpl, boolean readOnly, SelectionAcceptanceInterface selectionAcceptanceInterface)
    {
    TableSelector selector = createPalioTableSelector(context, items, true, true, readOnly, selectionAcceptanceInterface);
    if (selectorStyle != null) selectorStyle.invoke(selector);
    return createSelectionPane(context, selector, name, items, masterSelector, createItemActionImpl, readOnly);
    }

  /**
   * Like the variant above, but the create action opens a form built by formFactory and formSetup
   * for the pool's item type.
   */
  public static Selector createPalioTableSelectionPane(final PalioEnvironment context, String name,
      final OmeaObjectSetModel items, Factory formFactory, FormSetup formSetup, Selector masterSelector,
      Function selectorSetup, boolean readOnly, SelectionAcceptanceInterface selectionAcceptanceInterface)
    {
    String itemType = items.getPool().getId();
    TableSelector<OmeaObjectId> baseSelector = createPalioTableSelector(context, items, true, true, readOnly, selectionAcceptanceInterface);
    if (selectorSetup != null) selectorSetup.invoke(baseSelector);
    Action createItemAction = ActionBuilder.actionCreateForm(
                                                              baseSelector, itemType, context, formFactory, null, formSetup, new DefaultActionLocale(itemType));

    // With a master selector, the create action follows that selector's selection unless the pane
    // is read-only. Without one, the action starts enabled.
    if (masterSelector != null)
      {
      if(!readOnly)ActionBuilder.enableWhenItemSelected(masterSelector, createItemAction);
      }
    else createItemAction.setEnabled(true);
    // Read-only panes always end with the action disabled, even when a missing master enabled it
    // just above. The read-only menu leaves it out anyway.
    if (readOnly) createItemAction.setEnabled(false);
    return createSelectionPane(context, baseSelector, name, items, createItemAction, readOnly);
    }

  /**
   * Table selection pane with caller-supplied columns and sort order. Its create action is always
   * enabled, but a read-only pane keeps it out of the menu.
   */
  public static Selector<OmeaObjectId> createGenericTableSelectionPane(Session session, OmeaEnvironment context, String name,
      OmeaObjectSetModel items, ObjectColumnModel<OmeaObjectId> content, ObjectFunctionModel<OmeaObjectId, ?> sortBy,
      Function createItem, boolean readOnly, SelectionAcceptanceInterface selectionAcceptanceInterface)
    {
    String itemType = items.getPool().getId();
    TableSelector<OmeaObjectId> baseSelector = createTableSelector(session, items, content, sortBy, true, true, readOnly, selectionAcceptanceInterface);
    Action createItemAction = ActionBuilder.actionCreate(baseSelector, createItem, new DefaultActionLocale(itemType));
    createItemAction.setEnabled(true);
    return createSelectionPane(context, baseSelector, name, items, createItemAction, readOnly);
    }
  }
