/*
 * Supplies the navigator with everything for type folders: presentations, a tree model, a tree
 * selector with object transfers, a flat combo box, the edit form, and create and edit actions.
 * The tree model is created lazily and kept in a field, so every selector built here shares it.
 * Both actions reuse createForm, so their dialogs have the same fields. The create action also
 * sets the new object's parent reference in its extra step.
 */
package solvitix.types.palio;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComboBox;

import solvitix.gui.editor.DefaultPairEditor;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.util.Shared;

import palio.application.editors.Editors;
import palio.application.gui.CommonTree;
import palio.application.gui.Swing;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;

import torn.gui.DataModels;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Navigator type for the "types" pool: the folders that hold pages, objects, privileges and media,
 * nested through their "parent" reference.
 */
public class Types extends PalioType
{
  public Types(PalioEnvironment environment)
  {
    super(environment, "types");
  }

  /**
   * Types hold only their own code segment, so the code needs no path stripping.
   */
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    return new NavigatorElementPresentation(environment(), this, ResourceManager.getIcon("small/folder.png"), attribute("code", String.class));
  }

  public Icon getIcon()
  {
    // The same icon resource the presentation shows.
    return ResourceManager.getIcon("small/folder.png");
  }

  /**
   * Built once by treeModel() and never reset.
   */
  private ObjectTreeModel treeModel = null;

  /**
   * All types under their "parent", siblings sorted by title; shared by every caller.
   */
  public ObjectTreeModel treeModel()
  {
    // On first use, nests all types by their "parent" reference and orders siblings ascending by
    // the cached tree presentation's title.
    if (treeModel == null)
      treeModel = new SetBasedTreeModel<OmeaObjectId>(all(), reference("parent"),
        cachedPresentationForTree().extractTitle(), Comparators.default_ascending);
    return treeModel;
  }

  public TreeSelector createSelector()
  {
    ObjectPresentation<OmeaObjectId> presentation = cachedPresentationForTree();
    CommonTree jTree = new CommonTree(treeModel(), new ObjectChangesModel[] { presentation });
    jTree.setShowsRootHandles(true);
    // Hides the root and shows handles, so top-level types form the first visible level and each
    // can be expanded.
    jTree.setRootVisible(false);
    jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));
    // One compound model combines the tree model's and the presentation's transfers. It is given
    // both to the border and to the error display, so failed transfers are reported on the
    // selector's pane.
    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(treeModel(), presentation);
    TreeSelector selector = new TreeSelector(jTree,
      new ObjectTransferBorder(Swing.scrollable(jTree, 200, 200), allTransfers), treeModel(), all());
    OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
    return selector;
  }

  public JComboBox createComboBox()
  {
    AbstractPresentation<OmeaObjectId> presentation = cachedPresentationForList();
    // Lists every type flat, not nested, sorted by the list presentation's title.
    SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(all(),
      presentation.extractTitle(), Comparators.default_ascending);
    JComboBox comboBox = new JComboBox(DataModels.createComboBoxModel(SwingModels.createList(list, presentation)));
    // Drawn with the environment's shared list renderer rather than one made from the
    // presentation.
    comboBox.setRenderer(environment().cachedGlobalListRenderer());
    return comboBox;
  }

  /**
   * The types a designer user may work on ("designer-users-types" pairs), following the user
   * selected in the given selector.
   */
  public Editor createSelectorForDesignerUsers(Selector<OmeaObjectId> userSelector)
  {
    DefaultPairEditor editor = new DefaultPairEditor(lang("title"), environment(), "designer-users-types", "type", "user", false);
    Editors.connectSelectorToEditor(editor, userSelector);
    return editor;
  }

  public void addChoiceField(StandardForm form, String fieldId, String description, boolean notNull, boolean readonly)
  {
    // The shared helper gets notNull but not readonly; readonly is applied afterwards by making
    // the field non-editable.
    Shared.addChoiceField(environment(), form, fieldId, description, type(), notNull);
    form.setFieldEditable(fieldId, !readonly);
  }

  public void createForm(StandardForm form)
  {
    Shared.addNameAndCodeFields(form);
    form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1000);
    // Repeats the text area's 1000-character limit as a validator, so longer text fails
    // validation.
    form.addFieldValidator("description", FieldValidators.maxChars(1000));
  }

  public class CreateTypeAction extends CreateOmeaByFormAction
  {
    /**
     * Null until setParent is called, and kept across creations until it is changed.
     */
    private OmeaObjectId parent;

    public CreateTypeAction(Component parent)
    {
      // Gives the action the folder icon as its small icon.
      super(Types.this, parent, false, new Property("SmallIcon", getIcon()));
    }

    /**
     * A null parent makes a top-level type.
     */
    public void setParent(OmeaObjectId parent)
    {
      this.parent = parent;
    }

    protected void createForm(StandardForm form)
    {
      Types.this.createForm(form);
    }

    protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form)
      throws OmeaException
    {
      // Sets the reference even when parent is null, which leaves the new type at the top level.
      object.setReference("parent", parent);
    }
  }

  public class EditTypeAction extends EditOmeaByFormAction
  {
    public EditTypeAction(Component parent)
    {
      // Edits the same fields as creation; the parent reference is left untouched here.
      super(Types.this, parent, false);
    }

    protected void createForm(StandardForm form)
    {
      Types.this.createForm(form);
    }
  }
}
