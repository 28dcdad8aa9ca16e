/*
 * Defines the "globals" type: string-keyed settings with value, default_value and description
 * attributes. createSelectionPane builds a table of all globals with a name column taken from the
 * key. Unless it is read-only, the table also gets create, delete and edit actions plus
 * double-click editing. Create and edit run through modal form frames that share the field layout
 * of createForm, and each handler reuses a single window. Both frames write into the shared local
 * context and either commit or cancel it. Because the name is the key, renaming a global in the
 * edit frame replaces the object with a new one.
 */
package solvitix.types.palio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import solvitix.util.DefaultActionLocale;

import palio.application.gui.CommonTable;
import palio.application.gui.FormUtils;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.util.Function;
import torn.util.ResourceManager;

public class Globals extends PalioType {

   public Globals(PalioEnvironment env) {
      super(env, "globals");
   }

   /**
    * Each global is titled by its string key, with its value as info and its description as hint.
    */
   public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
      content.setTitle(key(String.class));
      content.setInfo(attribute("value", String.class));
      content.setHint(attribute("description", String.class));
      return content;
   }

   public Selector createSelectionPane(final boolean readOnly) {
      return createSelector(readOnly);
   }
   
   private ActionLocale actionLocale = null;

   /**
    * The locale is created from type() on the first call and reused afterwards by every action and
    * frame of this instance.
    */
   private ActionLocale actionLocale() {
      if (actionLocale == null)
         actionLocale = new DefaultActionLocale(type());
      return actionLocale;
   }

   private Selector<OmeaObjectId>createSelector(final boolean readOnly) {
      OmeaObjectSetModel set = all();

      // Table rows are sorted ascending by the string key.
      ObjectListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(set, key(String.class), Comparators.default_ascending);

      // The table has four columns: the key as the name column, then value, default_value and
      // description.
      OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);

      content.addKey(CommonsLanguage.getText("generics.name"), String.class);
      content.addAttribute(CommonsLanguage.getText("generics.value"), "value", String.class);
      content.addAttribute(CommonsLanguage.getText("generics.default_value"), "default_value", String.class);
      content.addAttribute(CommonsLanguage.getText("generics.description"), "description", String.class);

      CommonTable jTable = new CommonTable(SwingModels.createTable(list, content));

      ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(list, content);

      {
         // VIEW PART
         JLabel header = new JLabel(lang("title"));
         header.setHorizontalAlignment(SwingConstants.CENTER);

         // The refresh action reloads the set and is present even in read-only mode.
         JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false, ActionBuilder.defaultRefreshAction(set)));
         top.setPreferredSize(new Dimension(26, 26));

         TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(jTable,
            Swing.borderVertical(2, top, new ObjectTransferBorder(new JScrollPane(jTable), allTransfers), null),
            list, set);
         OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
         selector.setAutoSelectionEnabled(false);

         // In read-only mode the table gets no create, delete or edit actions and no double-click
         // editing, so only refresh remains.
         if (!readOnly) {
            Action deleteAction = ActionBuilder.actionDeleteSelected(selector, environment(), actionLocale());
            Action createAction = ActionBuilder.actionCreate(selector, create_form(selector), actionLocale());
            final Action editAction = ActionBuilder.actionEdit(selector, edit_form(selector), actionLocale());

            Object[] actions = new Object[] {createAction, deleteAction, editAction};

            top.add(Swing.toolBar(false, actions), BorderLayout.WEST);

            // Any click with a count of 2 or more runs the edit action with a null event, which
            // edits the current selection.
            selector.getControl().addMouseListener(new MouseAdapter() {
               public void mouseClicked(MouseEvent e) {
                  if (e.getClickCount() >= 2)
                     editAction.actionPerformed(null);
               }
            });
         }

         return selector;
      }
   }

   /**
    * The field names match the attribute names, with "name" standing for the key, so DataTransfer
    * can copy values between the form and an object. Only "name" is added with true; the last
    * argument is 50 for name, 200 for value and default value, and 500 for description.
    */
   public static Form createForm(boolean edition) {
      StandardForm form = new StandardForm(new FlowFormLayout());

      // Name
      FormUtils.addStringField(form, "name", CommonsLanguage.getText("generics.name"), true, 50);
      form.nextLine();

      // Value
      FormUtils.addStringField(form, "value", CommonsLanguage.getText("generics.value"), false, 200);
      form.nextLine();

      // Default value
      FormUtils.addStringField(form, "default_value", CommonsLanguage.getText("generics.default_value"), false, 200);
      form.nextLine();

      // Description
      FormUtils.addTextAreaField(form, "description", CommonsLanguage.getText("generics.description"), false, 500);
      form.nextLine();

      return form;
   }

   /**
    * The returned Function's handler builds a GenericEditItemFrame through createObject and reuses
    * that one window for every call. invoke hands its argument to editItem.
    */
   public Function edit_form(final Selector<OmeaObjectId> selector) {
      class Handler extends Function implements torn.dynamic.Factory {
         final WindowPopupProxy popupProxy;

         Handler() {
            super(0);
            popupProxy = WindowPopupManager.reuseOneWindow(this);
         }

         public Object invoke(Object obj) {
            // The window comes from reuseOneWindow, so it is the GenericEditItemFrame that
            // createObject built.
            GenericEditItemFrame frame = (GenericEditItemFrame)popupProxy.getWindow();
            frame.editItem(obj);
            return null;
         }

         public Object createObject() {
            return new GenericEditItemFrame(selector, actionLocale());
         }
      }

      return new Handler();
   }

   /**
    * This modal frame edits whichever global is selected in the table.
    */
   private class GenericEditItemFrame extends StandardFormFrame {
      private static final long serialVersionUID = 608169660732961116L;
      final Selector<OmeaObjectId> selector;
      final Form form;

      GenericEditItemFrame(Selector<OmeaObjectId> selector, ActionLocale names) {
         super(names.edition(), 11);

         this.selector = selector;
         // Each frame gets its own form instance from createForm.
         this.form = Globals.createForm(false);

         setModal(true);
         setParentFrameFromComponent(selector.getPane());
         setupFrame();
         pack();
         // The frame is centred on the enclosing viewport when the selector pane sits in a
         // JViewport, and otherwise on the pane itself.
         GUIUtils.centerOn(this, selector.getPane().getParent() instanceof JViewport ? selector.getPane().getParent() : selector.getPane());
      }

      protected Form createForm() {
         return form;
      }

      protected boolean performAction() {
         // The selection is read again at save time; if nothing is an id, the method returns false
         // without saving anything.
         Object selected = selector.getSelectedItem();

         if (!(selected instanceof OmeaObjectId))
            return false;

         OmeaObjectId type = (OmeaObjectId)selected;

         try {
            // The circularity check runs only if the form has a "parent" field, and the createForm
            // layout adds none.
            if (form.getFields().contains("parent"))
               Utils.checkForCircularity(environment().context(), type, (OmeaObjectId)getForm().getField("parent"), "parent");

            // The name is the key: when it changes, a new object is created and the old one is removed.
            if (!getForm().getField("name").equals(((SimplePool.Id)environment().sharedLocalContext().getEditable(type).getId()).getKey())) {
               
               // When the name changes, for example from "a" to "b", a new object keyed "b" is
               // created and made permanent, and the form is copied into it. The old "a" object is
               // then made transitory, and one commit applies both changes.
               String name = (String)getForm().getField("name");
               OmeaObject newObject = environment().sharedLocalContext().newTransitoryObject(Queries.is(pool().getObjectId(name)));

               newObject.makePermanent();
               DataTransfer.exportDataToObject(newObject, getForm());
               environment().sharedLocalContext().getEditable(type).makeTransitory();
            }
            else {
               // When the name is unchanged, the form is copied onto the editable copy of the
               // existing object.
               DataTransfer.exportDataToObject(environment().sharedLocalContext().getEditable(type), getForm());
            }
            environment().sharedLocalContext().commitChanges();
            close();

            // After the commit the frame closes and the id that was edited is selected again.
            selector.setSelectedItem(type);
            return true;
         }
         catch (FieldValidationException ex) {
            // A validation or Omea error cancels all pending changes in the shared context and
            // shows the error. The method then returns false.
            environment().sharedLocalContext().cancelChanges();
            Messages.showErrorMessage(ex);
            return false;
         }

         catch (OmeaException ex) {
            environment().sharedLocalContext().cancelChanges();
            Messages.showErrorMessage(ex);
            return false;
         }
      }

      public void editItem(Object item) {
         // The form is filled from the selector's current selection; if the selection is not an
         // id, the frame is not shown.
         Object type = selector.getSelectedItem();

         if (type instanceof OmeaObjectId) {
            try {
               DataTransfer.importDataFromObject(getForm(), environment().context().get((OmeaObjectId)type));
               // The name field is set separately from the object's SimplePool key, because the
               // key is not one of the object's attributes.
               getForm().setField("name", ((SimplePool.Id)environment().context().get((OmeaObjectId)type).getId()).getKey());
               setVisible(true);
            }
            catch (OmeaException ignored) {}
         }
      }
   }

   /**
    * The returned handler's no-argument invoke pops up a single reused CreateParameterFrame built
    * through createObject.
    */
   public Function create_form(final Selector<OmeaObjectId> selector) {
      class Handler extends Function implements torn.dynamic.Factory {
         final WindowPopupProxy popupProxy;

         Handler() {
            super(0);
            popupProxy = WindowPopupManager.reuseOneWindow(this);
         }

         public Object invoke() {
            popupProxy.popupWindow();
            return null;
         }

         public Object createObject() {
            return new CreateParameterFrame(selector.getPane(), selector);
         }
      }

      return new Handler();
   }

   private class CreateParameterFrame
   extends StandardFormFrame
   {
      private final Selector<OmeaObjectId> selector;
      private final Form form;

      CreateParameterFrame(Component parent, Selector<OmeaObjectId> selector) {
         super(actionLocale().creation(), 75);
         this.selector = selector;
         this.form = Globals.createForm(false);

         setModal(true);
         setParentFrameFromComponent(parent);
         setupFrame();
         pack();
         // Centring targets the enclosing viewport when the parent sits in one, matching the edit
         // frame.
         if (parent.getParent() instanceof JViewport)
            parent = parent.getParent();
         GUIUtils.centerOn(this, parent);
      }

      protected Form createForm() {
         return form;
      }

      protected boolean performAction() {
         try {
            // The entered name becomes the key of the new object's id in this pool. The form's
            // fields are then exported into the object and committed, and only after that is the
            // new id selected.
            String name = (String)getForm().getField("name");
            OmeaObject newObject = environment().sharedLocalContext().newTransitoryObject(Queries.is(pool().getObjectId(name)));

            newObject.makePermanent();
            DataTransfer.exportDataToObject(newObject, getForm());
            environment().sharedLocalContext().commitChanges();
            close();

            selector.setSelectedItem(newObject.getId());
            return true;
         }
         catch (OmeaException ex) {
            // On an Omea error, the pending changes are cancelled and the message is shown, and
            // the frame stays open.
            environment().sharedLocalContext().cancelChanges();
            Messages.showErrorMessage(ex);
            return false;
         }
      }
   }

   @Override
   public Icon getIcon() {
      // This icon represents the globals type as a whole.
      return ResourceManager.getIcon("cool/parameters.png");
   }
}
