package solvitix.gui.actions.upload;

import solvitix.util.Language;

import palio.services.designer.PalioMetaData;
import palio.services.portal.importing.MergeOption;
import palio.services.portal.importing.PortalImportOptions;

public class PatchStatusChanger {

	//~ Constructors ---------------------------------------------------------------------------------------------------

	private PatchStatusChanger() { }

	//~ Methods --------------------------------------------------------------------------------------------------------


	/**
	 * Method getStatusForDefaultOptions is responsible of providing warning messages for UploadOptionsModel Default
	 * tab
	 *
	 *
	 *
	 * @param importOptions
	 * @return the processed warning message.
	 */
	public static String getStatusForDefaultOptions(PortalImportOptions importOptions) {
		// Each part is null when its check finds nothing to warn about, so an empty string means
		// the current options need no warning.
		return concatenateStrings(
				getTaskDependingOnObjectsErrorForDefaultTab(importOptions),
				getTaskActivationError(importOptions),
				getRoleDependingOnPrivsErrorForDefaultTab(importOptions));
	}

	/**
	 * Method getStatusForAdvancedOptions is responsible of providing warning messages for UploadOptionsModel Advanced
	 * tab
	 *
	 * @param importOptions
	 *
	 * @return the processed warning message.
	 */
	public static String getStatusForAdvancedOptions(PortalImportOptions importOptions) {
		// The parts are joined in this order, so reordering the calls reorders the sentences shown
		// on the Advanced tab.
		return concatenateStrings(
				getTaskDependingOnObjectsErrorForAdvancedTab(importOptions),
				getTaskActivationError(importOptions),
				getPrivRoleDependingOnPrivsErrorForAdvancedTab(importOptions),
				getPrivRoleDependingOnRolesErrorForAdvancedTab(importOptions),
				getPagePrivDependingOnPrivsErrorForAdvancedTab(importOptions),
				getPagePrivDependingOnSitesErrorForAdvancedTab(importOptions),
				getSiteDependingOnObjectsErrorForAdvancedTab(importOptions),
				getSiteDependingOnMimeTypesErrorForAdvancedTab(importOptions),
				getMediaDependingOnMimeTypesErrorForAdvancedTab(importOptions),
				getMediaDependingOnTypesErrorForAdvancedTab(importOptions),
				getPagesDependingOnTypesErrorForAdvancedTab(importOptions),
				getObjectsDependingOnTypesErrorForAdvancedTab(importOptions),
				getPrivsDependingOnTypesErrorForAdvancedTab(importOptions));
	}


	/**
	 * Method concatenateStrings is responsible of concating handy warning messages
	 *
	 * @param strings
	 *
	 * @return String
	 */
	private static String concatenateStrings(String... strings) {
		// Null parts are skipped and a single space goes only between present parts; for parts
		// "A", null, "B" the result is "A B", never with a leading or doubled space.
		StringBuilder builder = new StringBuilder();
		for (String string : strings) {
			if (string != null) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(string);
			}
		}
		return builder.toString();
	}


	/**
	 * Method getTaskDependingOnObjectsError is responsible of providing warning messages for
	 * UploadOptionsModel tasks option Default tab
	 *
	 * @return the processed warning message
	 */
	private static String getTaskDependingOnObjectsErrorForDefaultTab(PortalImportOptions importOptions) {
		// The first option is the dependent one and the second is what it depends on; swapping
		// them looks up keys in the reversed order.
		MergeOption tasksOption = importOptions.getOptionsFor(PalioMetaData.tasks());
		MergeOption objectsOption = importOptions.getOptionsFor(PalioMetaData.objects());

		// The same task/objects pair as the Advanced tab, but read from a different key prefix so
		// each tab can word its warnings on its own.
		return getError(tasksOption, objectsOption, "patches.status.default.task.application-code.");
	}


	/**
	 * Method getRoleDependingOnPrivsErrorForDefaultTab is responsible of providing warning messages for
	 * UploadOptionsModel roles option Default tab
	 *
	 * @return the processed warning message
	 */
	private static String getRoleDependingOnPrivsErrorForDefaultTab(PortalImportOptions importOptions) {
		MergeOption rolesOption = importOptions.getOptionsFor(PalioMetaData.roles());
		MergeOption privsOption = importOptions.getOptionsFor(PalioMetaData.privs());

		return getError(rolesOption, privsOption, "patches.status.default.role.application-code.");
	}


	/**
	 * Method getTaskActivationError is responsible of providing warning messages for the tasks option of
	 * a UploadOptionsModel tab
	 *
	 * @return the processed warning message.
	 */
	private static String getTaskActivationError(PortalImportOptions importOptions) {

		// The warning needs activation set to true or false; null in the tasks combo box means no
		// choice was made and suppresses it.
		MergeOption taskOption = importOptions.getOptionsFor(PalioMetaData.tasks());
		String error = null;

		if (importOptions.isActivateTasks() != null) {
			if (taskOption == MergeOption.NOTHING) {
				// The quoted argument is the localized text for the null activation choice, given
				// so the message can name the value the user should pick.
				error = Language.getText("patches.status.default.task.task.activation.nothing", '"'
						+ Language.getText("portal-files.execute.null") + '"');
			} else if (taskOption == MergeOption.DROP) {
				error = Language.getText("patches.status.default.task.task.activation.dropped", '"'
						+ Language.getText("portal-files.execute.null") + '"');
			}
		}
		return error;
	}


	/**
	 * Method getTaskDependingOnObjectsError is responsible of providing warning messages for
	 * UploadOptionsModel tasks option Advanced tab.
	 *
	 * @return the processed warning message
	 */
	private static String getTaskDependingOnObjectsErrorForAdvancedTab(PortalImportOptions importOptions) {
		// Same pair as the Default tab check; only the key prefix differs.
		MergeOption tasksOption = importOptions.getOptionsFor(PalioMetaData.tasks());
		MergeOption objectsOption = importOptions.getOptionsFor(PalioMetaData.objects());

		return getError(tasksOption, objectsOption, "patches.status.advanced.task.object.");
	}

	/**
	 * Method getError looks up the warning message for the given pair of options, using errorPrefix as the
	 * primary part of the message key. Returns null when the pair needs no warning.
	 */
	private static String getError(MergeOption first, MergeOption second, String errorPrefix) {
		// Keys are built as prefix plus "first.second"; for example, INSERT against DROP with
		// prefix "patches.status.advanced.media.type." reads
		// "patches.status.advanced.media.type.insert.drop".
		String error = null;
		// Only these thirteen pairs warn. A second option of UPDATE_ALL_INSERT, UPDATE_OLD_INSERT
		// or INSERT never warns, and neither does a first option of DROP, so each prefix needs
		// keys for these pairs only.
		if (first == MergeOption.NOTHING && second == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "nothing.drop_insert");
		} else if (first == MergeOption.NOTHING && second == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "nothing.drop");
		} else if (first == MergeOption.DROP_INSERT && second == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "drop_insert.nothing");
		} else if (first == MergeOption.DROP_INSERT && second == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "drop_insert.drop");
		} else if (first == MergeOption.UPDATE_ALL_INSERT && second == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "update_all_insert.nothing");
		} else if (first == MergeOption.UPDATE_ALL_INSERT && second == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "update_all_insert.drop_insert");
		} else if (first == MergeOption.UPDATE_ALL_INSERT && second == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "update_all_insert.drop");
		} else if (first == MergeOption.INSERT && second == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "insert.nothing");
		} else if (first == MergeOption.INSERT && second == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "insert.drop_insert");
		} else if (first == MergeOption.INSERT && second == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "insert.drop");
		} else if (first == MergeOption.UPDATE_OLD_INSERT && second == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "update_old_insert.nothing");
		} else if (first == MergeOption.UPDATE_OLD_INSERT && second == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "update_old_insert.drop_insert");
		} else if (first == MergeOption.UPDATE_OLD_INSERT && second == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "update_old_insert.drop");
		}

		return error;
	}

	/**
	 * Warning for the privileges-roles option depending on the privileges option, Advanced tab.
	 */
	private static String getPrivRoleDependingOnPrivsErrorForAdvancedTab(PortalImportOptions importOptions) {
		// Privileges-roles is checked against both privileges and roles, so one choice can produce
		// two warnings.
		MergeOption privsRolesOption = importOptions.getOptionsFor(PalioMetaData.privsRoles());
		MergeOption privsOption = importOptions.getOptionsFor(PalioMetaData.privs());

		return getError(privsRolesOption, privsOption, "patches.status.advanced.priv_role.priv.");
	}


	/**
	 * Warning for the privileges-roles option depending on the roles option, Advanced tab.
	 */
	private static String getPrivRoleDependingOnRolesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption privsRolesOption = importOptions.getOptionsFor(PalioMetaData.privsRoles());
		MergeOption rolesOption = importOptions.getOptionsFor(PalioMetaData.roles());

		return getError(privsRolesOption, rolesOption, "patches.status.advanced.priv_role.role.");
	}

	
	/**
	 * Warning for the pages-privileges option depending on the privileges option, Advanced tab.
	 */
	private static String getPagePrivDependingOnPrivsErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption pagesPrivsOption = importOptions.getOptionsFor(PalioMetaData.pagesPrivs());
		MergeOption privsOption = importOptions.getOptionsFor(PalioMetaData.privs());

		return getError(pagesPrivsOption, privsOption, "patches.status.advanced.page_priv.priv.");
	}


	/**
	 * Warning for the pages-privileges option depending on the pages option, Advanced tab.
	 */
	private static String getPagePrivDependingOnSitesErrorForAdvancedTab(PortalImportOptions importOptions) {
		// Pages-privileges is compared with the pages option.
		MergeOption pagesPrivsOption = importOptions.getOptionsFor(PalioMetaData.pagesPrivs());
		MergeOption pagesOption = importOptions.getOptionsFor(PalioMetaData.pages());

		return getError(pagesPrivsOption, pagesOption, "patches.status.advanced.page_priv.page.");
	}


	/**
	 * Warning for the pages option depending on the objects option, Advanced tab.
	 */
	private static String getSiteDependingOnObjectsErrorForAdvancedTab(PortalImportOptions importOptions) {
		// Pages is checked against objects, MIME types and types, so one pages choice can add up
		// to three warnings.
		MergeOption pagesOption = importOptions.getOptionsFor(PalioMetaData.pages());
		MergeOption objectsOption = importOptions.getOptionsFor(PalioMetaData.objects());

		return getError(pagesOption, objectsOption, "patches.status.advanced.page.object.");
	}


	/**
	 * Warning for the pages option depending on the MIME types option, Advanced tab.
	 */
	private static String getSiteDependingOnMimeTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption pagesOption = importOptions.getOptionsFor(PalioMetaData.pages());
		MergeOption mimeTypesOption = importOptions.getOptionsFor(PalioMetaData.mimeTypes());

		return getError(pagesOption, mimeTypesOption, "patches.status.advanced.page.mime_type.");
	}


	/**
	 * Warning for the media option depending on the MIME types option, Advanced tab.
	 */
	private static String getMediaDependingOnMimeTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption mediaOption = importOptions.getOptionsFor(PalioMetaData.media());
		MergeOption mimeTypesOption = importOptions.getOptionsFor(PalioMetaData.mimeTypes());

		return getError(mediaOption, mimeTypesOption, "patches.status.advanced.media.mime_type.");
	}


	/**
	 * Warning for the media option depending on the types option, Advanced tab.
	 */

	private static String getMediaDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption mediaOption = importOptions.getOptionsFor(PalioMetaData.media());
		MergeOption typesOption = importOptions.getOptionsFor(PalioMetaData.types());

		return getError(mediaOption, typesOption, "patches.status.advanced.media.type.");
	}


	/**
	 * Warning for the pages option depending on the types option, Advanced tab.
	 */
	private static String getPagesDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption pagesOption = importOptions.getOptionsFor(PalioMetaData.pages());
		MergeOption typesOption = importOptions.getOptionsFor(PalioMetaData.types());

		return getError(pagesOption, typesOption, "patches.status.advanced.pages.type.");
	}


	/**
	 * Warning for the objects option depending on the types option, Advanced tab.
	 */
	private static String getObjectsDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption objectsOption = importOptions.getOptionsFor(PalioMetaData.objects());
		MergeOption typesOption = importOptions.getOptionsFor(PalioMetaData.types());

		return getError(objectsOption, typesOption, "patches.status.advanced.objects.type.");
	}


	/**
	 * Warning for the privileges option depending on the types option, Advanced tab.
	 */

	private static String getPrivsDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption privsOption = importOptions.getOptionsFor(PalioMetaData.privs());
		MergeOption typesOption = importOptions.getOptionsFor(PalioMetaData.types());

		return getError(privsOption, typesOption, "patches.status.advanced.privs.type.");
	}


}
