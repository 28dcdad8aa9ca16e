package palio.services.portal.importing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaPool;
import torn.util.CollectionUtils;

/**
 * Holds one MergeOption per pool for a portal import, plus an optional task activation flag; pools
 * with no entry fall back to UPDATE_ALL_INSERT.
 */
public class PortalImportOptions implements Serializable {

	private static final long serialVersionUID = -221770065201063595L;

	/**
	 * Option indicating that import will delete existing data from a database
	 */
	public static final String DELETE_ALL = "delete-all";

	/**
	 * Option indicating that imported medias will NOT be saved to database.
	 */
	public static final String IGNORE_MEDIA = "ignore-media";

	/**
	 * Option indicating that imported privs will NOT be saved to database, so
	 * privs, pages privs, roles and privs roles entries won't be inserted.
	 */
	public static final String IGNORE_PRIVS = "ignore-privs";

	/**
	 * Option indicating that imported roles will NOT be saved to database.
	 */
	public static final String IGNORE_ROLES = "ignore-roles";

	/**
	 * Option indicating that imported features will NOT be saved to database.
	 */
	public static final String IGNORE_FEATURES = "ignore-features";

	/**
	 * Option indicating that imported tasks and tasks groups will NOT be saved
	 * to database.
	 */
	public static final String IGNORE_TASKS = "ignore-tasks";

	/**
	 * Option indicating that imported paramteres will NOT be saved to database.
	 */
	public static final String IGNORE_PARAMS = "ignore-params";

	/**
	 * Default merge option
	 */
	private static final MergeOption defaultMergeOption = MergeOption.UPDATE_ALL_INSERT;

	/**
	 * Merge options by pool
	 */
	private final Map<OmeaPool, MergeOption> mergeOptions = new HashMap<OmeaPool, MergeOption>();

	/**
	 * Maps the string flags onto a merge option: delete with ignore gives DROP, delete alone gives
	 * DROP_INSERT, ignore alone gives NOTHING, neither gives UPDATE_ALL_INSERT.
	 */
	private static MergeOption getCompatibleMergeOption(boolean isDelete,
			boolean isIgnore) {
		return isDelete ? (isIgnore ? MergeOption.DROP
				: MergeOption.DROP_INSERT) : (isIgnore ? MergeOption.NOTHING
				: MergeOption.UPDATE_ALL_INSERT);
	}

	/**
	 * Lists every pool an import can touch; the list is fixed-size, so callers cannot add or
	 * remove entries.
	 */
	public static Collection<OmeaPool> getPools() {
		return Arrays.asList(PalioMetaData.types(), PalioMetaData.mimeTypes(),
				PalioMetaData.media(), PalioMetaData.objects(), PalioMetaData
						.pages(), PalioMetaData.privs(), PalioMetaData
						.pagesPrivs(), PalioMetaData.roles(), PalioMetaData
						.features(), PalioMetaData.objectsFeatures(),
				PalioMetaData.privsRoles(), PalioMetaData.tasks(),
				PalioMetaData.tasksGroups(), PalioMetaData.globals());
	}

	/**
	 * Configures merge options from the delete and ignore string options
	 * 
	 * @param options
	 */
	public void importCompatibleOptions(Object... options) {
		// DELETE_ALL applies to every pool, while each ignore flag only affects the pools set just
		// below it.
		boolean delete = CollectionUtils.contains(options, DELETE_ALL);

		setOptionsFor(PalioMetaData.types(), getCompatibleMergeOption(delete, false));
		setOptionsFor(PalioMetaData.mimeTypes(), getCompatibleMergeOption(delete, false));

		setOptionsFor(PalioMetaData.media(), getCompatibleMergeOption(delete,
				CollectionUtils.contains(options, IGNORE_MEDIA)));

		setOptionsFor(PalioMetaData.objects(), getCompatibleMergeOption(delete, false));
		setOptionsFor(PalioMetaData.pages(), getCompatibleMergeOption(delete, false));

		boolean ignorePrivs = CollectionUtils.contains(options, IGNORE_PRIVS);
		setOptionsFor(PalioMetaData.privs(), getCompatibleMergeOption(delete, ignorePrivs));
		setOptionsFor(PalioMetaData.pagesPrivs(), getCompatibleMergeOption(delete, ignorePrivs));

		boolean ignoreRoles = CollectionUtils.contains(options, IGNORE_ROLES);
		// Roles and privs roles are also skipped when privs are ignored, so ignore-privs alone
		// turns both into NOTHING, or into DROP when deleting.
		setOptionsFor(PalioMetaData.roles(), getCompatibleMergeOption(delete, ignorePrivs
				|| ignoreRoles));
		setOptionsFor(PalioMetaData.privsRoles(), getCompatibleMergeOption(delete, ignorePrivs
				|| ignoreRoles));

		boolean ignoreFeatures = CollectionUtils.contains(options, IGNORE_FEATURES);
		setOptionsFor(PalioMetaData.features(), getCompatibleMergeOption(delete, ignoreFeatures));
		setOptionsFor(PalioMetaData.objectsFeatures(), getCompatibleMergeOption(delete, ignoreFeatures));

		boolean ignoreTasks = CollectionUtils.contains(options, IGNORE_TASKS);
		setOptionsFor(PalioMetaData.tasks(), getCompatibleMergeOption(delete, ignoreTasks));
		setOptionsFor(PalioMetaData.tasksGroups(), getCompatibleMergeOption(delete, ignoreTasks));

		// The globals pool is controlled by IGNORE_PARAMS.
		setOptionsFor(PalioMetaData.globals(), getCompatibleMergeOption(delete,
				CollectionUtils.contains(options, IGNORE_PARAMS)));
	}

	/**
	 * Set in options merge option for specific pool
	 * 
	 * @param pool
	 * @param mergeOption
	 */
	public void setOptionsFor(OmeaPool pool, MergeOption mergeOption) {
		mergeOptions.put(pool, mergeOption);
	}

	/**
	 * Sets only the pools that hold application code; roles, features, tasks and globals keep
	 * their current or default option.
	 */
	public void setOptionsForApplicationCode(MergeOption mergeOption) {
		setOptionsFor(PalioMetaData.types(), mergeOption);
		setOptionsFor(PalioMetaData.mimeTypes(), mergeOption);
		setOptionsFor(PalioMetaData.media(), mergeOption);
		setOptionsFor(PalioMetaData.objects(), mergeOption);
		setOptionsFor(PalioMetaData.pages(), mergeOption);
		setOptionsFor(PalioMetaData.privs(), mergeOption);
		setOptionsFor(PalioMetaData.pagesPrivs(), mergeOption);
	}

	/**
	 * Clearing the map sends every pool back to UPDATE_ALL_INSERT and leaves task activation
	 * unset.
	 */
	public void setDefaultOptions() {
		this.mergeOptions.clear();
		this.activateTasks = null;
	}

	public MergeOption getOptionsFor(OmeaPool pool) {
		MergeOption mergeOption = mergeOptions.get(pool);
		// A pool never configured, or set to null, reads as UPDATE_ALL_INSERT.
		return mergeOption != null ? mergeOption : defaultMergeOption;
	}

	/**
	 * Null means imported tasks keep their own state; true or false forces that state on all of
	 * them.
	 */
	private Boolean activateTasks = null;

	/**
	 * Flag indicating that all imported tasks will be activated/deactivated
	 * 
	 * @param activateTasks
	 */
	public void setActivateTasks(Boolean activateTasks) {
		this.activateTasks = activateTasks;
	}

	/**
	 * Flag indicating that all imported tasks will be activated/deactivated
	 */
	public Boolean isActivateTasks() {
		return activateTasks;
	}

}
