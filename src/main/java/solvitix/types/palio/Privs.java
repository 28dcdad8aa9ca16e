/*
 * Defines the privilege type: a form with name, code and description, create and edit actions
 * built on it, and a navigator presentation with the key icon. Created privileges start with a
 * code prefixed by the parent chain's codes and keep the parent as their type reference, so
 * setParent must be called before the create action runs.
 */
package solvitix.types.palio;

import java.awt.Component;

import javax.swing.Icon;

import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;

import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.util.Property;
import torn.util.ResourceManager;

public class Privs extends PalioType
{
  public Privs(PalioEnvironment environment)
  {
    super(environment, "privs");
  }

  public class EditPrivAction extends EditOmeaByFormAction
  {
    public EditPrivAction(Component parent)
    {
      super(Privs.this, parent, false);
    }

    protected void createForm(StandardForm form)
    {
      Privs.this.createForm(form, false, false);
    }
  }

  /**
   * Creates a privilege under the parent set by setParent.
   */
  public class CreatePrivAction extends CreateOmeaByFormAction
  {
    private OmeaObjectId parent;

    public CreatePrivAction(Component parent)
    {
      super(Privs.this, parent, false, new Property("SmallIcon", ResourceManager.getIcon("cool/key.png")));
    }

    public void setParent(OmeaObjectId parent)
    {
      this.parent = parent;
    }

    protected boolean setupFrame(StandardForm form)
      throws OmeaException
    {
      // Walks up the parent chain inserting each code in front, so parent "b" under "a" gives
      // "a.b."; with no parent the code starts empty.
      OmeaObjectId type = parent;
      StringBuilder buffer = new StringBuilder(256);
      // prefix the code with the codes of the parent chain
      while (type != null) {
        OmeaObject object = Privs.this.context().get(type);
        buffer.insert(0, '.').insert(0, object.getAttribute("code"));
        type = object.getReference("parent");
      }
      form.setField("code", buffer.toString());
      return true;
    }

    protected void createForm(StandardForm form)
    {
      Privs.this.createForm(form, false, false);
    }

    /**
     * Stores the parent current at save time as the type reference.
     */
    protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form)
      throws OmeaException
    {
      object.setReference("type", parent);
    }
  }

  /**
   * The type choice field is added only when directory is set; both actions here pass false, so
   * their forms start with name and code.
   */
  public void createForm(StandardForm form, boolean directory, boolean readonly)
  {
    if (directory)
      environment().types.addChoiceField(form, "type", Language.getText("types.single"), true, readonly);
    Shared.addNameAndCodeFields(form);
    form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 6, 1168);
    form.addBevelSeparator();
    // The validator limits the description to 1000 characters, whatever the text area allows.
    form.addFieldValidator("description", FieldValidators.maxChars(1000));
    form.setEditable(!readonly);
  }
  
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    return new NavigatorElementPresentation(
      environment(),
      this,
      ResourceManager.getIcon("cool/key.png"),
      DisplayShortCodeConfiguration.codeFunction(this, tree));
  }
  
  public Icon getIcon()
  {
    return ResourceManager.getIcon("cool/key.png");
  }
}
