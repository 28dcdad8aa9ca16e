/*
 * Defines the "designer-roles" type, whose objects are titled by their systemId and listed per
 * user. createSelectionPane builds a list whose set is re-filtered each time the given user
 * selector changes, so the list holds only roles whose "user" reference is the selected user.
 * Building the pane stores the list selector and the user selector in fields. createForm depends
 * on both fields: the create action calls it by name, so the pane must exist before that action
 * can run. createForm opens a modal dialog in which a role name is picked or typed, then creates
 * the role, links it to the user and commits it.
 */
package solvitix.types.palio;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.services.users.DesignerRoles;

import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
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
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.utils.OmeaLogger;
import torn.util.Property;
import torn.util.ResourceManager;

public class DesignerUserRoles extends PalioType {

   public DesignerUserRoles(PalioEnvironment env) {
      super(env, "designer-roles");
   }

   /**
    * Each role is titled by its systemId string, and the tree flag plays no part in the result.
    */
   public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
      content.setTitle(attribute("systemId", String.class));
      return content;
   }

   private OmeaObjectSetModel createFilteredModel(final Selector<OmeaObjectId> userSelector) {
      // The set starts empty and gets content only once the selection listener below installs a
      // filter.
      final QuerySetModel model = environment().createEmptySet(pool());

      // The set is re-queried on every user selection change. A null selection calls
      // setEmptyFilter, and any other id filters the pool by refAccess on the "user" reference
      // against that id.
      userSelector.addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
         public void selectedObjectChanged(OmeaObjectId old, OmeaObjectId news) {
            if (news == null)
               model.setEmptyFilter();
            else
               model.setFilter(Queries.refAccess(pool(), "user", news));
         }
      });

      return model;
   }


   /**
    * This holds the last list selector built by createFilteredListSelector, and each build
    * replaces it. createForm uses it to find the dialog's owner window and to select the newly
    * created role.
    */
   private ListSelector<OmeaObjectId> selector;

   /**
    * The selected item of this selector becomes the "user" reference of every role created in
    * createForm.
    */
   private Selector<OmeaObjectId> userSelector;

   /**
    * Creates a ListSelector basing on a set filtered using <code>userSelector</code> information.
    * @param userSelector selector whose selected user filters the roles
    * @return a ListSelector based on an object set filtered basing on <code>userSelector</code>
    */
   private Selector<OmeaObjectId> createFilteredListSelector(final Selector<OmeaObjectId> userSelector) {
      OmeaObjectSetModel set = createFilteredModel(userSelector);
      // List rows are sorted ascending by the systemId attribute.
      ObjectListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(set, attribute(("systemId")), Comparators.default_ascending);
      ObjectPresentation<OmeaObjectId> presentation = cachedPresentationForList();
      JList jList;
      {
         jList = SwingFactory.createList(list, presentation);
      }

      // The list and presentation transfer models are combined and wrapped around the scroll pane
      // by ObjectTransferBorder. Their errors are shown on the selector pane through
      // showTransferErrors.
      ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(list, presentation);

      {
         // VIEW PART
         JLabel header = new JLabel(lang("title"));
         header.setHorizontalAlignment(SwingConstants.CENTER);

         JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false, ActionBuilder.defaultRefreshAction(set)));
         // This gives the header strip a fixed preferred height of 26 pixels.
         top.setPreferredSize(new Dimension(26, 26));

         ListSelector<OmeaObjectId> selector = new ListSelector<OmeaObjectId>(jList,
            Swing.borderVertical(2, top, new ObjectTransferBorder(new JScrollPane(jList), allTransfers), null),
            list, set);
         OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
         selector.setAutoSelectionEnabled(false);
         // The local selector shadows the field, so it is copied here explicitly, along with the
         // user selector, for createForm to read later.
         this.selector =  selector;
         this.userSelector = userSelector;

         // The delete action removes the selected roles through the environment and uses this
         // type's lazily built action locale for its labels.
         Action deleteAction = ActionBuilder.actionDeleteSelected(selector, environment(), actionLocale());


         // "createForm" is invoked reflectively by name
         Action createAction = new PreferencedGenericAction("createAction", new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.png")), new Property("SmallIcon", ResourceManager.getIcon("cool/plus.png")),
            new MethodInvocation(this, "createForm")
         );

         // The create action is enabled only while a user is selected, because createForm copies
         // that selection into the new role's "user" reference.
         ActionBuilder.enableWhenItemSelected(userSelector, createAction);

         // The create and delete buttons go on the west side of the header strip, apart from the
         // refresh toolbar passed to borderHorizontal.
         top.add(Swing.toolBar(false, createAction, deleteAction), BorderLayout.WEST);

         return selector;
      }
   }

   /**
    * The dialog is document-modal and owned by the window that contains the selector pane, so
    * setVisible at the end blocks until the dialog is closed.
    */
   public void createForm() {
      final JDialog addRoleDialog = new JDialog(SwingUtilities.getWindowAncestor(selector.getPane()),
              Dialog.ModalityType.DOCUMENT_MODAL);

      addRoleDialog.setTitle(Language.getText("roles.creation"));

      // The combo box offers the DesignerRoles.ALL entries but is editable, so any typed name is
      // accepted if it passes the length check below.
      final JComboBox jComboBox = new JComboBox(DesignerRoles.ALL);
      jComboBox.setEditable(true);

      addRoleDialog.setLayout(new FlowLayout());
      addRoleDialog.add(jComboBox);
      addRoleDialog.add(new JButton(new ExtendedAction(new Property("SmallIcon", ResourceManager.getIcon("cool/plus.png"))) {
         @Override
         public void actionPerformed(ActionEvent e) {
            String selectedPriv = (String)jComboBox.getSelectedItem();

            // A name must be 1 to 20 characters long. For example, a 21-character name shows the
            // error message and returns, leaving the dialog open for correction.
            if (selectedPriv.isEmpty() || selectedPriv.length() > 20) {
               JOptionPane.showMessageDialog(addRoleDialog, Language.getText("roles.wrongDesignerRoleName"),
                       Language.getText("roles.wrongDesignerRoleName-title"), JOptionPane.ERROR_MESSAGE, ResourceManager.getIcon("basic/error.png"));
               return;
            }
            try {
               // The new object is created transitory in the shared local context, against this
               // type's pool, and is then made permanent. Its user reference and systemId are set
               // before a single commit writes everything.
               OmeaObject newDesignerRole = environment().sharedLocalContext().newTransitoryObject(Queries.all(environment().pool(type())));
               newDesignerRole.makePermanent();
               newDesignerRole.setReference("user", userSelector.getSelectedItem());
               newDesignerRole.setAttribute("systemId", selectedPriv);

               environment().sharedLocalContext().commitChanges();

               // These steps run only after a successful commit: the new role is selected in the
               // list and the dialog is closed.
               selector.setSelectedItem(newDesignerRole.getId());
               addRoleDialog.dispose();
            } catch (OmeaException ef) {
               // On failure, all pending changes in the shared context are rolled back, so no
               // half-built role remains. The dialog stays open.
               environment().sharedLocalContext().cancelChanges();
               ef.printStackTrace();
            }
         }
      }));

      addRoleDialog.pack();
      // The dialog is centred over the same window that owns it.
      addRoleDialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(selector.getPane()));
      addRoleDialog.setVisible(true);
   }

   /**
    * Each call builds a new filtered selector and rebinds the selector and userSelector fields to
    * it.
    */
   public Selector<OmeaObjectId> createSelectionPane(Selector<OmeaObjectId> userSelector) {
      return createFilteredListSelector(userSelector);
   }

   private ActionLocale actionLocale = null;

   /**
    * The locale is created from type() on the first call and reused for this instance afterwards.
    */
   private ActionLocale actionLocale() {
      if (actionLocale == null)
         actionLocale = new DefaultActionLocale(type());
      return actionLocale;
   }
}
