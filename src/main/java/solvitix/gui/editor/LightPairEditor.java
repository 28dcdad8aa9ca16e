/*
 * Edits the pairs of a pair pool that belong to one master object. The list shows the objects on
 * the content side of those pairs, and a popup list offers the objects not yet paired so that one
 * can be added. startEditing sets the master and refilters the pair set. Each add or delete runs
 * off the event thread in its own transaction, which either commits or rolls back. The context
 * menu records where it was opened, and showPopup places the popup list at that point; the popup
 * list is built once, after the set of unpaired objects is ready.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import solvitix.gui.GenericComponents;
import solvitix.main.Navigation;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.dynamic.MethodInvocation;
import torn.gui.PopupList;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.DifferenceSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.utils.Threads;
import torn.util.VetoException;

public class LightPairEditor implements Editor
{
	/**
	 * Pairs of the pool whose master slot refers to the current object; it starts empty and is
	 * refiltered by startEditing.
	 */
	private final QuerySetModel pairs;
	private final PairPool pairPool;
	private final String refToMaster;
	private final Selector details;
	/**
	 * Every object of the content type minus those already reached through the pairs; these are
	 * the candidates the popup list offers.
	 */
	private final ObjectSetModel<OmeaObjectId> unselectedContent;
	private final PalioEnvironment project;
	private final boolean readOnly;
	private JList unselectedList;
	
	public LightPairEditor(PalioEnvironment project, String poolName,
			String refToContent, String refToMaster, boolean readOnly)
	{
		pairPool = (PairPool) project.pool(poolName);
		this.project = project;
		this.refToMaster = refToMaster;
		this.readOnly = readOnly;
		pairs = project.createEmptySet(pairPool);
		// Objects that each pair reaches through its content slot; this is what the visible list
		// shows.
		OmeaObjectSetModel content = new AccessedSetModel2(pairs, refToContent);
		details = GenericComponents.createDefaultListSelector(project, content, false);
		unselectedContent = new DifferenceSetModel<OmeaObjectId>(project.getType(
				pairPool.getReferencedPool(refToContent).getId()).all(), content);
		
		DefaultActionLocale actionLocale = new DefaultActionLocale(pairPool.
				getReferencedPool(refToContent).getId());
		
		// Create opens the candidate popup rather than creating directly; it stays disabled until
		// startEditing receives a master and the editor is not read-only.
		createItemAction = ActionBuilder.actionCreate(details,
				new MethodInvocation(this, "showPopup"), actionLocale);
		createItemAction.setEnabled(false);
		
		// No delete action is built in read-only mode.
		final Action deleteItemAction = readOnly ? null : ActionBuilder.actionDelete(details,
				new MethodInvocation(this, "deleteItem"), actionLocale);
		
		details.setPopupHandler(new SelectorPopupHandler()
		{
			private JPopupMenu popup;
			@Override
			public boolean isNullAllowed()
			{
				return true;
			}

			@Override
			public JPopupMenu createMenuForObject(Object item, Selector selector, Point p)
			{
				// The menu is built once and reused; only the recorded location changes on each
				// call.
				if (popup == null)
				{
					popup = new JPopupMenu();
					popup.add(createItemAction);
					popup.add(deleteItemAction);
					popup.addSeparator();
					popup.add(ActionBuilder.defaultRefreshAction(content));
				}
				// The click point is copied and converted to screen coordinates, because showPopup
				// later places the popup list at this point.
				popupLocation = new Point(p);
				SwingUtilities.convertPointToScreen(popupLocation, details.getPane());
				return popup;
			}

			@Override
			public void performDoubleClick(Object item)
			{
				// A double-click on an object navigates to it; other values are ignored.
				if (item instanceof OmeaObjectId)
				{
					Navigation.showItem(project.getSession(), (OmeaObjectId) item);
				}
			}
		});
	}
	/**
	 * Candidate popup, created on the first showPopup call once the candidate set is ready.
	 */
	private PopupList popup = null;
	/**
	 * Master whose pairs are edited; while it is null, createItem and deleteItem return without
	 * doing anything.
	 */
	private OmeaObjectId currentObjectId;
	/**
	 * Screen point of the last context-menu request.
	 */
	private Point popupLocation;
	
	@Override
	public Component getPane()
	{
		return details.getPane();
	}
	
	public void hidePopup()
	{
		if (popup != null)
		{
			popup.hide();
		}
	}
	
	private final Action createItemAction;
	
	/**
	 * The first call waits until the candidate set is loaded, builds the list and popup, then
	 * calls itself again to take the second branch. Later calls show the popup only when at least
	 * one candidate exists, so an empty popup is never shown.
	 */
	public void showPopup()
	{
		if (popup == null)
		{
			OmeaModels.invokeWhenReady(unselectedContent, new Runnable()
			{
				@Override
				public void run()
				{
					unselectedList = createUnselectedList();
					popup = new PopupList(details.getPane(), unselectedList);
					showPopup();
				}
			}, null);
		}
		else if (unselectedContent.getObjectCount() > 0)
		{
			popup.show(popupLocation);
		}
	}
	
	private JList createUnselectedList()
	{
		final JList unselectedList = GenericComponents.createDefaultListSelector(project,
				unselectedContent, false).getControl();
		// Single selection, so a click or key adds exactly one pair.
		unselectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		unselectedList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				Object value = unselectedList.getSelectedValue();
				// The release must fall inside the list, so a drag that ends outside it adds
				// nothing.
				if (value != null && unselectedList.contains(e.getPoint()))
				{
					createItem(value);
					hidePopup();
				}
			}
		});
		unselectedList.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				int key = e.getKeyCode();
				// Space and Enter act like a click on the selected object.
				if (key == KeyEvent.VK_SPACE || key == KeyEvent.VK_ENTER)
				{
					Object value = unselectedList.getSelectedValue();
					if (value != null)
					{
						createItem(value);
						hidePopup();
					}
				}
			}
		});
		return unselectedList;
	}
	
	/**
	 * item is either one content object or a Collection of them, as from a multi-selection; each
	 * one is turned into a pair id with the master.
	 */
	public void deleteItem(final Object item)
	{
		if (currentObjectId == null)
		{
			return;
		}
		Threads.startAsynchronous(false, new Runnable()
		{
			@Override
			public void run()
			{
				TransactionContext context = new TransactionContext(project.context());
				// Reports errors raised inside the context; the other callbacks are ignored.
				EditableContextListener contextListener = new EditableContextListener()
				{
					public void errorOccurred(EditableContext context, OmeaException error)
					{
						Messages.showErrorMessage(error);
					}

					public void changesCommited(EditableContext context) {}

					public void changesCanceled(EditableContext context) {}

					public void objectChanged(EditableContext context, OmeaObjectId item) {}

					public void stateChanged(EditableContext context) {}
				};
				context.addEditableContextListener(contextListener);
				try
				{
					if (item instanceof Collection)
					{
						for (Object o : (Collection) item)
						{
							OmeaObjectId contentObject = (OmeaObjectId) o;
							// Slot order follows the pool: when the left slot is the master
							// reference the call is getObjectId(master, content), otherwise
							// getObjectId(content, master).
							PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
									? pairPool.getObjectId(currentObjectId, contentObject)
									: pairPool.getObjectId(contentObject, currentObjectId);
							// Making the pair transitory is the inverse of the makePermanent used
							// in createItem; commit applies it.
							context.getEditable(id).makeTransitory();
						}
					}
					else
					{
						PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
								? pairPool.getObjectId(currentObjectId, (OmeaObjectId) item)
								: pairPool.getObjectId((OmeaObjectId) item, currentObjectId);
						context.getEditable(id).makeTransitory();
					}
					// A single commit covers every pair in the collection, and an exception
					// anywhere rolls back the whole batch.
					context.commit();
				}
				catch (OmeaException e)
				{
					context.rollback();
					Messages.showErrorMessage(e);
				}
				finally
				{
					// The listener is removed on success and on failure alike, so the context does
					// not keep it.
					context.removeEditableContextListener(contextListener);
				}
			}
		});
	}
	
	/**
	 * Adds one pair linking the master and item, inside a monitored background process shown over
	 * the editor pane.
	 */
	public void createItem(final Object item)
	{
		if (currentObjectId == null)
		{
			return;
		}
		new MonitoredBackgroundProcess("Item creation process", false,
				details.getPane(), Language.getText("DefaultPairEditor.item-creation"))
		{
			@Override
			public void performProcess()
			{
				TransactionContext context = new TransactionContext(project.context());
				EditableContextListener contextListener = new EditableContextListener()
				{
					public void errorOccurred(EditableContext context, OmeaException error)
					{
						Messages.showErrorMessage(error);
					}

					public void changesCommited(EditableContext context) {}

					public void changesCanceled(EditableContext context) {}

					public void objectChanged(EditableContext context, OmeaObjectId item) {}

					public void stateChanged(EditableContext context) {}
				};
				context.addEditableContextListener(contextListener);
				try
				{
					PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
							? pairPool.getObjectId(currentObjectId, (OmeaObjectId) item)
							: pairPool.getObjectId((OmeaObjectId) item, currentObjectId);
					// If the process was cancelled before this point, nothing is created and the
					// transaction is rolled back.
					if (!isCanceled())
					{
						// A transitory object matching the pair id is created and made permanent;
						// commit then stores it.
						context.newTransitoryObject(Queries.is(id)).makePermanent();
						context.commit();
					}
					else
					{
						context.rollback();
					}
				}
				catch (OmeaException e)
				{
					// The process is marked cancelled, and the error is handed to
					// executeGUI_anyway to be shown before the rollback.
					cancel();
					executeGUI_anyway(new Runnable()
					{
						@Override
						public void run()
						{
							Messages.showErrorMessage(e);
						}
					});
					context.rollback();
				}
				finally
				{
					context.removeEditableContextListener(contextListener);
				}
			}
		}.start();
	}
	
	/**
	 * Nothing to cancel, because each change is committed in its own transaction as it is made.
	 */
	@Override
	public void cancelEditing() throws VetoException
	{
	}
	
	@Override
	public void startEditing(Object object)
	{
		currentObjectId = (OmeaObjectId) object;
		if (currentObjectId != null)
		{
			// Only pairs whose refToMaster slot points at the master are shown.
			pairs.setFilter(Queries.refAccess(pairPool, refToMaster, currentObjectId));
		}
		else
		{
			pairs.setEmptyFilter();
		}
		// Create is enabled only when the editor is editable and has a master.
		createItemAction.setEnabled(!readOnly && currentObjectId != null);
	}
	
	@Override
	public void stopEditing()
	{
		// Stopping means editing nothing: the filter becomes empty and Create is disabled.
		startEditing(null);
	}
}
