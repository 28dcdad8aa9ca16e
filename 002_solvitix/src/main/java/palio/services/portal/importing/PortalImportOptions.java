/*
 * Holds the merge choice for each metadata pool of a portal import, plus an optional
 * task-activation flag. Callers set pools one by one, set the application-code pools in bulk, or
 * turn string flags into choices with importCompatibleOptions. getOptionsFor falls back to
 * UPDATE_ALL_INSERT for any pool without an entry. Each setter overwrites earlier entries for the
 * same pool, so the last call wins, and setDefaultOptions clears everything back to the fallback.
 */
package palio.services.portal.importing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaPool;

public class PortalImportOptions implements Serializable
{
	private static final long		serialVersionUID	= -221770065201063595L;

	public static final String		DELETE_ALL			= "delete-all";
	public static final String		IGNORE_MEDIA		= "ignore-media";
	public static final String		IGNORE_PRIVS		= "ignore-privs";
	public static final String		IGNORE_ROLES		= "ignore-roles";
	public static final String		IGNORE_TASKS		= "ignore-tasks";
	public static final String		IGNORE_PARAMS		= "ignore-params";

	public static enum MergeOption implements Serializable
	{
		NOTHING,
		UPDATE_ALL_INSERT,
		UPDATE_OLD_INSERT,
		INSERT,
		DROP_INSERT,
		DROP;

		/**
		 * Compares with equals over the given values, so an empty argument list returns false.
		 */
		boolean isOneOf(MergeOption...opts)
		{
			for (MergeOption opt : opts)
				if (opt.equals(this))
					return true;
			return false;
		}

		boolean isUpdating()
		{
			return isOneOf(UPDATE_ALL_INSERT, UPDATE_OLD_INSERT);
		}

		boolean isInserting()
		{
			// True for UPDATE_ALL_INSERT, UPDATE_OLD_INSERT, INSERT and DROP_INSERT.
			return !isOneOf(NOTHING, DROP);
		}

		boolean isDeleting()
		{
			return isOneOf(DROP, DROP_INSERT);
		}
	};

	/**
	 * deleteAll and ignore give DROP, deleteAll alone gives DROP_INSERT, ignore alone gives
	 * NOTHING, and neither gives UPDATE_ALL_INSERT.
	 */
	private static MergeOption getCompatibleMergeOption(boolean deleteAll, boolean ignore)
	{
		return deleteAll ? (ignore ? MergeOption.DROP : MergeOption.DROP_INSERT) : (ignore ? MergeOption.NOTHING
			: MergeOption.UPDATE_ALL_INSERT);
	}

	private static final MergeOption		defaultMergeOption	= MergeOption.UPDATE_ALL_INSERT;
	private final Map<OmeaPool, MergeOption>	mergeOptions		= new HashMap<OmeaPool, MergeOption>();
	/**
	 * Null means no choice has been set, as opposed to an explicit true or false.
	 */
	private Boolean							activateTasks		= null;

	public void setActivateTasks(Boolean activate)
	{
		activateTasks = activate;
	}
	
	public Boolean isActivateTasks()
	{
		return activateTasks;
	}
	
	/**
	 * The list from Arrays.asList is fixed-size, so adding or removing elements throws.
	 */
	public static Collection<OmeaPool> getPools()
	{
		return Arrays.asList(PalioMetaData.types(),
				PalioMetaData.mimeTypes(), PalioMetaData.media(), PalioMetaData.objects(),
				PalioMetaData.pages(),
				PalioMetaData.privs(), PalioMetaData.pagesPrivs(),
				PalioMetaData.roles(), PalioMetaData.privsRoles(),
				PalioMetaData.tasks(), PalioMetaData.tasksGroups(),
				PalioMetaData.globals());
	}

	public void importCompatibleOptions(Object...opts)
	{
		// ArrayUtils.contains matches with equals, so only these exact strings count and any other
		// entries are ignored.
		boolean deleteAll = ArrayUtils.contains(opts, DELETE_ALL);
		setOptionsFor(PalioMetaData.types(), getCompatibleMergeOption(deleteAll, false));
		setOptionsFor(PalioMetaData.mimeTypes(), getCompatibleMergeOption(deleteAll, false));
		setOptionsFor(PalioMetaData.media(), getCompatibleMergeOption(deleteAll, ArrayUtils.contains(
			opts, IGNORE_MEDIA)));
		setOptionsFor(PalioMetaData.objects(), getCompatibleMergeOption(deleteAll, false));
		setOptionsFor(PalioMetaData.pages(), getCompatibleMergeOption(deleteAll, false));
		boolean ip = ArrayUtils.contains(opts, IGNORE_PRIVS);
		setOptionsFor(PalioMetaData.privs(), getCompatibleMergeOption(deleteAll, ip));
		setOptionsFor(PalioMetaData.pagesPrivs(), getCompatibleMergeOption(deleteAll, ip));
		boolean ir = ArrayUtils.contains(opts, IGNORE_ROLES);
		// Ignoring privileges also ignores roles, so opts containing only IGNORE_PRIVS give
		// NOTHING for roles and privsRoles as well.
		setOptionsFor(PalioMetaData.roles(), getCompatibleMergeOption(deleteAll, ip || ir));
		setOptionsFor(PalioMetaData.privsRoles(), getCompatibleMergeOption(deleteAll, ip || ir));
		boolean it = ArrayUtils.contains(opts, IGNORE_TASKS);
		setOptionsFor(PalioMetaData.tasks(), getCompatibleMergeOption(deleteAll, it));
		setOptionsFor(PalioMetaData.tasksGroups(), getCompatibleMergeOption(deleteAll, it));
		setOptionsFor(PalioMetaData.globals(), getCompatibleMergeOption(deleteAll, ArrayUtils.contains(
			opts, IGNORE_PARAMS)));
	}

	public void setOptionsFor(OmeaPool pool, MergeOption opt)
	{
		mergeOptions.put(pool, opt);
	}

	/**
	 * Roles, privsRoles, tasks, tasksGroups and globals keep their current entries.
	 */
	public void setOptionsForApplicationCode(MergeOption opt)
	{
		setOptionsFor(PalioMetaData.types(), opt);
		setOptionsFor(PalioMetaData.mimeTypes(), opt);
		setOptionsFor(PalioMetaData.media(), opt);
		setOptionsFor(PalioMetaData.objects(), opt);
		setOptionsFor(PalioMetaData.pages(), opt);
		setOptionsFor(PalioMetaData.privs(), opt);
		setOptionsFor(PalioMetaData.pagesPrivs(), opt);
	}
	
	public void setDefaultOptions()
	{
		// Once the map is empty, every pool reads the default from getOptionsFor.
		mergeOptions.clear();
		activateTasks = null;
	}

	public MergeOption getOptionsFor(OmeaPool pool)
	{
		MergeOption opt = mergeOptions.get(pool);
		return opt != null ? opt : defaultMergeOption;
	}
}
