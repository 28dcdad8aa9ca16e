/*
 * Builds, once during class initialization, a single description of the designer database: named
 * pools with their attributes, references and pair pools, registered under the context name
 * "palio.designer". The private constructor calls the create methods in a fixed order because
 * later pools look up earlier ones by name through getPool. For example, pages reference "objects"
 * and "mime types", and roles are paired with "privs". createPalioPool is the shared helper for
 * pools whose new objects get a default name and timestamps from a custom factory. The static
 * accessors at the end fetch pools from the one shared instance by the same string names.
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

/**
 * Metadane obiektów przechowywanych w bazie.
 */
public class PalioMetaData extends StandardContextMetaData {
	static final long serialVersionUID=-3238086100140334444L;
	/**
	 * Created during class initialization, so every static accessor below reads pools from this
	 * one object and all callers see the same pool definitions.
	 */
	private static final ContextMetaData instance=new PalioMetaData();

	/**
		@do.method zwraca metadata.
	 */
	public static ContextMetaData getInstance() { return instance; }

	/**
		@do.constructor standardowy konstruktor, który tworzy całą metadanę dla bazy. Używane
		ustandardyzowane metody Omei do tworzenia metadanej.
	 */
	private PalioMetaData() {
		super("palio.designer");

		// Must run first, because createPalioPool looks up "types" whenever useTypes is true, and
		// createDesignerEnvironment pairs users with it.
		createTypes();
		// Must exist before createPages and createMedia, which both reference "mime types" by
		// name.
		createDictionary("mime types", Long.class);
		// Runs before createPages and createTasks, which reference the "objects" pool.
		createObjects();
		// Also creates "privs", which createRoles pairs with roles, so this call must precede
		// createRoles.
		createPages();
		createRoles();
		createMedia();
		createTasks();
		createGlobals();
		// Comes last because it pairs designer users with the "types" pool created at the start.
		createDesignerEnvironment();
	}

	/**
		@do.method Metoda tworząca hierarchiczną pulę typów.
	 */
	private void createTypes() {
		StandardPool types = createSimplePool("types", Long.class);
		// The parent reference lets each type point to another type, which gives the pool its
		// hierarchy.
		types.addParentReference();

		types.addAttribute("name", String.class);
		types.addAttribute("code", String.class);
		types.addAttribute("description", String.class);
	}

	/**
		@do.method tworzy pulę obiektów z nazwą oraz opcjonalnie typem, opisem i kodem.

		@do.param name nazwa puli
		@do.param defaultName domyślna nazwa nowych obiektów
		@do.param useTypes definiowanie, czy dany obiekt jest z dziedziny o typach.
		@do.param useDescriptions pole description opcjonalne np w niektórych domenach typu object
		@do.param useCodes - używanie bazodanowych kodów dla obiektów o typach domyślnych
	 */
	private StandardPool createPalioPool(String name, final String defaultName,
			boolean useTypes, boolean useDescriptions, boolean useCodes) {

		// The factory wraps StandardPool.cubeFactory, so objects are built and signed the standard
		// way and only receive extra initial values.
		SimplePool poolWithType = createSimplePool(name, Long.class, new OmeaObjectFactory() {

		//Twórz obiekty w danej dziedzinie

			/**
				@do.method tworzy obiekt i ustawia domyślną nazwę oraz daty utworzenia i aktualizacji.
				@do.param id id danego obiektu
				@do.return obiekt wynikowy
			 */
			public OmeaObject createObject(OmeaObjectId id, boolean exists) throws OmeaException {
				// The exists flag is passed through unchanged to the standard factory.
				OmeaObject object = StandardPool.cubeFactory.createObject(id, exists);

				// A null defaultName, as the media pool passes, leaves the name attribute unset.
				if (defaultName!=null) object.setAttribute("name", defaultName);

				// The check runs when each object is created, not when the pool is built, so it
				// sees attributes the callers add after createPalioPool returns. Objects and pages
				// declare both dates. Media declares only lastUpdated, so new media get
				// lastUpdated but no created date.
				if (id.getPool().isAttribute("created")) object.setAttribute("created", new Date());
				if (id.getPool().isAttribute("lastUpdated")) object.setAttribute("lastUpdated", new Date());

				return object;
			}

			/**
				@do.method podpisuje obiekt standardową fabryką.
			 */
			public void signObject(OmeaObject object) { StandardPool.cubeFactory.signObject(object); }
		});


		//Zdefiniuj pola danych

		poolWithType.addAttribute("name", String.class);

		// Requires the "types" pool to be registered already, and the result of getPool is cast to
		// StandardPool.
		if (useTypes) poolWithType.addReference("type", (StandardPool)getPool("types"));
		if (useDescriptions) poolWithType.addAttribute("description", String.class);
		if (useCodes) poolWithType.addAttribute("code", String.class);

		return poolWithType;
	}

	/**
		@do.method tworzenie danej domeny.
	 */
	private void createObjects() {
		StandardPool objectTypes = createSimplePool("object-types", Long.class);
		objectTypes.addAttribute("name", String.class, true);

		// This objects pool uses types, descriptions, codes and the default name "Nowy obiekt".
		StandardPool objects = createPalioPool("objects", "Nowy obiekt", true, true, true);
		StandardPool objectTags = createSimplePool("object tags", Long.class);
		// Objects and object tags point at each other: objects hold "tag", and tags hold "master"
		// back to the object.
		objects.addReference("tag", objectTags, true);
		objects.addAttribute("compression", Boolean.class);
		objects.addAttribute("compatible", Long.class);
		objects.addAttribute("created", Date.class);
		objects.addAttribute("lastUpdated", Date.class);
		// Object-types are a separate flat pool, distinct from the hierarchical "types" reference
		// that createPalioPool adds.
		objects.addReference("object-type", objectTypes);

		objectTags.addAttribute("content", String.class);
		objectTags.addReference("master", objects, true);
	}

	/**
		@do.method strony i ich przywileje.
	 */
	private void createPages() {
		StandardPool pages = createPalioPool("pages", "Nowa strona", true, true, true);
		// Both header and body point into the "objects" pool, so a page is assembled from stored
		// objects.
		pages.addReference("header", (StandardPool)getPool("objects"));
		pages.addReference("body", (StandardPool)getPool("objects"));
		pages.addReference("mimeType", (StandardPool)getPool("mime types"));
		pages.addAttribute("protected", Boolean.class);
		pages.addAttribute("noChecksum", Boolean.class);
		pages.addAttribute("binary", Boolean.class);
		pages.addAttribute("noRefresh", Boolean.class);
		pages.addAttribute("langCategoryCode", Boolean.class);
		pages.addAttribute("created", Date.class);
		pages.addAttribute("lastUpdated", Date.class);

		StandardPool privs = createPalioPool("privs", "Nowy przywilej", true, true, true);
		// The pair pool links pages and privileges many-to-many, with the sides named "page" and
		// "priv".
		createPairPool("pages privs", pages, privs, "page", "priv");
	}

	/**
		@do.method role i ich przypisanie do przywilejów.
	 */
	private void createRoles() {
		// The local variable is named groups, but it is registered as the "roles" pool.
		StandardPool groups = createSimplePool("roles", Long.class);
		groups.addAttribute("name", String.class);
		groups.addAttribute("displayName", String.class);
		groups.addAttribute("description", String.class);

		// Looks up "privs" by name, which only works after createPages has run.
		createPairPool("privs roles", getPool("privs"), groups, "priv", "role");
	}

	/**
		@do.method media.
	 */
	private void createMedia() {
		// Passes no default name, so new media start without a name; types, descriptions and codes
		// are still enabled.
		StandardPool media = createPalioPool("media", null, true, true, true);

		//Zawartość plików mediów.
		StandardPool mediaContents = createSimplePool("media contents", Long.class);
		// File bytes live in a separate pool. "master" points back to the media item and media
		// point forward through "content", so the two are linked both ways.
		mediaContents.addAttribute("content", (byte[].class));
		mediaContents.addReference("master", media, true);

		media.addAttribute("fileName", String.class);
		media.addAttribute("lastUpdated", Date.class);
		media.addAttribute("docSize", BigInteger.class);
		media.addAttribute("noChecksum", Boolean.class);
		media.addReference("mimeType", (StandardPool)getPool("mime types"));
		media.addReference("content", mediaContents, true);
	}

	/**
		@do.method zadania i ich grupy.
	 */
	private void createTasks() {
		// Task groups and tasks skip types and codes and keep only name and description from the
		// helper.
		StandardPool groups = createPalioPool("tasks-groups", "Nowa grupa", false, true, false);
		groups.addAttribute("name", String.class);


		StandardPool tasks = createPalioPool("tasks", "Nowe zadanie", false, true, false);
		tasks.addAttribute("active", Boolean.class);
		tasks.addAttribute("startDate", Date.class);
		tasks.addReference("object", (StandardPool)getPool("objects"));
		// Resolves "tasks-groups" by name, so the groups pool must be created above this line.
		tasks.addReference("group", (StandardPool)getPool("tasks-groups"));
		tasks.addAttribute("period", BigInteger.class);
		tasks.addAttribute("priority", Long.class);
	}

	/**
		@do.method zmienne globalne z wartością, wartością domyślną i opisem.
	 */
	private void createGlobals() {
		// This is the only pool here keyed by String ids; the others use Long.
		SimplePool groups = createSimplePool("globals", String.class);
		groups.addAttribute("value", String.class);
		groups.addAttribute("default_value", String.class);
		groups.addAttribute("description", String.class);
	}

	/**
		@do.method metadana dla Designera.
	 */
	private void createDesignerEnvironment() {
		SimplePool patches = createSimplePool("patches", Long.class);
		// Patches, like types, carry a parent reference and so can form a tree.
		patches.addParentReference();
		patches.addAttribute("name", String.class);
		patches.addAttribute("description", String.class);
		patches.addAttribute("startDate", Date.class);
		patches.addAttribute("endDate", Date.class);

		StandardPool users = createSimplePool("designer-users", Long.class);
		users.addAttribute("login", String.class);
		users.addAttribute("createDate", Date.class);
		users.addAttribute("firstName", String.class);
		users.addAttribute("lastName", String.class);
		users.addAttribute("description", String.class);
		users.addAttribute("locked", Boolean.class);

		StandardPool roles = createSimplePool("designer-roles", Long.class);
		roles.addReference("user", users);
		// Each designer role ties one user to a systemId string.
		roles.addAttribute("systemId", String.class);

		createPairPool("designer-users-types", users, getPool("types"), "user", "type");

		// History stores the pool name and object id as plain strings rather than references, so
		// one entry can describe an object from any pool. It is also linked to the patch and to
		// the user who acted.
		StandardPool history = createSimplePool("designer-history", Long.class);
		history.addAttribute("objectPool", String.class);
		history.addAttribute("objectID", String.class);
		history.addAttribute("operationType", String.class);
		history.addAttribute("operationDate", Date.class);
		history.addReference("patch", patches);
		history.addReference("user", users);
	}

	//=================================================================================================================================

	public static SimplePool pages() { return (SimplePool)instance.getPool("pages"); }
	/**
	 * Each accessor resolves the pool by the same name used in the constructor and casts it to
	 * SimplePool, the type createSimplePool produces.
	 */
	public static SimplePool privs() { return (SimplePool)instance.getPool("privs"); }
	public static SimplePool media() { return (SimplePool)instance.getPool("media"); }
	public static SimplePool objects() { return (SimplePool)instance.getPool("objects"); }
	public static SimplePool types() { return (SimplePool)instance.getPool("types"); }
	public static SimplePool tasks() { return (SimplePool)instance.getPool("tasks"); }

	public static SimplePool patches() { return (SimplePool)instance.getPool("patches"); }
	public static SimplePool designerUsers() { return (SimplePool)instance.getPool("designer-users"); }
	public static SimplePool designerRoles() { return (SimplePool)instance.getPool("designer-roles"); }
	/**
	 * Cast to PairPool because this pool was made with createPairPool.
	 */
	public static PairPool designerUsersTypes() { return (PairPool)instance.getPool("designer-users-types"); }
	public static SimplePool designerHistory() { return (SimplePool)instance.getPool("designer-history"); }

	public static SimplePool objectTypes() { return (SimplePool)instance.getPool("object-types"); }
}
