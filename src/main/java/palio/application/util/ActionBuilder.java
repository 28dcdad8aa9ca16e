/*
 * Builds Swing actions and the Function callbacks behind them to create, edit and delete Omea
 * objects shown in a Selector. The data work goes through the environment's shared local context:
 * objects are marked transitory or newly created, then committed. On OmeaException the context is
 * cancelled and the error is shown. Action builders read the selector's current selection before
 * calling their Function, and keep their enabled state in step with that selection or with a set's
 * contents. Create and edit forms open in modal StandardFormFrame subclasses that
 * WindowPopupManager creates once per action and then reuses.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JViewport;

import palio.application.gui.StandardFormFrame;
import palio.application.session.OmeaEnvironment;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

public class ActionBuilder {

  /**
   * Probed in order; the first slot the pool defines supplies the label, e.g. a pool with both
   * login and name yields name.
   */
  private static final String[] slots = {"name", "code", "login", "systemId"};

  public static Action defaultRefreshAction(ObjectSetModel model) {
    // When fired, the MethodInvocation calls resetAll on the given model by name.
    return new GenericAction(CommonsLanguage.getText("generics.refresh"), new Property("SmallIcon", ResourceManager.getIcon("cool/refresh.png")), new MethodInvocation(model, "resetAll"));
  }

  public static Function deleteSelected(Component c, final OmeaEnvironment context, final ActionLocale names) {

    return new Function(1) {

      // target is either a Collection of ids, such as a selector's selection, or one OmeaObjectId.
      public Object invoke(Object target) {

        if (target instanceof Collection) {
          Collection collection = (Collection)target;
          // An empty collection does nothing; one item gets a confirmation naming it; two or more
          // get one generic confirmation for the whole batch.
          switch (collection.size()) {
            case 0: break;
            case 1:
              ActionBuilder.delete(c, context, (OmeaObjectId)collection.iterator().next(), names);
              break;
            default:
              ActionBuilder.deleteAll(c, context, collection, names);
          }
        } else ActionBuilder.delete(c, context, (OmeaObjectId)target, names);
        return null;

      }

    };

  }

  public static Function deleteAll(Component c, final OmeaEnvironment context, final ActionLocale names) {

    return new Function(1) {

      public Object invoke(Object target) {

        // target must be an OmeaObjectSetModel; every object in it is deleted, not just the
        // selected ones.
        OmeaObjectSetModel model = (OmeaObjectSetModel)target;
        switch (model.getObjectCount()) {
          case 0:
            break;
          case 1:
            ActionBuilder.delete(c, context, model.getObjects().iterator().next(), names);
            break;
          default:
            ActionBuilder.deleteAll(c, context, model.getObjects(), names);
        }
        return null;

      }

    };

  }

  public static String getGenericRepresentation(OmeaContext context, OmeaObjectId id) throws OmeaException {
    // The attribute value is cast to String, so a slot holding another type fails here.
    for (int i = 0; i < slots.length; i++)
      if (id.getPool().isAttribute(slots[i]))
        return (String)context.get(id).getAttribute(slots[i]);
    // With none of the slots present, a SimplePool id shows its key and any other id its
    // toString().
    if (id instanceof SimplePool.Id)
      return ((SimplePool.Id)id).getKey().toString();
    return id.toString();
  }

  private static void delete(Component component, final OmeaEnvironment environment, OmeaObjectId id, final ActionLocale locale) {

    try {
      // Confirmation comes first; building the label can itself throw OmeaException, which the
      // catch below handles.
      if(!Messages.confirm(component, locale.confirmItemDeletion(getGenericRepresentation(environment.context(), id)))) return;
      // Marking the object transitory and committing is what removes it from the data.
      environment.sharedLocalContext().getEditable(id).makeTransitory();
      environment.sharedLocalContext().commitChanges();
    } catch (OmeaException e) {
      // The shared context is cancelled before the error is shown, so the failed mark is not
      // carried into a later commit.
      environment.sharedLocalContext().cancelChanges();
      Messages.showErrorMessage(e);
    }

  }

  private static void deleteAll( Component component, final OmeaEnvironment environment, Collection collection, final ActionLocale locale) {

    // The generic confirmation is asked outside the try because it does not touch the data.
    if(!Messages.confirm(component, locale.confirmItemsDeletion())) return;
    try {
      // Every object is marked before a single commit, so a failure on any one cancels the whole
      // batch.
      for(Iterator iterator = collection.iterator(); iterator.hasNext();) environment.sharedLocalContext().getEditable((OmeaObjectId)iterator.next()).makeTransitory();
      environment.sharedLocalContext().commitChanges();
    } catch (OmeaException e) {
      environment.sharedLocalContext().cancelChanges();
      Messages.showErrorMessage(e);
    }

  }

  public static Function createForm(final Selector selector, final OmeaEnvironment context, final String itemType, final Factory formFactory, final OmeaObjectSetup objectSetup, final FormSetup formSetup, final ActionLocale names) {

    // Acts both as the returned Function and as the Factory for its own window; reuseOneWindow
    // receives this, and createObject builds the frame.
    class Handler extends Function implements Factory {

      final WindowPopupProxy popupProxy;

      public Handler() {
        super(0);
        this.popupProxy = WindowPopupManager.reuseOneWindow(this);
      }

      /**
       * Pops up the reused frame; the Function returns null, so actionCreate selects nothing
       * itself and the frame does that after saving.
       */
      public Object invoke() {
        popupProxy.popupWindow();
        return null;
      }

      public Object createObject() {
        return new GenericCreateItemFrame(
                selector.getPane(),
                context,
                itemType,
                selector,
                formFactory, // create form
                objectSetup, // set up new object
                formSetup, // before show form
                names);
      }

    }

    return new Handler();

  }

  public static Function createEmpty(Component component, final OmeaEnvironment context, final String itemType) {

    return new Function(0) {

      public Object invoke() {

        try {
          // Creates an object with no attributes set, makes it permanent and commits, returning
          // its id or null on failure.
          OmeaObject object = context.sharedLocalContext().newTransitoryObject(Queries.all(context.pool(itemType)));
          object.makePermanent();
          context.sharedLocalContext().commitChanges();
          return object.getId();
        } catch (OmeaException e) {
          context.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(e);
          return null;
        }

      }

    };

  }

  public static Function createAskForName(final Component c, final OmeaEnvironment context, final String itemType) {

    return new Function(0) {

      public Object invoke() {

        final String userInput = InputDialog.getUserInput(c, CommonsLanguage.getText("input.name"));
        // A cancelled dialog returns null, so nothing is created and actionCreate leaves the
        // selection alone.
        if (userInput == null)
          return null;

        try {
          OmeaObject object = context.sharedLocalContext().newTransitoryObject(Queries.all(context.pool(itemType)));
          object.makePermanent();
          // The name is set after makePermanent and before the commit that saves it.
          object.setAttribute("name", userInput);
          context.sharedLocalContext().commitChanges();
          return object.getId();
        } catch (OmeaException e) {
          context.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(e);
          return null;
        }

      }

    };

  }

  public static Function editForm(final Selector selector, final OmeaEnvironment environment, final Object itemType, Factory factory, final ActionLocale locale) {

    // The frame class is instantiated by name with this argument array, so GenericEditItemFrame
    // must stay public with a matching constructor.
    final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(
            Dynamic.factory(
                    ActionBuilder.class.getName() + "$GenericEditItemFrame",
                    Frame.class,
                    new Object[] { selector.getPane(), environment, itemType, selector, factory, locale }
            )
    );

    return new Function(1) {
      public Object invoke(Object target) {
        ((GenericEditItemFrame)popupProxy.getWindow()).editItem(target);
        return null;
      }
    };

  }

  public static Function showFrameFromFactory(final Factory frameFactory) {

    // Reuses one window from frameFactory; invoke only pops it up and returns null.
    class Handler extends Function {

      final WindowPopupProxy popupProxy;

      public Handler() {
        super(0);
        this.popupProxy = WindowPopupManager.reuseOneWindow(frameFactory);
      }

      public Object invoke() {
        popupProxy.popupWindow();
        return null;
      }

    }

    return new Handler();

  }

  public static Action actionCreate(final Selector selector, final Function actionImpl, final ActionLocale locale) {

    return new ExtendedAction(
            "Dodaj",
            new Property("ShortDescription", locale.creation()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.png")),
            new Property("SmallIcon", ResourceManager.getIcon("cool/plus.png"))
    ) {
      public void actionPerformed(ActionEvent event) {
        // A non-null result, such as the id from createEmpty, becomes the selection when a
        // selector was given.
        Object result = actionImpl.invoke();
        if (result != null && selector != null) selector.setSelectedItem(result);
      }
    };

  }

  public static Action actionDelete(final Selector selector, final Function actionImpl, final ActionLocale locale) {

    ExtendedAction action = new ExtendedAction(
            "Usuń",
            new Property("ShortDescription", locale.deletion()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/minus.png")),
            new Property("SmallIcon", ResourceManager.getIcon("cool/minus.png"))
    ) {
      public void actionPerformed(ActionEvent event) {
        // Passes the whole selection collection, which deleteSelected splits into single and batch
        // deletion.
        Collection selectedItems = selector.getSelectedItems();
        if (!selectedItems.isEmpty())
          actionImpl.invoke(selectedItems);
      }
    };

    ActionBuilder.enableWhenItemSelected(selector, action);
    return action;

  }

  public static Action actionEdit(final Selector selector, final Function actionImpl, final ActionLocale locale) {

    ExtendedAction action = new ExtendedAction(
            "Edytuj",
            new Property("ShortDescription", locale.edition()),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/edit.png")),
            new Property("SmallIcon", ResourceManager.getIcon("cool/edit.png"))
    ) {
      public void actionPerformed(ActionEvent event) {
        Object selectedItem = selector.getSelectedItem();
        // Only an OmeaObjectId selection triggers editing; any other selected value is ignored.
        if (selectedItem instanceof OmeaObjectId)
          actionImpl.invoke(selectedItem);
      }
    };

    ActionBuilder.enableWhenItemSelected(selector, action);
    return action;

  }

  public static Action actionGeneric(final String s, final String s1, final Selector selector, final Function invocation) {

    ExtendedAction action = new ExtendedAction(
            s,
            new Property("MenuItemIcon", ResourceManager.getIcon(s1)),
            new Property("SmallIcon", ResourceManager.getIcon(s1))
    ) {
      public void actionPerformed(ActionEvent event) {
        Object selectedItem = selector.getSelectedItem();
        // Unlike actionEdit, any non-null selection is passed on, whatever its type.
        if (selectedItem != null) invocation.invoke(selectedItem);
      }
    };

    ActionBuilder.enableWhenItemSelected(selector, action);
    return action;

  }

  public static Action actionGeneric(String s, String s1, Function function) {
    // Not tied to any selection; the function is invoked through GenericAction when fired.
    return new GenericAction(s, new Property("MenuItemIcon", ResourceManager.getIcon(s1)),  new Property("SmallIcon", ResourceManager.getIcon(s1)), function);
  }

  public static Action actionDeleteSelected(Selector selector, OmeaEnvironment environment, ActionLocale locale) {
    return actionDelete(selector, deleteSelected(selector.getPane(), environment, locale), locale);
  }

  public static Action actionCreateForm(Selector selector, String s, OmeaEnvironment environment, Factory factory, OmeaObjectSetup setup, FormSetup setup1, ActionLocale locale) {
    return actionCreate(selector, createForm(selector, environment, s, factory, setup, setup1, locale), locale);
  }

  public static Action actionCreateForm(Selector selector, String s, OmeaEnvironment environment, Factory factory, OmeaObjectSetup setup, ActionLocale locale) {
    // A null FormSetup makes the create frame prefill a "parent" field from the current selection
    // instead.
    return actionCreate(selector, createForm(selector, environment, s, factory, setup, null, locale), locale);
  }

  public static Action actionCreateForm(Selector selector, String s, OmeaEnvironment environment, Factory factory, ActionLocale locale) {
    return actionCreate(selector, createForm(selector, environment, s, factory, null, null, locale), locale);
  }

  public static Action actionCreateFrame(Selector selector, Factory factory, ActionLocale locale) {
    return actionCreate(selector, showFrameFromFactory(factory), locale);
  }

  public static Action actionEditForm(Selector selector, String s, OmeaEnvironment environment, Factory factory, ActionLocale locale) {
    return actionEdit(selector, editForm(selector, environment, s, factory, locale), locale);
  }

  public static void enableWhenItemSelected(final Selector selector, final Action action) {

    // The listener ignores its arguments and re-reads the selection, so the enabled state always
    // matches getSelectedItem.
    selector.addObjectSelectionListener(new SelectedObjectListener() {

      public void selectedObjectChanged(Object previousSelection, Object newSelection) {
        action.setEnabled(selector.getSelectedItem() != null);
      }

    });

    // Applies the initial state immediately, since the listener only fires on later changes.
    action.setEnabled(selector.getSelectedItem() != null);

  }

  public static void enableWhenSetNotEmpty(final ObjectSetModel<?> set, final Action action) {
    set.addObjectSetListener(new ObjectSetListener() {
      @Override
      public void contentChanged() {
        action.setEnabled(set.getObjectCount() > 0);
      }

      @Override
      public void objectInserted(Object key) {
        // An insert always enables without counting, because the set cannot be empty right after
        // one.
        action.setEnabled(true);
      }

      @Override
      public void objectRemoved(Object key) {
        action.setEnabled(set.getObjectCount() > 0);
      }
    });
    action.setEnabled(set.getObjectCount() > 0);
  }

  private static class GenericCreateItemFrame extends StandardFormFrame {

    private final Form form;

    public GenericCreateItemFrame(Component component,
                                  final OmeaEnvironment context,
                                  final String itemType,
                                  final Selector selector,
                                  Factory factory,
                                  final OmeaObjectSetup omeaObjectSetup,
                                  final FormSetup formSetup,
                                  ActionLocale locale) {
      super(locale.creation(), 75);
      this.context = context;
      this.itemType = itemType;
      this.selector = selector;
      this.initializer = omeaObjectSetup;
      this.formSetup = formSetup;
      // The form is created once per frame and reused on every showing, so values left from an
      // earlier use stay until setup overwrites them.
      form = (Form)factory.createObject();
      setModal(true);
      setParentFrameFromComponent(component);
      setupFrame();
      pack();
      // When the component sits in a scroll pane, the frame is centred on the viewport rather than
      // on the scrolled view.
      if (component.getParent() instanceof JViewport) component = component.getParent();
      GUIUtils.centerOn(this, component);
    }

    private final String itemType;
    private final OmeaEnvironment context;
    private final Selector selector;
    private final OmeaObjectSetup initializer;
    private final FormSetup formSetup;

    protected Form createForm() {
      return form;
    }

    protected boolean performAction() {

      try {
        // Order: create transitory, make permanent, apply the initializer, copy form fields, then
        // commit; a failure anywhere cancels all of it.
        OmeaObject object = context.sharedLocalContext().newTransitoryObject(Queries.all(context.pool(itemType)));
        object.makePermanent();
        if (initializer != null)
          initializer.performAction(object);
        DataTransfer.exportDataToObject(object, getForm());
        context.sharedLocalContext().commitChanges();
        close();
        // The new id is selected only after the commit succeeded and the frame closed.
        selector.setSelectedItem(object.getId());
        return true;
      } catch (OmeaException e) {
        context.sharedLocalContext().cancelChanges();
        Messages.showErrorMessage(e);
        return false;
      }

    }

    protected boolean canShowFrame() {

      // Runs before each showing, so setup or parent prefill is redone every time the reused frame
      // opens.
      if (!super.canShowFrame()) return false;

      if (formSetup != null) {
        try {
          // A supplied FormSetup replaces the default parent prefill; if it fails the frame is not
          // shown.
          formSetup.setupForm(form);
        } catch (OmeaException e) {
          Messages.showErrorMessage(e);
          return false;
        }
      } else if (form.getFields().contains("parent"))
          form.setField("parent", selector.getSelectedItem());

      return true;

    }

  }

  public static class GenericEditItemFrame extends StandardFormFrame {

    final Object itemType;
    final Selector selector;
    final OmeaEnvironment context;
    final Form form;

    public GenericEditItemFrame(Component component,
                                OmeaEnvironment context,
                                final Object itemType,
                                final Selector selector,
                                Factory factory,
                                ActionLocale locale) {
      super(locale.edition(), 11);
      this.context = context;
      this.itemType = itemType;
      this.selector = selector;
      this.form = (Form)factory.createObject();
      setModal(true);
      setParentFrameFromComponent(component);
      setupFrame();
      pack();
      if (component.getParent() instanceof JViewport) component = component.getParent();
      GUIUtils.centerOn(this, component);
    }

    protected Form createForm() { return form; }

    protected boolean performAction() {

      // Saves to the item selected when the form is confirmed, read from the selector rather than
      // stored by editItem.
      final Object selectedItem = selector.getSelectedItem();
      if (selectedItem instanceof OmeaObjectId) {

        OmeaObjectId id = (OmeaObjectId)selectedItem;

        try {
          if (form.getFields().contains("parent"))
            Utils.checkForCircularity(context.context(), id, (OmeaObjectId)getForm().getField("parent"), "parent");
          DataTransfer.exportDataToObject(context.sharedLocalContext().getEditable(id), getForm());
          context.sharedLocalContext().commitChanges();
          close();
          selector.setSelectedItem(id);
          return true;
        } catch (FieldValidationException e) {
          context.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(e);
          return false;
        } catch (OmeaException e) {
          context.sharedLocalContext().cancelChanges();
          Messages.showErrorMessage(e);
          return false;
        }

      }

      // A selection that is not an OmeaObjectId saves nothing and leaves the frame open.
      return false;

    }

    public void editItem(Object item) {
      final Object selectedItem = selector.getSelectedItem();
      if (selectedItem instanceof OmeaObjectId) {
        try {
          // Loads the selected object's data, then shows the modal frame; an OmeaException is
          // swallowed, so the frame stays hidden and no message appears.
          DataTransfer.importDataFromObject(getForm(), context.context().get((OmeaObjectId)selectedItem));
          setVisible(true);
        } catch (OmeaException e) { ; }
      }
    }

  }

}
