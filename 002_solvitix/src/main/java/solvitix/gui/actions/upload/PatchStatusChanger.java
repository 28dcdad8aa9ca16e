package solvitix.gui.actions.upload;

import static palio.services.designer.PalioMetaData.media;
import static palio.services.designer.PalioMetaData.mimeTypes;
import static palio.services.designer.PalioMetaData.objects;
import static palio.services.designer.PalioMetaData.pages;
import static palio.services.designer.PalioMetaData.pagesPrivs;
import static palio.services.designer.PalioMetaData.privs;
import static palio.services.designer.PalioMetaData.privsRoles;
import static palio.services.designer.PalioMetaData.roles;
import static palio.services.designer.PalioMetaData.tasks;
import static palio.services.designer.PalioMetaData.types;

import java.util.ArrayList;
import java.util.List;

import solvitix.util.Language;

import palio.services.portal.importing.PortalImportOptions;
import palio.services.portal.importing.PortalImportOptions.MergeOption;

/**
 * Builds the warning text shown at the bottom of the patch pane for the chosen merge options. Each
 * check compares the option of a dependent table (first argument) with the option of the table it
 * depends on (second argument) and yields a localized message key, or null when the pair raises no
 * warning.
 */
public class PatchStatusChanger {

	/**
	 * This method changes status according to consequences choosing  
	 * this combination of options in DefaultOptionsPane.
	 * 
	 * Method uses PatchPaneWithStatus.getStatus() to change status at bottom of
	 * PatchPaneWithStatus component.
	 * 
	 * This method is called when choosing combination of options in first tab of 
	 * patch pane
	 * 
	 * @param importOptions
	 */
	public static void optionallyChangeStatusForDefaultOptionsPane(PortalImportOptions importOptions) {

		// Capacity 2 is only a starting size; the list grows when more checks fire.
		List<String> errors = new ArrayList<String>(2);

		addErrorIfNotNull(errors, getTaskDependingOnObjectsErrorForDefaultTab(importOptions));
		addErrorIfNotNull(errors, getTaskActivationError(importOptions));
		addErrorIfNotNull(errors, getRoleDependingOnPrivsErrorForDefaultTab(importOptions));

		// Both branches clear the text first, so warnings from an earlier selection never stay
		// visible after the options change.
		if (errors.isEmpty()) {
			PatchPaneWithStatus.getStatus().setText("");
		} else {
			PatchPaneWithStatus.getStatus().setText("");
			for (String error : errors) {
				// Messages are joined with a trailing space after each one, so the status always
				// ends in a space when any warning exists.
				PatchPaneWithStatus.getStatus().append(error + " ");
			}
		}
	}

	/**
	 * This method changes status according to consequences choosing  
	 * this combination of options in AdvancedOptionsPane.
	 * 
	 * Method uses PatchPaneWithStatus.getStatus() to change status at bottom of
	 * PatchPaneWithStatus component.
	 * 
	 * This method is called when choosing combination of options in second tab of 
	 * patch pane
	 * 
	 * @param importOptions
	 */
	public static void optionallyChangeStatusForAdvancedOptionsPane(PortalImportOptions importOptions) {

		// The advanced tab sets options per table, so it runs every pairwise dependency check; the
		// order of the calls here is the order the warnings appear in.
		List<String> errors = new ArrayList<String>(2);

		addErrorIfNotNull(errors, getTaskDependingOnObjectsErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getTaskActivationError(importOptions));
		addErrorIfNotNull(errors, getPrivRoleDependingOnPrivsErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getPrivRoleDependingOnRolesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getPagePrivDependingOnPrivsErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getPagePrivDependingOnSitesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getSiteDependingOnObjectsErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getSiteDependingOnMimeTypesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getMediaDependingOnMimeTypesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getMediaDependingOnTypesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getPagesDependingOnTypesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getObjectsDependingOnTypesErrorForAdvancedTab(importOptions));
		addErrorIfNotNull(errors, getPrivsDependingOnTypesErrorForAdvancedTab(importOptions));

		if (errors.isEmpty()) {
			PatchPaneWithStatus.getStatus().setText("");
		} else {
			PatchPaneWithStatus.getStatus().setText("");
			for (String error : errors) {
				PatchPaneWithStatus.getStatus().append(error + " ");
			}
		}
	}

	/**
	 * Drops null results so that only real warnings reach the status line.
	 */
	private static void addErrorIfNotNull(List<String> errors, String error) {
		if (error != null) {
			errors.add(error);
		}
	}

	/**
	 * This method changes status according to consequences choosing  
	 * this combination of options in CompatibleOptionsPane.
	 * 
	 * Method uses PatchPaneWithStatus.getStatus() to change status at bottom of
	 * PatchPaneWithStatus component.
	 * 
	 * This method is called when choosing combination of options in third tab of 
	 * patch pane
	 * 
	 * Now it only clears the status.
	 * 
	 * @param importOptions
	 */
	public static void optionallyChangeStatusForCompatibleOptionsPane(PortalImportOptions importOptions) {
		// No check runs for this tab, so any warning left from another tab is erased.
		PatchPaneWithStatus.getStatus().setText("");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getTaskDependingOnObjectsErrorForDefaultTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(tasks());
		MergeOption b = importOptions.getOptionsFor(objects());

		// The task/object pair uses the default-tab key prefix, while the advanced tab checks the
		// same pair with a different prefix, so the two tabs can word the warning differently.
		return getError(a, b, "patches.status.default.task.application-code.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getRoleDependingOnPrivsErrorForDefaultTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(roles());
		MergeOption b = importOptions.getOptionsFor(privs());

		return getError(a, b, "patches.status.default.role.application-code.");
	}

	/**
	 * Warns only when task activation has a value (true or false) while tasks are not imported
	 * (NOTHING) or are dropped (DROP). A null activation value never produces a warning.
	 */
	private static String getTaskActivationError(PortalImportOptions importOptions) {
		MergeOption taskOption = importOptions.getOptionsFor(tasks());
		String error = null;

		if (importOptions.isActivateTasks() != null) {
			if (taskOption == MergeOption.NOTHING) {
				// The argument is the localized label for the null activation choice, wrapped in
				// double quotes, so the message can name the choice the user should pick instead.
				error = Language.getText("patches.status.default.task.task.activation.nothing", "\""
						+ Language.getText("portal-files.execute.null") + "\"");
			} else if (taskOption == MergeOption.DROP) {
				error = Language.getText("patches.status.default.task.task.activation.dropped", "\""
						+ Language.getText("portal-files.execute.null") + "\"");
			}
		}

		return error;
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getTaskDependingOnObjectsErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(tasks());
		MergeOption b = importOptions.getOptionsFor(objects());

		return getError(a, b, "patches.status.advanced.task.object.");
	}

	/**
	 * Returns a message for risky pairs: the dependent side keeps or loads rows (NOTHING,
	 * DROP_INSERT, UPDATE_ALL_INSERT, INSERT, UPDATE_OLD_INSERT) while the side it depends on is
	 * dropped or replaced. The key is the prefix plus "a.b" in lower case; for example, INSERT
	 * with DROP under "patches.status.advanced.page.object." gives
	 * "patches.status.advanced.page.object.insert.drop".
	 */
	private static String getError(MergeOption a, MergeOption b, String errorPrefix) {

		String error = null;

		// A value of a of DROP never warns, nor does a b of UPDATE_ALL_INSERT, UPDATE_OLD_INSERT
		// or INSERT. NOTHING with NOTHING is also silent, and so is DROP_INSERT with DROP_INSERT.
		// Any pair added here needs matching keys in every prefix used.
		if (a == MergeOption.NOTHING && b == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "nothing.drop_insert");
		} else if (a == MergeOption.NOTHING && b == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "nothing.drop");
		} else if (a == MergeOption.DROP_INSERT && b == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "drop_insert.nothing");
		} else if (a == MergeOption.DROP_INSERT && b == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "drop_insert.drop");
		} else if (a == MergeOption.UPDATE_ALL_INSERT && b == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "update_all_insert.nothing");
		} else if (a == MergeOption.UPDATE_ALL_INSERT && b == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "update_all_insert.drop_insert");
		} else if (a == MergeOption.UPDATE_ALL_INSERT && b == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "update_all_insert.drop");
		} else if (a == MergeOption.INSERT && b == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "insert.nothing");
		} else if (a == MergeOption.INSERT && b == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "insert.drop_insert");
		} else if (a == MergeOption.INSERT && b == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "insert.drop");
		} else if (a == MergeOption.UPDATE_OLD_INSERT && b == MergeOption.NOTHING) {
			error = Language.getText(errorPrefix + "update_old_insert.nothing");
		} else if (a == MergeOption.UPDATE_OLD_INSERT && b == MergeOption.DROP_INSERT) {
			error = Language.getText(errorPrefix + "update_old_insert.drop_insert");
		} else if (a == MergeOption.UPDATE_OLD_INSERT && b == MergeOption.DROP) {
			error = Language.getText(errorPrefix + "update_old_insert.drop");
		}
		return error;
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPrivRoleDependingOnPrivsErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(privsRoles());
		MergeOption b = importOptions.getOptionsFor(privs());

		return getError(a, b, "patches.status.advanced.priv_role.priv.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPrivRoleDependingOnRolesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(privsRoles());
		MergeOption b = importOptions.getOptionsFor(roles());

		return getError(a, b, "patches.status.advanced.priv_role.role.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPagePrivDependingOnPrivsErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(pagesPrivs());
		MergeOption b = importOptions.getOptionsFor(privs());

		return getError(a, b, "patches.status.advanced.page_priv.priv.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPagePrivDependingOnSitesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(pagesPrivs());
		MergeOption b = importOptions.getOptionsFor(pages());

		return getError(a, b, "patches.status.advanced.page_priv.page.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getSiteDependingOnObjectsErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(pages());
		MergeOption b = importOptions.getOptionsFor(objects());

		return getError(a, b, "patches.status.advanced.page.object.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getSiteDependingOnMimeTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(pages());
		MergeOption b = importOptions.getOptionsFor(mimeTypes());

		return getError(a, b, "patches.status.advanced.page.mime_type.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getMediaDependingOnMimeTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(media());
		MergeOption b = importOptions.getOptionsFor(mimeTypes());

		return getError(a, b, "patches.status.advanced.media.mime_type.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getMediaDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(media());
		MergeOption b = importOptions.getOptionsFor(types());

		return getError(a, b, "patches.status.advanced.media.type.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPagesDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(pages());
		MergeOption b = importOptions.getOptionsFor(types());

		// This prefix and the next two use plural table names ("pages", "objects", "privs"),
		// unlike the singular names in the other prefixes; the message keys must match exactly.
		return getError(a, b, "patches.status.advanced.pages.type.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getObjectsDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(objects());
		MergeOption b = importOptions.getOptionsFor(types());

		return getError(a, b, "patches.status.advanced.objects.type.");
	}

	/*
	 * This method returns null if there are no warnings.
	 */
	private static String getPrivsDependingOnTypesErrorForAdvancedTab(PortalImportOptions importOptions) {
		MergeOption a = importOptions.getOptionsFor(privs());
		MergeOption b = importOptions.getOptionsFor(types());

		return getError(a, b, "patches.status.advanced.privs.type.");
	}

}
