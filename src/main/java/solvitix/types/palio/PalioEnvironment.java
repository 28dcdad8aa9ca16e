/*
 * Holds the type handlers of one Palio service session and the lookup models built over them.
 * Every type handler is created by the field initializers, which run after the superclass
 * constructor and before the constructor body, so the body can build its code indexes from them.
 * Those indexes are built once, eagerly, while pageBodies, taskObjects and the object selection
 * pane are created on first call and then reused. Type handlers reach shared state such as the
 * session, the version control support and the code lookups through this object.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.modules.history.DesignerHistory;
import solvitix.modules.history.Patches;
import solvitix.modules.tasks.Tasks;
import solvitix.project.Session;
import solvitix.select.ObjectSelectionPane;
import solvitix.types.palio.extra.VersionControlSupport;

import palio.application.session.OmeaEnvironment;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.UniqueIndex;
import torn.omea.gui.models.sets.AccessedSetModel;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.util.ResourceManager;

public class PalioEnvironment extends OmeaEnvironment<PalioType, Session>
{
  public PalioEnvironment(String service, Session session)
  {
    super(PalioMetaData.getInstance(), service, session);

    // Called only for its effect, before the indexes are built; the returned set is not kept.
    types.all();

    // Each index maps one string attribute to ids over all objects of a type; roles are keyed by
    // "name" and mime types by "value", not by "code".
    this.codeToObject = new UniqueIndex<OmeaObjectId, String>(objects.all(), objects.attribute("code", String.class), Spaces.javaClass(String.class));
    this.codeToPage = new UniqueIndex<OmeaObjectId, String>(pages.all(), pages.attribute("code", String.class), Spaces.javaClass(String.class));
    this.codeToPriv = new UniqueIndex<OmeaObjectId, String>(privs.all(), privs.attribute("code", String.class), Spaces.javaClass(String.class));
    this.codeToMedia = new UniqueIndex<OmeaObjectId, String>(media.all(), media.attribute("code", String.class), Spaces.javaClass(String.class));
    this.codeToRole = new UniqueIndex<OmeaObjectId, String>(roles.all(), roles.attribute("name", String.class), Spaces.javaClass(String.class));
    this.codeToFeature = new UniqueIndex<OmeaObjectId, String>(features.all(), features.attribute("code", String.class), Spaces.javaClass(String.class));
    this.codeToMimeType = new UniqueIndex<OmeaObjectId, String>(mimeTypes.all(), mimeTypes.attribute("value", String.class), Spaces.javaClass(String.class));
  }

  /**
   * Built lazily by pageBodies(); null until the first call.
   */
  private ObjectSetModel<OmeaObjectId> pageBodies = null;

  /**
   * Model of the objects that pages use as their body, built from every page's body reference in
   * the objects pool space.
   */
  public ObjectSetModel<OmeaObjectId> pageBodies()
  {
    if (pageBodies == null)
      pageBodies = new AccessedSetModel<OmeaObjectId>(pages.all(), pages.reference("body"), Spaces.omeaPool(PalioMetaData.objects()));
    return pageBodies;
  }

  private final UniqueIndex<OmeaObjectId, String> codeToObject;
  private final UniqueIndex<OmeaObjectId, String> codeToPage;
  private final UniqueIndex<OmeaObjectId, String> codeToPriv;
  private final UniqueIndex<OmeaObjectId, String> codeToMedia;
  private final UniqueIndex<OmeaObjectId, String> codeToRole;
  private final UniqueIndex<OmeaObjectId, String> codeToFeature;
  private final UniqueIndex<OmeaObjectId, String> codeToMimeType;

  public UniqueIndex<OmeaObjectId, String> codeToObject()
  {
    return codeToObject;
  }

  public UniqueIndex<OmeaObjectId, String> codeToPage()
  {
    return codeToPage;
  }

  public UniqueIndex<OmeaObjectId, String> codeToPriv()
  {
    return codeToPriv;
  }

  public UniqueIndex<OmeaObjectId, String> codeToMedia()
  {
    return codeToMedia;
  }

  public UniqueIndex<OmeaObjectId, String> codeToMimeType()
  {
    return codeToMimeType;
  }

  public UniqueIndex<OmeaObjectId, String> codeToRole()
  {
    return codeToRole;
  }
  
  public UniqueIndex<OmeaObjectId, String> codeToFeature()
  {
    return codeToFeature;
  }

  /**
   * Built lazily by taskObjects() from the "object" attribute of all tasks; null until the first
   * call.
   */
  private OmeaObjectSetModel taskObjects = null;

  public OmeaObjectSetModel taskObjects()
  {
    if(taskObjects == null)
    {
      taskObjects = new AccessedSetModel2(tasks.all(),"object");
    }
    return taskObjects;
  }

  /**
   * Delegates to the session, so all environments on one session share the same version control
   * support.
   */
  public VersionControlSupport versionControl()
  {
    return session.getVersionControl();
  }

  /**
   * Icon functions that give the same icon for every id; icon_empty gives no icon.
   */
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_folder = Functions.fixed(ResourceManager.getIcon("small/folder.png"));
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_folder_teal = Functions.fixed(ResourceManager.getIcon("small/folder-whole.png"));
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_task = Functions.fixed(ResourceManager.getIcon("cool/tasks.png"));
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_key = Functions.fixed(ResourceManager.getIcon("cool/key.png"));
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_page = Functions.fixed(ResourceManager.getIcon("cool/page.png"));
  public static final ObjectFunctionModel<OmeaObjectId, Icon> icon_empty = Functions.fixedNull();

  /**
   * Each handler is constructed with this environment while it is still being built, so handler
   * constructors should not rely on the fields declared after them.
   */
  public final Types types = new Types(this);
  public final Objects objects = new Objects(this);
  public final Pages pages = new Pages(this);
  public final Media media = new Media(this);
  public final Privs privs = new Privs(this);
  public final ObjectContentTypes objectContentTypes = new ObjectContentTypes(this);
  public final ObjectTypes objectTypes = new ObjectTypes(this);
  public final TaskGroups taskGroups = new TaskGroups(this);
  public final Tasks tasks = new Tasks(this);
  public final Roles roles = new Roles(this);
  public final Features features = new Features(this);
  public final Globals globals = new Globals(this);
  public final Patches patches = new Patches(this);
  public final MimeTypes mimeTypes = new MimeTypes(this);
  public final DesignerUsers designerUsers = new DesignerUsers(this);
  public final DesignerUserRoles designerRoles = new DesignerUserRoles(this);
  public final DesignerHistory history=new DesignerHistory(this);
  /**
   * Created on first use by objectsSelectionPane() over objects, pages, privs and media.
   */
  private ObjectSelectionPane objectSelectionPane = null;

  public ObjectSelectionPane objectsSelectionPane()
  {
    if ( objectSelectionPane == null )
      objectSelectionPane  = new ObjectSelectionPane(objects, pages, privs, media);
    return objectSelectionPane;
  }

}
