/*
 * Builds entity editors on top of an EditableContext. Form-backed EditorModules load an entity's
 * attributes into a Form and write them back. The default editor combines one or more modules with
 * save and cancel actions, a modified flag, and a commit or rollback of the context. Data flows
 * from a selection into startEditing, from context objects into the modules through setContent,
 * and back through save, which exports module contents and commits the context. Two helpers drive
 * an editor from a Selector's selection and keep two selectors on the same item.
 */
package palio.application.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.SharedBorders;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.ButtonPane;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.SmartSwingDispatcher;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.ValidationException;
import torn.util.VetoException;

public class Editors
{
	/**
	 * Creates simple editor module basing on given Form.
	 * Each field of the form must have its equivalent attribute in type
	 * composite object modelled by this Form.
	 * 
	 * @return editor module.
	 */
	public static EditorModule createFormEditorModule(String name,final EditableContext context,final Form form)
	{
		// Passes no extra component, so the form pane alone is shown.
		return createFormEditorModule(name,context,form,null);
	}
	
	public static EditorModule createFormEditorModule(String name,final EditableContext context,final Form form,final Component optionalComponent)
	{
		form.getPane().setBorder(SharedBorders.empty4Pixels);
		final JComponent pane;
		// With an extra component, the form and that component are stacked in a vertical panel,
		// separated by a 2-pixel strut.
		if (optionalComponent==null)
			pane = form.getPane();
		else
		{
			JPanel p = GUIUtils.createVerticalPanel();
			p.add(form.getPane());
			p.add(Utils.createRigidVerticalStrut(2));
			p.add(optionalComponent);
			pane = p;
		}
		
		class FormEditorModule extends AbstractEditorModule implements FormListener
		{
			/**
			 * The form stays disabled until setContent loads an entity, and the module listens to
			 * it so that edits become content-change events.
			 */
			FormEditorModule(String name)
			{
				super(name);
				form.setEnabled(false);
				form.addFormListener(this);
			}
			@Override
			public Component getPane()
			{
				return pane;
			}

			@Override
			public void clearContent()
			{
				form.setEnabled(false);
				form.clear();
			}

			@Override
			public void setContent(Object obj) throws VetoException
			{
				try
				{
					form.setEnabled(true);
					// When the form has an id field, that field receives the object id itself
					// rather than an attribute value.
					if (form.getFields().contains("id"))
						form.setField("id",obj);
					// Loading goes through context.get, and any OmeaException is turned into a
					// VetoException so callers treat the load as refused.
					DataTransfer.importDataFromObject(form,context.get((OmeaObjectId)obj));
				}
				catch(OmeaException e)
				{
					throw new VetoException();
				}
			}

			@Override
			public void validate(Object obj) throws ValidationException
			{
				form.validateContents();
			}

			@Override
			public void save(Object obj) throws VetoException
			{
				try
				{
					OmeaObject entity = context.getEditable((OmeaObjectId)obj);
					// lastUpdated is stamped only when the entity's pool declares that attribute,
					// before the form data is exported onto the editable entity.
					if (entity.getPool().isAttribute("lastUpdated"))
						entity.setAttribute("lastUpdated",new Date());
					DataTransfer.exportDataToObject(entity,form);
				}
				catch(OmeaException e)
				{
					// Unlike a load failure, a save failure is shown to the user before being
					// vetoed.
					Messages.showErrorMessage(e);
					throw new VetoException();
				}
			}
			@Override
			public void fieldAdded(FormEvent event) {}
			
			@Override
			public void dataChanged(FormEvent event)
			{
				// Every data change in the form is reported as a module content change, which the
				// default editor turns into its modified flag.
				fireContentChanged();
			}			
		}
		
		return new FormEditorModule(name);
	}
	
	
	/**
	 * Creates simple entity editor.
	 * Default editor features are:
	 * 	- 'save' and 'cancel' actions
	 *      - transaction mechanism
	 * 
	 * @return simple editor.
	 */
	public static Editor createDefaultEntityEditor(BOLikeContext context,Selector selector,EditorModule module)
	{
		// With a single module, the module's own pane is the editor body and no extra actions are
		// added.
		return createDefaultEntityEditor(context,selector,new EditorModule[]{module},module.getPane(),null);
	}
	public static Editor createDefaultEntityEditor(BOLikeContext context,Selector selector,EditorModule module,Action[] additionalActions)
	{
		return createDefaultEntityEditor(context,selector,new EditorModule[]{module},module.getPane(),additionalActions);
	}	
	
	/**
	 * Creates editor with several modules, displayed in tabs. 
	 * @param modules array of modules displayed in tabs.
	 * @return simple editor.
	 */
	public static Editor createDefaultTabbedEntityEditor(BOLikeContext context,Selector selector,EditorModule[] modules)
	{
		JTabbedPane pane = new JTabbedPane();
		// Each module gets a tab titled with its name, in array order.
		for (int i=0; i<modules.length; i++)
		{
			EditorModule module = modules[i];
			pane.addTab(module.getName(),module.getPane());
		}
		return createDefaultEntityEditor(context,selector,modules,pane,null);	
	}
	
	private static Editor createDefaultEntityEditor(BOLikeContext context,final Selector selector,final EditorModule[] modules,final Component editorPane,Action[] additionalActions)
	{
		// Ties the modules to the context. Ids arrive through startEditing, module edits mark the
		// editor modified through stateChanged, and save or cancel write the edits back or reload
		// them. masterDirty guards a save in progress, and mutating silences module events while
		// content is loaded.
		class DefaultEditor implements Editor, ChangeListener,EditableContextListener, ContextListener,Disposable
		{
			final Action saveAction = new ExtendedAction(CommonsLanguage.getText("editors.save"),
					new Property(Action.SHORT_DESCRIPTION,CommonsLanguage.getText("editors.save-description")),
					new Property(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK)),
					new Property(Action.SMALL_ICON,ResourceManager.getIcon("small/save.png"))
				)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// validate runs before save so that invalid content never reaches the context;
					// a veto from either step simply leaves the editor modified.
					try
					{
						validate();
						save();
					}
					catch(VetoException exception)
					{
					}
				}
			};
			
			final Action cancelAction = new ExtendedAction(CommonsLanguage.getText("editors.cancel"),
					new Property(Action.SHORT_DESCRIPTION,CommonsLanguage.getText("editors.cancel-description")),
					new Property(Action.SMALL_ICON,ResourceManager.getIcon("actions/undo.png"))
					)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					cancel();
				}
			};
			
			final JPanel pane = new JPanel(new BorderLayout());
			{
				// Both actions stay disabled until a module reports a change; setModified toggles
				// them together.
				saveAction.setEnabled(false);
				cancelAction.setEnabled(false);
				// Extra actions are placed after save and cancel, behind a "-" entry in the button
				// bar.
				ButtonPane buttons = GUICreator.createButtonBar(SwingConstants.HORIZONTAL,SwingConstants.CENTER,true,null,additionalActions==null ? new Object[]{saveAction,cancelAction} : CollectionUtils.join(new Object[]{saveAction,cancelAction,"-"},additionalActions)); 
				buttons.setButtonMargin(new Insets(6,1,6,1));
				buttons.setMinimumButtonWidth(70);
				buttons.setAllButtonsHaveEqualSize(true);
				buttons.setBorder(SharedBorders.empty6Pixels);
				pane.add(new SlidePane(buttons),BorderLayout.NORTH);
				pane.add(editorPane,BorderLayout.CENTER);
				for (int i=0; i<modules.length; i++)
					modules[i].addContentChangeListener(this);
				context.addContextListener(this);
				context.addEditableContextListener(this);
			}
			
			/** Set to true when the modules hold unsaved changes */
			boolean modified = false;
			
			
			/** Set to true while content is loaded into the modules; content changes are ignored then */
			boolean mutating = false;
			
			/** Set to true when this listener is hooked to monitor the context */
			boolean listening = false;
			
			/** Id of the item currently being edited */
			OmeaObjectId editedItem = null;
			
			/** Set to true while saving; editing cannot be cancelled then */
			private boolean masterDirty = false;
			
			
			public void startEditing(Object id)
			{
				// While the context is committing, new ids are ignored and the current item stays
				// loaded.
				if (context.isCommitting())
					return;
				// Anything that is not an OmeaObjectId, null included, stops editing.
				if (id instanceof OmeaObjectId)
					startEditing((OmeaObjectId)id);
				else
					stopEditing();		
			}
			
			
			void startEditing(OmeaObjectId id)
			{
				// The ids are compared by reference, so passing the same id object again neither
				// reloads the item nor drops unsaved changes.
				if (editedItem!=id)
				{
					try
					{
						this.editedItem  = id;
						setContent(this.editedItem);
						setModified(false);
						updateContainerListeningTo(); // we're starting editing so we also start to listen the container on which we work
					}
					catch(VetoException e)
					{
						stopEditing(); // if we could'nt restore state of the editors, now we can't be sure of their state
					}
				}
			}
			
			
			public void stopEditing()
			{
				if (editedItem!=null)
				{
					// mutating is raised while the modules are cleared, so their change events do
					// not mark the editor modified.
					mutating = true;
					editedItem = null;
					for (int i=0; i<modules.length; i++)
						modules[i].clearContent();
					mutating = false;
					setModified(false);
					updateContainerListeningTo();
				}
			}
			
			public void cancelEditing() throws VetoException
			{
				// Cancelling is refused while a save is writing module state into the context.
				if (masterDirty)
					throw new VetoException();
				// There is nothing to ask when nothing has changed or a commit is already in
				// progress.
				if (!modified || context.isCommitting())
					return;
				switch(Messages.showOptionDialog(
						SwingUtilities.windowForComponent(getPane()),
						CommonsLanguage.getText("editors.save-confirm"),
						CommonsLanguage.getText("editors.save-confirm-title"),
						JOptionPane.YES_NO_CANCEL_OPTION))
				{
					// Yes saves first, and a failed validation or save propagates as a veto, so
					// the editor stays on the item. No returns without saving, and closing the
					// dialog or choosing Cancel vetoes.
					case JOptionPane.YES_OPTION:
						validate();
						save();
						break;
					case JOptionPane.NO_OPTION:
						break;
					default:
						throw new VetoException();
				}			
			}
			public Component getPane()
			{
				return pane;
			}
			
			/** We change modification flag basing on change listeners of the document modules */
			public void stateChanged(ChangeEvent event)
			{
				// Module events are ignored during loads, during commits and when no item is being
				// edited.
				if (!mutating && !context.isCommitting() && editedItem!=null)
					setModified(true);
			}
			void setModified(boolean flag)
			{
				// The actions are updated only when the flag actually changes.
				if (modified!=flag)
				{
					modified = flag;
					saveAction.setEnabled(modified);
					cancelAction.setEnabled(modified);
				}
			}
			
			void validate() throws VetoException
			{
				try
				{
					// The first module that fails stops validation; its message is shown and
					// turned into a veto.
					for (int i=0; i<modules.length; i++)
						modules[i].validate(editedItem);
				}
				catch(ValidationException e)
				{
					Messages.showErrorMessage(e);
					throw new VetoException();
				}
			}
			
			void save() throws VetoException
			{
				assert (editedItem!=null);
				try
				{
					// masterDirty stays true for the whole save, commit included, and is reset in
					// finally whatever the outcome.
					masterDirty = true;
					for (EditorModule module : modules)
						module.save(editedItem);
					// The modules write into the context first, and one commit persists all of
					// their edits; any failure calls cancelChanges to drop what the modules wrote.
					context.commitChanges();
					// Reselecting the item and clearing the flag are deferred to a later turn of
					// the event queue.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							selector.setSelectedItem(editedItem);
							setModified(false);
						}
					});
				}
				catch(VetoException e)
				{
					context.cancelChanges();
					throw e;
				}
				catch(OmeaException e)
				{
					Messages.showErrorMessage(e);
					context.cancelChanges();
					throw new VetoException();
				}
				finally
				{
					masterDirty = false;
				}
			}
			public void stateChanged(EditableContext context)
			{
			}
			public void changesCanceled(EditableContext context)
			{
			}
			public void objectChanged(EditableContext context, OmeaObjectId oid)
			{	
			}
			/**
			 * A commit anywhere in the context clears the modified flag, not only a commit made by
			 * this editor.
			 */
			public void changesCommited(EditableContext context)
			{			
				setModified(false);
			}
			public void errorOccurred(EditableContext context, OmeaException exception)
			{
			}
			void cancel()
			{
				assert(editedItem!=null);
				try
				{
					// Cancel reloads the item's stored state into every module; if the load is
					// vetoed, the modules keep their current content and the flag stays set.
					setContent(editedItem);
					setModified(false);
				}
				catch(VetoException e)
				{
				}
			}
			
			void setContent(Object id) throws VetoException
			{
				// mutating is reset in finally, so a veto from one module cannot leave change
				// events suppressed.
				mutating = true;
				try
				{
					for (int i=0; i<modules.length; i++)
						modules[i].setContent(editedItem);
				}
				finally
				{
					mutating = false;
				}
			}
			/**
			 * Reloads the edited item whenever a committed transaction has changed it.
			 */
			public void transactionCommited(TransactionNotice notice)
			{
				// Only commits that touch the edited item trigger a reload, which overwrites the
				// module contents without changing the modified flag.
				if (editedItem!=null && notice.getChangedObjects().contains(editedItem))
					try
					{
						setContent(editedItem);
					}
					catch(VetoException e)
					{
					}
			}
			public void contextOpened()
			{
				if (editedItem!=null)
					try
					{
						setContent(editedItem);
					}
					catch(VetoException e)
					{
					}
			}
			public void contextClosed()
			{
			}
			
			/** Listens to the context only while an item is being edited. */
			void updateContainerListeningTo()
			{
				// listening records the registration, so the listener is added or removed only
				// when editing actually starts or stops.
				if (editedItem==null)
				{
					if (listening)
					{
						context.removeContextListener(this);
						listening = false;
					}
				}
				else
				{
					if (!listening)
					{
						context.addContextListener(this);
						listening = true;
					}
				}
			}
			public void dispose()
			{
				if (listening)
				{
					context.removeContextListener(this);
					listening = false;
				}
				context.removeContextListener(this);
				context.removeEditableContextListener(this);
			}
		};
		
	
		return new DefaultEditor();
	}    
	
	/**
	 * Hooks an entity editor to an entity selector: the editor starts editing the item
	 * selected in the selector, or stops editing when nothing is selected.
	 */
	public static Disposable connectSelectorToEditor(final Editor editor,final Selector selector)
	{
		// A selection event only schedules dispatchEvent through invokeLater; dispatchEvent then
		// reads the selector's current item rather than the value carried by the event.
		class SelectionHandler extends SmartSwingDispatcher implements SelectedObjectListener, Disposable
		{
			@Override
			protected void dispatchEvent()
			{
				Object itemId = selector.getSelectedItem();
				if (itemId != null)
					editor.startEditing(itemId);
				else
					editor.stopEditing();
			}

			@Override
			public void selectedObjectChanged(Object previous,Object current)
			{
				invokeLater();
			}
			public void dispose()
			{
				selector.removeObjectSelectionListener(this);
			}
		};
		
		// The returned Disposable removes this listener from the selector again.
		SelectionHandler handler = new SelectionHandler();
		selector.addObjectSelectionListener(handler);
		return handler;
	}
	
	/**
	 * This class synchronizes two given selectors. Changes of selection in one selector are
	 * propagated to another one using locks. In this case anotehr selector is not notified
	 * additional time.
	 *
	 */
	public static Disposable synchronizeSelector(final Selector left,final Selector right)
	{
		// Holds the selector whose change is being copied, or null when idle; it is shared by both
		// listeners.
		final AtomicReference<Selector> lockedSelector = new AtomicReference<Selector>();
		
		class SelectorSynchronizer implements SelectedObjectListener
		{
			private final Selector owner;
			SelectorSynchronizer(Selector owner)
			{
				super();
				this.owner = owner;
			}
			
			@Override
			public void selectedObjectChanged(Object oldItem,Object newItem)
			{
				// When left changes, its listener locks left and sets right; right's resulting
				// event finds left locked and returns, and the lock is cleared afterwards.
				if (lockedSelector.get()!=null && lockedSelector.get()!=owner)
					return; // otherwise we will fall in an infinite loop.
				lockedSelector.set(owner);
				try
				{
					(owner!=left ? left : right).setSelectedItem(newItem);
				}
				finally
				{
					lockedSelector.set(null);
				}
			}
		};
		
		final SelectorSynchronizer leftSynchronizer = new SelectorSynchronizer(left);
		final SelectorSynchronizer rightSynchronizer = new SelectorSynchronizer(right);
		
		left.addObjectSelectionListener(leftSynchronizer);
		right.addObjectSelectionListener(rightSynchronizer);
		// Disposing detaches both listeners, and each selector keeps its current selection.
		return new Disposable()
		{
			@Override
			public void dispose()
			{
				left.removeObjectSelectionListener(leftSynchronizer);
				right.removeObjectSelectionListener(rightSynchronizer);
			}
		};
	}
}
