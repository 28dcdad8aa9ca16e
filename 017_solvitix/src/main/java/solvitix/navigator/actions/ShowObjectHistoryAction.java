/*
 * Loads the version history of the currently set object and, depending on the chosen variant,
 * either opens a dialog listing that history or compares one archived state with the local
 * content. The history returned by the session is put into a map keyed by entry date, newest
 * first. FileHistoryAccess uses this map to pick a date, and then to fetch the archived content
 * for that date. setItem must be called before the action fires, because every step reads
 * selectedItem. Session errors end in an error message box, not an exception.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;

import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.compare.FileHistoryAccess;
import solvitix.gui.DesignerPane;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class ShowObjectHistoryAction extends AbstractAction
{

	/**
	 * Decides which branch actionPerformed takes.
	 */
	public static enum ActionVariant
	{
		/**
		 * Show object history - full view mode
		 */
		SHOW_HISTORY,
		/**
		 * Compare with last revision
		 *
		 */
		COMPARE_LAST_REVISION,
		/**
		 * Compare with repository last archived state
		 *
		 */
		COMPARE_LAST_ARCHIVED
	}

	private final SimpleDateFormat	formatter	= new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

	/**
	 * Mutable, so one action instance can serve whatever object is currently selected. It is null
	 * until setItem runs.
	 */
	private OmeaObjectId			selectedItem;
	private final ActionVariant		variant;

	private final ObjectManager		objectManager;
	private final Component			parent;
	private final Session			session;

	public ShowObjectHistoryAction(ActionVariant variant, ObjectManager objectManager, PalioEnvironment env,
			Component parent)
	{
		this.variant = variant;
		this.objectManager = objectManager;
		this.parent = parent;
		// The versioning calls below are made on the Session type, so the environment's session is
		// cast to it once here.
		this.session = (Session) env.getSession();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Storage for history sorted from newest to oldest, keyed by the
			// entry's date
			Map<Date, Object[]> objectHistory = new TreeMap<Date, Object[]>(Collections.reverseOrder());
			// retrieve history information (index 1: date, 2: user,
			// 3: archiving revision, 4: commit comment)
			for (Object[] element : session.versioningGetHistory(selectedItem))
				objectHistory.put((Date) element[1], element);
			// The two compare variants differ only in the flag passed to getLatestDate.
			// SHOW_HISTORY falls through to the last branch.
			if (variant == ActionVariant.COMPARE_LAST_ARCHIVED)
			{
				showIfDateNotNull(FileHistoryAccess.getLatestDate(objectHistory, false));
			} else
			{
				if (variant == ActionVariant.COMPARE_LAST_REVISION)
				{
					showIfDateNotNull(FileHistoryAccess.getLatestDate(objectHistory, true));
				} else
				{
					// An empty history shows an info message instead of opening an empty dialog.
					if (objectHistory.size() > 0)
					{
						ShowObjectHistoryFrame historyFrame = new ShowObjectHistoryFrame(
								objectManager.getContentEditor(), selectedItem, objectHistory);
						historyFrame.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
					} else
					{
						Messages.showInfoMessage(parent, Language.getText("versioning.any-archival-objects"));
					}
				}
			}

		} catch (OmeaException ex)
		{
			Messages.showErrorMessage(ex);
		}

	}

	/**
	 * A null date means getLatestDate found no matching entry, and the user is told so. Otherwise
	 * the archived state at that date, labelled by date.toString(), is compared with the live
	 * object, labelled "Local". StorageException is handled here, while OmeaException propagates
	 * to the catch in actionPerformed.
	 */
	private void showIfDateNotNull(Date date) throws OmeaException
	{
		if (date != null)
		{
			try
			{
				FileComparisonPane comparison = new FileComparisonPane(objectManager.getContentEditor(),
						date.toString(), FileHistoryAccess.getArchivedState(session, selectedItem, date), "Local",
						selectedItem);
				if (comparison.areDocumentsIdentical())
				{
					Messages.showInfoMessage(parent, Language.getText("versioning.comparing-document-identical"));
				} else
				{
					comparison.showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL, DesignerPane.FULL_SCREEN);
				}
				// Reached on both branches, so the comparison pane is released whether or not it
				// was shown.
				comparison.dispose();
			} catch (StorageException e)
			{
				Messages.showErrorMessage(e);
			}
		} else
		{
			Messages.showInfoMessage(parent, Language.getText("versioning.no-archival-objects"));
		}
	}

	/**
	 * Must be called with the target object before actionPerformed runs.
	 */
	public void setItem(OmeaObjectId item)
	{
		selectedItem = item;
	}

}
