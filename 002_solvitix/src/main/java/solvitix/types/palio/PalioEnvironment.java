/*
 * Holds one session's Palio data types as public fields and builds shared lookups on top of them.
 * These are unique code indexes for objects and pages, plus lazily built sets of the objects used
 * as page bodies and by tasks. The presentations in Objects read these sets and the fixed icon
 * functions declared here.
 */
package solvitix.types.palio;

import javax.swing.Icon;

import solvitix.modules.history.DesignerHistory;
import solvitix.modules.history.Patches;
import solvitix.modules.tasks.Tasks;
import solvitix.project.Session;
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

public class PalioEnvironment extends OmeaEnvironment<PalioType,Session>
{
    public PalioEnvironment(String newService,Session session)
    {
        super(PalioMetaData.getInstance(),newService,session);
        // Field initializers run after super returns and before this body, so objects and pages
        // already exist when the indexes are built.
        types.all();
        // Both indexes are keyed by the String 'code' attribute and return the matching object or
        // page id.
        codeToObject=new UniqueIndex<OmeaObjectId,String>(
            (ObjectSetModel)objects.all(),objects.attribute("code",String.class),Spaces.javaClass(String.class));
        codeToPage=new UniqueIndex<OmeaObjectId,String>(
            (ObjectSetModel)pages.all(),pages.attribute("code",String.class),Spaces.javaClass(String.class));
    }

    private ObjectSetModel<OmeaObjectId> pageBodies=null;
    /**
     * Built on first call and reused after that: the objects that a page's 'body' reference points
     * to.
     */
    public ObjectSetModel<OmeaObjectId> pageBodies()
    {
        if (pageBodies==null)
        {
            pageBodies=(ObjectSetModel)new AccessedSetModel(
                (ObjectSetModel)pages.all(),
                pages.reference("body"),
                Spaces.omeaPool(PalioMetaData.objects())
            );
        }
        return pageBodies;
    }


    private final UniqueIndex<OmeaObjectId,String> codeToObject;
    public UniqueIndex<OmeaObjectId,String> codeToObject()
    {
        return codeToObject;
    }

    private final UniqueIndex<OmeaObjectId,String> codeToPage;
    public UniqueIndex<OmeaObjectId,String> codeToPage()
    {
        return codeToPage;
    }

    private OmeaObjectSetModel taskObjects=null;
    /**
     * Built on first call from the 'object' reference of all tasks.
     */
    public OmeaObjectSetModel taskObjects()
    {
        if (taskObjects==null)
        {
            taskObjects=new AccessedSetModel2(tasks.all(),"object");
        }
        return taskObjects;
    }

    public VersionControlSupport versionControl()
    {
        return session.getVersionControl();
    }



    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_folder=
        Functions.fixed(ResourceManager.getIcon("small/folder.png"));

    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_folder_teal=
        Functions.fixed(ResourceManager.getIcon("small/folder-whole.png"));

    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_task=
        Functions.fixed(ResourceManager.getIcon("cool/tasks.png"));

    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_key=
        Functions.fixed(ResourceManager.getIcon("cool/key.png"));

    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_page=
        Functions.fixed(ResourceManager.getIcon("cool/page.png"));

    /**
     * Yields no icon; Objects uses it as the last fallback of its flag choice.
     */
    public static final ObjectFunctionModel<OmeaObjectId,Icon> icon_empty=Functions.fixedNull();

    public final Types types=new Types(this);

    public final Objects objects=new Objects(this);

    public final Pages pages=new Pages(this);

    public final Media media=new Media(this);

    public final Privs privs=new Privs(this);

    public final ObjectTypes objectTypes=new ObjectTypes(this);

    public final TaskGroups taskGroups=new TaskGroups(this);

    public final Tasks tasks=new Tasks(this);

    public final Roles roles=new Roles(this);

    public final Globals globals=new Globals(this);

    public final Patches patches=new Patches(this);

    public final MimeTypes mimeTypes=new MimeTypes(this);

    public final DesignerUsers designerUsers=new DesignerUsers(this);

    public final DesignerUserRoles designerRoles=new DesignerUserRoles(this);

    public final DesignerHistory history=new DesignerHistory(this);
}
