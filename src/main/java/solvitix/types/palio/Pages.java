/*
 * Defines the pages type of a Palio environment: Swing actions that jump from a page to its header
 * or body object, mark a page as the session's default page, and edit or create pages through
 * forms, plus the shared form layout and navigator presentation. Each action is an inner class and
 * so uses the enclosing Pages for context(), environment() and createForm. Callers must call
 * setItem or setParent on an action before it runs, because actionPerformed, setupFrame and the
 * save steps read those fields. CreatePageWithObjectAction saves a new object and then a page
 * whose body refers to it, both in the environment's shared local context.
 */
package solvitix.types.palio;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import solvitix.gui.actions.FormBasedAction;
import solvitix.navigator.actions.CreateOmeaByFormAction;
import solvitix.navigator.actions.EditOmeaByFormAction;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.util.BOLikeContext;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;

import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

public class Pages extends PalioType
{
  public Pages(PalioEnvironment environment)
  {
    super(environment, "pages");
  }

  /**
   * Moves a selector to the header or body object of a page; which of the two references is
   * followed is fixed by the header flag given to the constructor.
   */
  public class GoToBodyOrHeaderAction extends AbstractAction
  {
    private OmeaObjectId item;
    private final Selector<OmeaObjectId> selector;
    private final boolean header;

    /**
     * Resolves the reference right away so the action is enabled only when the page has that
     * reference set; a lookup error is shown to the user and leaves the action disabled instead of
     * propagating.
     */
    public void setItem(OmeaObjectId p_item)
    {
      item = p_item;
      OmeaObjectId target;
      try
      {
        target = context().get(item).getReference(header ? "header" : "body");
      }
      catch(OmeaException ex)
      {
        Messages.showErrorMessage(ex);
        target = null;
      }
      setEnabled(target != null);
    }

    public GoToBodyOrHeaderAction(Selector<OmeaObjectId> p_selector, boolean p_header)
    {
      selector = p_selector;
      header = p_header;
      putValue(SMALL_ICON, ResourceManager.getIcon("cool/objects.png"));
    }

    /**
     * Reads the reference again instead of caching it from setItem, so the click follows the
     * reference as it is now; a null target, from a missing reference or a failed lookup, leaves
     * the selection unchanged.
     */
    public void actionPerformed(ActionEvent e)
    {
      OmeaObjectId target;
      try
      {
        target = context().get(item).getReference(header ? "header" : "body");
      }
      catch(OmeaException ex)
      {
        Messages.showErrorMessage(ex);
        target = null;
      }
      if (target != null)
        selector.setSelectedItem(target);
    }
  }

  /**
   * Makes the chosen page the session's default page.
   */
  public class SetAsDefaultPage extends AbstractAction
  {
    private OmeaObjectId item;

    /**
     * Only SimplePool.Id items enable the action, because actionPerformed casts to that type to
     * read the key.
     */
    public void setItem(OmeaObjectId p_item)
    {
      item = p_item;
      setEnabled(item instanceof SimplePool.Id);
    }

    public SetAsDefaultPage()
    {
      putValue(SMALL_ICON, ResourceManager.getIcon("cool/pages.png"));
    }

    public void actionPerformed(ActionEvent e)
    {
      // Relies on the enabled state set by setItem: the item must be a SimplePool.Id whose key is
      // a Long, or these casts throw.
      Long defaultPageId = (Long) ((SimplePool.Id) item).getKey();
      try
      {
        environment().getSession().setDefaultPageId(defaultPageId);
        // The event source becomes the dialog parent when it is a Component; otherwise the message
        // has a null parent.
        Messages.showInfoMessage(e.getSource() instanceof Component ? (Component)
          e.getSource() : null, Language.getText("pages.set-as-default-page.completed"));
      }
      catch (OmeaException ex)
      {
        Messages.showErrorMessage(ex);
      }
    }
  }

  /**
   * Edits a page with the full page form, including the name, code and body fields, editable.
   */
  public class EditPageAction extends EditOmeaByFormAction
  {
    public EditPageAction(Component parent)
    {
      super(Pages.this, parent, true);
    }

    protected void createForm(StandardForm form)
    {
      Pages.this.createForm(form, false, false);
    }
  }

  /**
   * Creates a page under the parent set by setParent and stores that parent as the new page's type
   * reference.
   */
  public class CreatePageAction extends CreateOmeaByFormAction
  {
    private OmeaObjectId parent;

    public CreatePageAction(Component parent)
    {
      super(Pages.this, parent, true, new Property("SmallIcon", ResourceManager.getIcon("cool/page.png")));
    }

    public void setParent(OmeaObjectId parent)
    {
      this.parent = parent;
    }

    protected boolean setupFrame(StandardForm form)
      throws OmeaException
    {
      // Walks up the parent chain and inserts each code in front, so a parent "b" whose own parent
      // is "a" yields "a.b." and the user only types the last part; with no parent the code starts
      // empty.
      OmeaObjectId type = parent;
      StringBuilder buffer = new StringBuilder(256);
      // prefix the code with the codes of the parent chain
      while (type != null) {
        OmeaObject object = Pages.this.context().get(type);
        buffer.insert(0, '.').insert(0, object.getAttribute("code"));
        type = object.getReference("parent");
      }
      form.setField("code", buffer.toString());
      return true;
    }

    protected void createForm(StandardForm form)
    {
      Pages.this.createForm(form, false, false);
    }

    /**
     * Uses whatever parent holds at save time, so setParent must not change between opening the
     * form and saving it.
     */
    protected void performExtraAction(BOLikeContext context, OmeaObject object, StandardForm form)
      throws OmeaException
    {
      object.setReference("type", parent);
    }
  }

  /**
   * Creates an object and a page in one form, with the new object becoming the page's body.
   */
  public class CreatePageWithObjectAction extends FormBasedAction
  {
    private OmeaObjectId parent;

    public CreatePageWithObjectAction(Component parent)
    {
      super(Pages.this.lang("creation-with-object"),Pages.this.lang("creation-with-object"),parent, true, new Property("SmallIcon", ResourceManager.getIcon("cool/page.png")));
    }

    public void setParent(OmeaObjectId parent)
    {
      this.parent = parent;
    }

    protected boolean setupFrame(StandardForm form)
      throws OmeaException
    {
      OmeaObjectId type = parent;
      StringBuilder buffer = new StringBuilder(256);
      // prefix the code with the codes of the parent chain
      while (type != null) {
        OmeaObject object = Pages.this.context().get(type);
        buffer.insert(0, '.').insert(0, object.getAttribute("code"));
        type = object.getReference("parent");
      }
      // Same code prefix as CreatePageAction, e.g. "a.b." for parent "b" under "a".
      form.setField("code", buffer.toString());
      form.setField("compression", Boolean.TRUE);
      
      // The classic object type is preselected only when the environment has an object type with
      // that id, so the form never points at a missing type.
      if ( Pages.this.environment().objectTypes.all().contains(ObjectTypes.jPalioClassicId) ) 
        form.setField("object-type", ObjectTypes.jPalioClassicId );
      
      return true;
    }

    /**
     * Name and code are added once at the top, then the page fields without name, code and body,
     * since the body is the new object, then the object fields.
     */
    protected void createForm(StandardForm form)
    {
      Shared.addNameAndCodeFields(form);
      form.addBevelHeader(Pages.this.lang("creation-with-object.page-details"));
      Pages.this.createForm(form, true, false);
      form.addBevelHeader(Pages.this.lang("creation-with-object.object-details"));
      Pages.this.environment().objects.createForm(form, 0, 0, true);
    }

    protected void performAction(StandardForm form)
      throws OmeaException
    {
      BOLikeContext context = Pages.this.environment().sharedLocalContext();
      try
      {
        // The same form feeds both new records: DataTransfer copies its values into the object
        // here and into the page below, and both get parent as their type.
        OmeaObject newObject = context.newTransitoryObject(Queries.all(Pages.this.environment().objects.pool()));
        newObject.makePermanent();
        DataTransfer.exportDataToObject(newObject, form);
        newObject.setReference("type", parent);
        // The object is committed first; a failure in the later page steps cancels only the
        // changes still pending.
        context.commitChanges();

        OmeaObject newPage = context.newTransitoryObject(Queries.all(Pages.this.pool()));
        newPage.makePermanent();
        DataTransfer.exportDataToObject(newPage, form);
        newPage.setReference("type", parent);
        // the new object becomes the page body
        newPage.setReference("body", newObject.getId());
        context.commitChanges();
      }
      catch(OmeaException e)
      {
        // Any OmeaException cancels pending changes in the shared context and is then rethrown to
        // the caller.
        context.cancelChanges();
        throw e;
      }


    }
  }

  /**
   * With skipNameCodeAndBodyFields set, the name, code and body fields are left out for callers
   * that add name and code themselves; readonly is applied only at the end, once every field
   * exists.
   */
  public void createForm(StandardForm form, boolean skipNameCodeAndBodyFields, boolean readonly)
  {
    if ( ! skipNameCodeAndBodyFields )
      Shared.addNameAndCodeFields(form);

    // The choice fields draw their options from the named lists "mime types" and "objects".
    Shared.addChoiceField(environment(), form, "mimeType", Language.getText("mime-type.title"), "mime types", false);
    form.nextLine();

    Shared.addChoiceField(environment(), form, "header", Language.getText("pages.header"), "objects", false);
    form.nextLine();

    if ( ! skipNameCodeAndBodyFields ) {
    Shared.addChoiceField(environment(), form, "body", Language.getText("pages.body"), "objects", false);
    form.nextLine();
    }

    form.addYesNoField("protected", Language.getText("pages.protected"));
    form.nextLine();

    form.addYesNoField("noChecksum", Language.getText("pages.noChecksum"));
    form.nextLine();

    form.addYesNoField("binary", Language.getText("pages.binary"));
    form.nextLine();

    form.addYesNoField("noRefresh", Language.getText("pages.noRefresh"));
    form.nextLine();

    form.addYesNoField("langCategoryCode", Language.getText("pages.langCategoryCode"));
    form.nextLine();

    form.setEditable(!readonly);
  }

  /**
   * Navigator presentation with the page icon; codes are shown as configured for tree or list
   * display.
   */
  public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
  {
    return new NavigatorElementPresentation(
      environment(),
      this,
      ResourceManager.getIcon("cool/page.png"),
      DisplayShortCodeConfiguration.codeFunction(this, tree));
  }

  public Icon getIcon()
  {
    return ResourceManager.getIcon("cool/page.png");
  }
}
