/*
 * Defines the schema of the "palio.designer" context as one shared instance. Its constructor
 * creates named simple pools, pair pools and a dictionary, with their attributes and their
 * references to each other. Static accessors look those pools up again by name and cast them.
 * Later steps fetch pools made by earlier steps with getPool, so the steps only work in the
 * constructor's order. Most content pools come from createPalioPool, whose factory fills in a
 * default name and timestamps on each new object.
 */
package palio.services.designer;

import java.math.BigInteger;
import java.util.Date;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectFactory;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StandardPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.framework.meta.StandardContextMetaData;

public class PalioMetaData extends StandardContextMetaData
{
	public static ContextMetaData getInstance()
	{
		return instance;
	}
	
	static final long serialVersionUID = -3238086100140334444L;
	
	/**
	 * Built eagerly when the class loads, so every static accessor reads from this one fully built
	 * object; the constructor is private and only this field calls it.
	 */
	private static final ContextMetaData instance = new PalioMetaData();
	
	public static final String MEDIA_CONTENTS = "media contents";
	
	public static final String OBJECT_TAGS = "object tags";
	
	private PalioMetaData()
	{
		super("palio.designer");
		
		// Order matters because each of these pools is later looked up by name. Types must come
		// before any createPalioPool call with useTypes, and "mime types" before pages and media.
		// Objects must come before pages, features and tasks, and privs, made in createPages,
		// before createRoles.
		createTypes();
		createDictionary("mime types", Long.class);
		createObjects();
		createPages();
		createRoles();
		createFeatures();
		createMedia();
		createTasks();
		createGlobals();
		createDesignerEnvironment();
	}
	
	private void createTypes()
	{
		final StandardPool types = createSimplePool("types", Long.class);
		types.addParentReference();
		types.addAttribute("name", String.class);
		types.addAttribute("code", String.class);
		types.addAttribute("description", String.class);
	}
	
	/**
	 * Creates a Long-keyed pool that always has "name" and, when asked, a "type" reference into
	 * types plus "description" and "code"; for example, objects passes true for all three, while
	 * tasks passes only descriptions.
	 */
	private StandardPool createPalioPool(final String name, 
			final String defaultName,
			final boolean useTypes, 
			final boolean useDescriptions, 
			final boolean useCodes)
	{
		final SimplePool poolWithType = createSimplePool(name, Long.class, new OmeaObjectFactory() 
		{
			@Override
			public OmeaObject createObject(OmeaObjectId id, boolean expandable) 
				throws OmeaException 
			{
				// Builds on the standard cube factory and then applies defaults; when defaultName
				// is null, as media passes, the name is left unset.
				OmeaObject object = StandardPool.cubeFactory.createObject(id, expandable);
				if (defaultName != null) {
					object.setAttribute("name", defaultName);
				}
				// Attributes are checked as each object is created, not when the pool is built, so
				// "created" and "lastUpdated", which callers add after createPalioPool returns,
				// still get the current date.
				if (id.getPool().isAttribute("created")) {
					object.setAttribute("created", new Date());
				}
				if (id.getPool().isAttribute("lastUpdated")) {
					object.setAttribute("lastUpdated", new Date());
				}
				return object;
			}

			@Override
			public void signObject(OmeaObject object) 
			{
				StandardPool.cubeFactory.signObject(object);
			}
		});
		
		poolWithType.addAttribute("name", String.class);
		
		if(useTypes)
			poolWithType.addReference("type", (StandardPool) getPool("types"));
			
		if(useDescriptions)
			poolWithType.addAttribute("description", String.class);
		
		if(useCodes)
			poolWithType.addAttribute("code", String.class);
		
		return poolWithType;
	}
	
	private void createObjects()
	{
		final StandardPool objectTypes = createSimplePool("object-types", Long.class);
		objectTypes.addAttribute("name", String.class, true);
		final StandardPool objectContentTypes = createSimplePool("object-content-types", Long.class);
		objectContentTypes.addAttribute("name", String.class, true);
		final StandardPool objects = createPalioPool("objects", "Nowy obiekt", true, true, true);
		// Objects and tags point at each other: each object has a "tag" reference, and each tag
		// has a "master" reference back to its object.
		final StandardPool objectTags = createSimplePool(OBJECT_TAGS, Long.class);
		objects.addReference("tag", objectTags, true);
		objects.addAttribute("compression", Boolean.class);
		objects.addAttribute("compatible", Long.class);
		objects.addAttribute("created", Date.class);
		objects.addAttribute("lastUpdated", Date.class);
		objects.addAttribute("featureCode", String.class);
		objects.addReference("object-type", objectTypes);
		objects.addReference("object-content-type", objectContentTypes);
		objectTags.addAttribute("content", String.class);
		objectTags.addReference("master", objects, true);
	}
	
	private void createPages()
	{
		// Header and body both reference the objects pool, so createObjects must run first;
		// mimeType points into the dictionary made in the constructor.
		final StandardPool pages = createPalioPool("pages", "Nowa strona", true, true, true);
		pages.addReference("header", (StandardPool) getPool("objects"));
		pages.addReference("body", (StandardPool) getPool("objects"));
		pages.addReference("mimeType", (StandardPool) getPool("mime types"));
		pages.addAttribute("protected", Boolean.class);
		pages.addAttribute("noChecksum", Boolean.class);
		pages.addAttribute("binary", Boolean.class);
		pages.addAttribute("noRefresh", Boolean.class);
		pages.addAttribute("langCategoryCode", Boolean.class);
		pages.addAttribute("created", Date.class);
		pages.addAttribute("lastUpdated", Date.class);
		final StandardPool privs = createPalioPool("privs", "Nowy przywilej", true, true, true);
		// Relates pages and privs as page/priv pairs; privs is created here, which is why
		// createRoles has to follow.
		createPairPool("pages privs", pages, privs, "page", "priv");
	}
	
	private void createRoles()
	{
		final StandardPool roles = createSimplePool("roles", Long.class);
		roles.addAttribute("name", String.class);
		roles.addAttribute("displayName", String.class);
		roles.addAttribute("description", String.class);
		createPairPool("privs roles", getPool("privs"), roles, "priv", "role");
	}
	
	private void createFeatures()
	{
		final StandardPool features = createSimplePool("features", Long.class);
		features.addAttribute("code", String.class);
		features.addAttribute("displayName", String.class);
		features.addAttribute("description", String.class);
		// Needs the objects pool from createObjects to pair objects with features.
		createPairPool("objects features", getPool("objects"), features, "object", "feature");
	}
	
	private void createMedia()
	{
		// With a null default name, new media get no name from the factory, but "lastUpdated",
		// added below, is still set on creation.
		final StandardPool media = createPalioPool("media", null, true, true, true);
		final StandardPool mediaContents = createSimplePool(MEDIA_CONTENTS, Long.class);
		mediaContents.addAttribute("content", byte[].class);
		// Media and their contents reference each other, like objects and tags; the byte[] content
		// sits in its own pool rather than on media.
		mediaContents.addReference("master", media, true);
		media.addAttribute("fileName", String.class);
		media.addAttribute("lastUpdated", Date.class);
		media.addAttribute("docSize", BigInteger.class);
		media.addAttribute("noChecksum", Boolean.class);
		media.addReference("mimeType", (StandardPool) getPool("mime types"));
		media.addReference("content", mediaContents, true);
	}
	
	private void createTasks()
	{
		final StandardPool groups = createPalioPool("tasks-groups", "Nowa grupa", false, true, false);
		groups.addAttribute("name", String.class);
		final StandardPool tasks = createPalioPool("tasks", "Nowe zadanie", false, true, false);
		tasks.addAttribute("active", Boolean.class);
		tasks.addAttribute("startDate", Date.class);
		tasks.addReference("object", (StandardPool) getPool("objects"));
		// Fetched by name, although the local groups variable already holds the same pool.
		tasks.addReference("group", (StandardPool) getPool("tasks-groups"));
		tasks.addAttribute("period", BigInteger.class);
		tasks.addAttribute("priority", Long.class);
	}
	
	private void createGlobals()
	{
		// The only pool keyed by String instead of Long; despite its name, groups holds the
		// globals pool.
		final SimplePool groups = createSimplePool("globals", String.class);
		groups.addAttribute("value", String.class);
		groups.addAttribute("default_value", String.class);
		groups.addAttribute("description", String.class);
	}
	
	private void createDesignerEnvironment()
	{
		final SimplePool patches = createSimplePool("patches", Long.class);
		patches.addParentReference();
		patches.addAttribute("name", String.class);
		patches.addAttribute("description", String.class);
		patches.addAttribute("startDate", Date.class);
		patches.addAttribute("endDate", Date.class);
		
		final StandardPool users = createSimplePool("designer-users", Long.class);
		users.addAttribute("login", String.class);
		users.addAttribute("createDate", Date.class);
		users.addAttribute("firstName", String.class);
		users.addAttribute("lastName", String.class);
		users.addAttribute("description", String.class);
		users.addAttribute("locked", Boolean.class);
		
		final StandardPool roles = createSimplePool("designer-roles", Long.class);
		roles.addReference("user", users);
		roles.addAttribute("systemId", String.class);
		
		createPairPool("designer-users-types", users, getPool("types"), "user", "type");
		
		final StandardPool history = createSimplePool("designer-history", Long.class);
		// History stores the affected object as a pool name and an id in strings rather than as a
		// reference, alongside the operation, its date, the patch and the user.
		history.addAttribute("objectPool", String.class);
		history.addAttribute("objectID", String.class);
		history.addAttribute("operationType", String.class);
		history.addAttribute("operationDate", Date.class);
		history.addReference("patch", patches);
		history.addReference("user", users);
	}
	
	/**
	 * Each accessor looks its pool up by name on the shared instance; the cast to SimplePool or
	 * PairPool must match how the constructor made that pool, or it throws ClassCastException.
	 */
	public static SimplePool pages()
	{
		return (SimplePool)instance.getPool("pages");
	}
	
	public static SimplePool privs()
	{
		return (SimplePool)instance.getPool("privs");
	}
	
	public static SimplePool roles()
	{
		return (SimplePool)instance.getPool("roles");
	}
	
	public static SimplePool features()
	{
		return (SimplePool)instance.getPool("features");
	}
	
	public static PairPool objectsFeatures()
	{
		return (PairPool)instance.getPool("objects features");
	}
	
	public static PairPool pagesPrivs()
	{
		return (PairPool)instance.getPool("pages privs");
	}
	
	public static PairPool privsRoles()
	{
		return (PairPool)instance.getPool("privs roles");
	}
	
	public static SimplePool media()
	{
		return (SimplePool)instance.getPool("media");
	}
	
	public static SimplePool objects()
	{
		return (SimplePool)instance.getPool("objects");
	}
	
	public static SimplePool types()
	{
		return (SimplePool)instance.getPool("types");
	}
	
	public static SimplePool tasks()
	{
		return (SimplePool)instance.getPool("tasks");
	}
	
	public static SimplePool tasksGroups()
	{
		return (SimplePool)instance.getPool("tasks-groups");
	}
	
	public static SimplePool globals()
	{
		return (SimplePool)instance.getPool("globals");
	}
	
	public static SimplePool patches()
	{
		return (SimplePool)instance.getPool("patches");
	}
	
	public static SimplePool designerUsers()
	{
		return (SimplePool)instance.getPool("designer-users");
	}
	
	public static SimplePool designerRoles()
	{
		return (SimplePool)instance.getPool("designer-roles");
	}
	
	public static PairPool designerUsersTypes()
	{
		return (PairPool)instance.getPool("designer-users-types");
	}
	
	public static SimplePool designerHistory()
	{
		return (SimplePool)instance.getPool("designer-history");
	}
	
	public static SimplePool objectTypes()
	{
		return (SimplePool)instance.getPool("object-types");
	}
	
	public static SimplePool objectContentTypes()
	{
		return (SimplePool)instance.getPool("object-content-types");
	}
	
	public static SimplePool mimeTypes()
	{
		return (SimplePool)instance.getPool("mime types");
	}
	
	public static SimplePool mediaContents()
	{
		// Media contents and object tags are named by the public constants, so callers can pass
		// the same strings to getPool.
		return (SimplePool)instance.getPool(MEDIA_CONTENTS);
	}
	
	public static SimplePool objectTags()
	{
		return (SimplePool)instance.getPool(OBJECT_TAGS);
	}
}
