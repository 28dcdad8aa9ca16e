/*
 * Manages design patches as a typed pool: it builds their presentation and tree, a selector with
 * menu actions, and a creation form, and sends each patch command to the "palio.patches" server
 * service as an Object array whose first element names the command. The active patch is held in
 * activePatch. createPresentation reloads it from the server, the set-active actions replace it,
 * and isActiveFunction reads it each time it draws the flag icon. Changes to patches reach
 * registered ChangeListeners through fireChangeListener, which the set-active and open/close
 * actions call.
 */
package solvitix.modules.history;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.MenuFactory;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.DefaultActionLocale;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.ConstructorInvocation;
import torn.dynamic.Dynamic;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.IsNullFeature;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.utils.OmeaLogger;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Patches.
 */
public class Patches extends PalioType
{
	// --- constructors ---

	/** Constructor. */
	public Patches(PalioEnvironment env)
	{
		// Binds this type to the "patches" pool name, which the inherited helpers such as pool(),
		// all() and attribute() resolve against.
		super(env, "patches");
	}

	// --- methods ---

	private OmeaObjectId activePatch = null;
	/**
	 * Created once on the first createPresentation call and reused afterwards, so objectChanged
	 * notifications sent to it reach the one function already attached to a presentation.
	 */
	private DynamicFunction<OmeaObjectId,Icon> isActiveFunction;

	/** Get the patch, which is now active. */
	public OmeaObjectId getActivePatch()
	{
		// May be null when no patch is active, or when the server has not yet been asked, which
		// happens only in createPresentation.
		return activePatch;
	}

	/**
	 * Each call asks the server for the current patch and overwrites activePatch, so calling it
	 * again brings the flag back in line with the server.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(
		boolean forList)
	{
		MatrixPresentation<OmeaObjectId> content =
			new MatrixPresentation<OmeaObjectId>(space());

		// active patch
		try
		{
			// A null result means no patch is current, and activePatch then becomes null.
			Long currentPatchId = getCurrentPatch();
			activePatch = currentPatchId != null ?
				pool().getObjectId(currentPatchId) : null;
		}
		catch (OmeaException e)
		{
			// On failure activePatch keeps its earlier value and the presentation is still built.
			Messages.showErrorMessage("patches.cannot-get-current-patch", e);
		}
		if (isActiveFunction == null)
		{
			isActiveFunction = new DynamicFunction<OmeaObjectId,Icon>()
			{
				public ObjectSpace getParameterSpace() { return space(); }
				@Override
				public Icon getResult(OmeaObjectId object)
				{
					// Reads the field at call time rather than capturing it, so a later change to
					// activePatch shows up once the row is redrawn.
					return activePatch != null &&
						activePatch.equals(object) ?
							ResourceManager.getIcon("small/green-flag.png")
						: null;
				}
			};
		}

		// Chooses between the two folder icons by whether the patch's endDate is null; openPatch
		// creates a patch with no end date and closePatch gives it one.
		content.setIcon(new ChoiceFunction(new IsNullFeature(
			attribute("endDate")),
				PalioEnvironment.icon_folder,
				PalioEnvironment.icon_folder_teal));
		content.setTitle(attribute("name", String.class));
		content.setHint(attribute("description", String.class));
		content.setFlag(isActiveFunction);

		return content;
	}

	/** Cached tree model for patches. */
	private ObjectTreeModel treeModel = null;

	/** Get tree model for patches. */
	public ObjectTreeModel getTreeModel()
	{
		if (treeModel == null)
		{
			// Patches form a tree through their "parent" reference, and siblings are ordered by
			// comparing their names.
			treeModel = new SetBasedTreeModel(all(),
				reference("parent"), attribute("name"),
				Comparators.comparable);
		}
		return treeModel;
	}

	/**
	 * Whom do we have to inform about some changes. All of them obtain the
	 * {@link ChangeEvent} object, which contains instance of {@link Patches}
	 * as source.
	 */
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/** Cached event passed to the listeners. */
	private ChangeEvent changeEvent = null;

	/** Add some object to the list of those who are interesting in gotten
	 * notifications. */
	public void addChangeListener(ChangeListener changeListener)
	{
		changeListeners.add(changeListener);
	}

	/** Remove some object from the list of those who are interesting in
	 * gotten notifications. */
	public void removeChangeListener(ChangeListener changeListener)
	{
		changeListeners.remove(changeListener);
	}

	/**
	 * Inform all previously registered listeners (by method {@link
	 * #addChangeListener(ChangeListener)}) about some change in the set of
	 * patches (current patches changed, patch opened, patch closed, patch
	 * reopened, ...).
	 */
	private void fireChangeListener()
	{
		// One event object, created lazily with this instance as source, is shared by every
		// notification; listeners must not expect a fresh event per call.
		if (changeEvent == null)
			changeEvent = new ChangeEvent(this);
		for (ChangeListener listener : changeListeners)
			listener.stateChanged(changeEvent);
	}

	/**
	 * With header_and_menu false, only the bare tree selector is returned, with no actions or
	 * menu.
	 */
	public Selector createSelector(boolean header_and_menu)
	{
		final OmeaObjectSetModel items = all();

		ObjectTreeModel tree = getTreeModel();
		// Passing the list presentation as a change model lets the tree redraw rows when that
		// presentation reports object changes, such as the flag updates below.
		final CommonTree jTree = new CommonTree(tree,
			new ObjectChangesModel[] { cachedPresentationForList() });
		// The root is hidden and handles are shown, so top-level patches look like separate roots
		// that can each be expanded.
		jTree.setShowsRootHandles(true);
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(
			cachedPresentationForList()));

		// Transfer errors from both the presentation and the tree model are merged so that one
		// border and one logger report them.
		final ObjectTransferModel allTransfers =
			OmeaModels.compoundTransferModels(new ObjectTransferModel[] {
				cachedPresentationForList(), tree });
		final TreeSelector selector = new TreeSelector(jTree,
			new ObjectTransferBorder(
				new JScrollPane(jTree), allTransfers),
				tree, items);
		OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
		if (!header_and_menu)
			return selector;

		class SelectActivePatchAction extends ExtendedAction
		{
			/**
			 * True for the "set active" action, which needs a selected patch; false for the
			 * "unset" action, which sends null.
			 */
			private final boolean notNull;
			public SelectActivePatchAction(boolean notNull)
			{
				super(Language.getText(
					notNull ? "patches.set-active" :
					"patches.set-inactive"),
					new Property("ShortDescription",
						Language.getText(
							notNull ? "patches.set-active-description" :
							"patches.set-inactive-description")),
					new Property("MenuItemIcon",
						ResourceManager.getIcon(
							notNull ?
								"small/green-flag.png" :
								"small/green-flag-delete.png")),
					new Property("SmallIcon",
						ResourceManager.getIcon(
							notNull ?
								"small/green-flag.png" :
								"small/green-flag-delete.png"))
				);
				this.notNull = notNull;
			}
			public void actionPerformed(ActionEvent e)
			{
				Object item = selector.getSelectedItem();
				// The unset action runs whatever is selected; the set action needs a patch id and
				// otherwise does nothing but still fires the change listeners.
				if (item instanceof SimplePool.Id ||
					!notNull)
				{
					try
					{
						// Patch keys are Long values; the key is cast without a check.
						setCurrentPatch(notNull ?
							(Long) ((SimplePool.Id) item).getKey() : null);
						// The old active patch is reported as changed before activePatch is
						// reassigned and the new one after it, so the flag is removed from one row
						// and drawn on the other.
						if (activePatch != null)
							isActiveFunction.objectChanged(activePatch);
						activePatch = notNull ? (OmeaObjectId) item : null;
						if (activePatch != null)
							isActiveFunction.objectChanged(activePatch);
					}
					catch (OmeaException e1)
					{
						Messages.showErrorMessage(e1);
					}
				}
				// Listeners are told even when the server call failed or nothing was sent.
				fireChangeListener();
			}
		}
		SelectActivePatchAction selectActivePatchAction =
			new SelectActivePatchAction(true);
		SelectActivePatchAction selectInActivePatchAction =
			new SelectActivePatchAction(false);

		class ReopenClosePatchAction extends ExtendedAction implements
			SelectedObjectListener, ObjectChangesListener<OmeaObjectId>
		{
			/**
			 * True for the "reopen" action, false for the "close" action; it decides both the
			 * server command and when the action is enabled.
			 */
			private final boolean open;
			public ReopenClosePatchAction(boolean open)
			{
				super(Language.getText(
					open ? "patches.open" : "patches.close"),
					new Property("ShortDescription",
						Language.getText(
							open ? "patches.open-description" :
							"patches.close-description")),
					new Property("MenuItemIcon",
						ResourceManager.getIcon(
							open ? "small/folder.png" :
							"small/folder-whole.png")),
					new Property("SmallIcon",
						ResourceManager.getIcon(
							open ? "small/folder.png" :
							"small/folder-whole.png")));
				this.open = open;
			}
			/**
			 * A change to any displayed patch, for example a new endDate after closing,
			 * re-evaluates the enabled state for the current selection and notifies the listeners.
			 */
			public void objectChanged(OmeaObjectId object)
			{
				allObjectsChanged();
				fireChangeListener();
			}
			public void allObjectsChanged()
			{
				selectedObjectChanged(null, selector.getSelectedItem());
			}
			public void actionPerformed(ActionEvent e)
			{
				Object item = selector.getSelectedItem();
				// Does nothing unless a patch id is selected.
				if (item instanceof SimplePool.Id)
				{
					try
					{
						if (open)
						{
							reopenPatch((Long)
								((SimplePool.Id) item).getKey());
						}
						else
						{
							closePatch((Long)
								((SimplePool.Id) item).getKey());
						}
					}
					catch (OmeaException e1)
					{
						Messages.showErrorMessage(e1);
					}
				}
			}
			public void selectedObjectChanged(Object previous, Object next)
			{
				if (next instanceof SimplePool.Id)
				{
					try
					{
						// Reads endDate from the patch in the environment context; a null date
						// means the patch is still open.
						Date endDate = (Date) environment().context().get(
							(OmeaObjectId) next).getAttribute("endDate");
						// (endDate == null) != open enables reopen only for closed patches and
						// close only for open ones; for an open patch, close is enabled (true !=
						// false) and reopen is disabled (true != true).
						setEnabled((endDate == null) != open);
						// select patch is enabled only if this patch is not
						// closed
						selectActivePatchAction.setEnabled(endDate == null);
					}
					catch (OmeaException e)
					{
						// If the patch cannot be read, both this action and "set active" are
						// disabled rather than left in a stale state.
						setEnabled(false);
						selectActivePatchAction.setEnabled(false);
					}
				}
				else
				{
					setEnabled(false);
					selectActivePatchAction.setEnabled(false);
				}
			}
		}
		ReopenClosePatchAction closeAction = new ReopenClosePatchAction(
			false);
		ReopenClosePatchAction openAction = new ReopenClosePatchAction(true);
		// Each action listens to selection and to presentation changes, so its enabled state
		// follows both the selected row and edits to that row.
		selector.addObjectSelectionListener(openAction);
		selector.addObjectSelectionListener(closeAction);
		cachedPresentationForList().addObjectChangesListener(closeAction);
		cachedPresentationForList().addObjectChangesListener(openAction);
		// Sets the initial enabled state for whatever is already selected, since no selection
		// event has fired yet.
		closeAction.selectedObjectChanged(null, selector.getSelectedItem());
		openAction.selectedObjectChanged(null, selector.getSelectedItem());

		// The creation frame is an inner class, so the reflective constructor call passes this
		// Patches as the enclosing instance, followed by the selector and the locale. Java
		// evaluates arguments left to right, so actionLocale() has filled the actionLocale field
		// before that field is read as the last argument.
		Action createAction = ActionBuilder.actionCreateFrame(selector,
			Dynamic.factory(new ConstructorInvocation(
				"solvitix.modules.history.Patches$CreatePatchFrame"),
					this, selector, actionLocale()), actionLocale);

		Action action_save = new DownloadFileAction(selector, "patches",
			environment().getSession(), "palio.patches")
		{
			protected String getDefaultName(OmeaObjectId object)
				throws OmeaException
			{
				// The suggested file name is the patch name with ".zip" appended, for example
				// "release" becomes "release.zip".
				return context().get(object).getAttribute("name") + ".zip";
			}
			protected Object createDownloadRequest(
				OmeaObjectId object)
			{
				// The server receives a DOWNLOAD command together with the selected patch's key.
				return new Object[] { "DOWNLOAD",
					( (SimplePool.Id) object).getKey()};
			}
		};

		// The "-" entries are menu separators; the refresh action reloads the set of all patches.
		return MenuFactory.appendSmallTopMenu(selector,
			Language.getText("patches.title"),
			new Object[] { createAction, "-", openAction,
			closeAction, "-", selectActivePatchAction,
			selectInActivePatchAction, "-", action_save},
			new Object[] {
			ActionBuilder.defaultRefreshAction(items) });
	}

	/** Form for creating new patch. */
	public class CreatePatchFrame extends StandardFormFrame
	{
		// --- fields ---

		/** Selector, from which we can obtain selected patch. */
		private final Selector selector;

		// --- constructor ---

		/** Constructor. */
		public CreatePatchFrame(Selector selector, ActionLocale names)
		{
			super(names.creation(), 75);
			this.selector = selector;

			// Modal: it must be set before the frame is shown so that input to the parent is
			// blocked while a patch is created.
			setModal(true);
			Component parent = selector.getPane();
			setParentFrameFromComponent(parent);
			setupFrame();
			pack();
			// When the selector pane sits inside a scroll pane, the frame is centered on the
			// visible viewport rather than on the whole tree.
			if (parent.getParent() instanceof JViewport)
				parent = parent.getParent();
			GUIUtils.centerOn(this, parent);
		}

		// --- methods ---

		@Override protected Form createForm()
		{
			StandardForm form = new StandardForm();

			final OmeaObjectSetModel items = all();
			// The choice list offers every existing patch as a parent, sorted in ascending order
			// by name.
			final ObjectListModel<OmeaObjectId> list = new SetBasedListModel(
				items, attribute("name"), Comparators.default_ascending);
			final ListModel listModel = SwingModels.createList(list,
				cachedPresentationForList());

			FormUtils.addChoiceField(form, "parent",
				Language.getText("patches.parent"), false,
				listModel, null);
			form.setRendererForField("parent",
				environment().cachedGlobalListRenderer());
			form.addStringField("name",
				CommonsLanguage.getText("generics.name"), 2);
			form.addTextAreaField("description",
				CommonsLanguage.getText("generics.description"), 6,
				1152);

			// A name is required and may have at most 100 characters; the description is optional
			// but limited to 4000 characters.
			form.addFieldValidator("name", FieldValidators.notNull());
			form.addFieldValidator("name", FieldValidators.maxChars(100));
			form.addFieldValidator("description",
				FieldValidators.maxChars(4000));
			return form;
		}

		@Override protected boolean performAction()
		{
			try
			{
				Form form = getForm();
				OmeaObjectId selectedItem = (OmeaObjectId)
					form.getField("parent");
				// No chosen parent sends null to the server, which creates a patch with no parent.
				Long parentId = selectedItem == null ? null :
					(Long) ((SimplePool.Id) selectedItem).getKey();
				openPatch(parentId, (String) form.getField("name"),
					(String) form.getField("description"));
				// Returns true only after the server confirms the OPEN call; an error is shown and
				// false is returned instead.
				return true;
			}
			catch (OmeaException ex)
			{
				Messages.showErrorMessage(ex);
				return false;
			}
		}

		@Override protected boolean canShowFrame()
		{
			if (!super.canShowFrame())
				return false;

			// save selected parent object
			getForm().setField("parent", selector.getSelectedItem());
			return true;
		}
	}

	// --- communication with server ---

	/** Cached action locale. */
	private ActionLocale actionLocale = null;

	/** Get the action locale, created on first use. */
	private ActionLocale actionLocale()
	{
		// The locale is built lazily from this type and reused on later calls.
		if (actionLocale == null)
			actionLocale = new DefaultActionLocale(type());
		return actionLocale;
	}

	/** Obtain current patch from the server. */
	private Long getCurrentPatch()
		throws OmeaException
	{
		Object result = CallCases.query(
			environment().getSession().getConnection(), "palio.patches",
			new Object[] { "GET" }).call();
		// The service reports failure by returning a Throwable rather than throwing one, so each
		// call converts it into an OmeaException.
		if (result instanceof Throwable)
			throw new OmeaException((Throwable) result);
		// A null result means no patch is current.
		return (Long) result;
	}

	/**
	 * Set the current patch.
	 *
	 * @param id patch id, can be <code>null</code> to unset patch.
	 */
	private void setCurrentPatch(Long id)
		throws OmeaException
	{
		Object result = CallCases.query(
			environment().getSession().getConnection(), "palio.patches",
			new Object[] { "SET", id }).call();
		if (result instanceof Throwable)
			throw new OmeaException((Throwable) result);
		// Confirmation is checked only when JVM assertions are enabled; without them any
		// non-Throwable reply counts as success.
		assert CallParts.CONFIRMATION.equals(result);
	}

	/**
	 * Open new patch.
	 *
	 * @param parentId id of existing parent patch, can be <code>null</code>
	 * if we want to create patch without parent.
	 */
	private void openPatch(Long parentId, String name, String description)
		throws OmeaException
	{
		// Command order: OPEN, parent id or null, name, description.
		Object result = CallCases.query(
			environment().getSession().getConnection(), "palio.patches",
			new Object[] { "OPEN", parentId, name,
				description }).call();
		if (result instanceof Throwable)
			throw new OmeaException((Throwable) result);
		assert CallParts.CONFIRMATION.equals(result);
	}

	/**
	 * Close an existing patch.
	 *
	 * @param id patch id to close.
	 */
	private void closePatch(Long id)
		throws OmeaException
	{
		// Closing gives the patch an endDate, which turns the close action off and the reopen
		// action on for that row.
		Object result = CallCases.query(
			environment().getSession().getConnection(), "palio.patches",
			new Object[] { "CLOSE", id }).call();
		if (result instanceof Throwable)
			throw new OmeaException((Throwable) result);
		assert CallParts.CONFIRMATION.equals(result);
	}

	/**
	 * Reopen existing patch.
	 *
	 * @param id patch id to reopen.
	 */
	private void reopenPatch(Long id)
		throws OmeaException
	{
		// Reopening clears the closed state, so the patch can be made active again.
		Object result = CallCases.query(
			environment().getSession().getConnection(), "palio.patches",
			new Object[] { "REOPEN", id }).call();
		if (result instanceof Throwable)
			throw new OmeaException((Throwable) result);
		assert CallParts.CONFIRMATION.equals(result);
	}
}
