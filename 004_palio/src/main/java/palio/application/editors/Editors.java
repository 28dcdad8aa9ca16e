/*
 * Builds Swing entity editors out of EditorModules that load and store one object of an editable
 * context. A form-based module imports an object's attributes into a Form and exports them back
 * into the editable copy. The default editor puts a save/cancel button bar above either one
 * module's pane or a tab pane of several modules. It tracks unsaved changes from module events and
 * commits or cancels the whole context when saving. Further helpers let a Selector's selection
 * drive an editor and mirror the selection between two selectors in both directions without
 * looping.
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.Borders;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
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
	public static EditorModule createFormEditorModule(final String name, final EditableContext context, final Form form)
		{
		return createFormEditorModule(name, context, form, null);
		}

	public static EditorModule createFormEditorModule(final String name, final EditableContext context, final Form form, final Component additionalPane)
		{
		// The border goes on the form pane even when it is later stacked with additionalPane.
		form.getPane().setBorder(Borders.empty4Pixels);
		final JComponent pane;
		if(additionalPane == null)
			pane = form.getPane();
		else
			{
			final JPanel verticalPanel = GUIUtils.createVerticalPanel();
			verticalPanel.add(form.getPane());
			verticalPanel.add(Utils.createRigidVerticalStrut(2));
			verticalPanel.add(additionalPane);
			pane = verticalPanel;
			}

		// Starts disabled until content is set, and listens to its own form so that every form
		// data change is forwarded through fireContentChanged.
		class FormEditorModule extends AbstractEditorModule implements FormListener
			{
			FormEditorModule(String name)
				{
				super(name);
				form.setEnabled(false);
				form.addFormListener(this);
				}

			public Component getPane()
				{
				return pane;
				}

			public void clearContent()
				{
				form.setEnabled(false);
				form.clear();
				}

			/**
			 * The "id" field is filled only when the form declares one. An OmeaException in this
			 * block becomes a VetoException with no message shown, which makes
			 * DefaultEditor.startEditing fall back to stopEditing.
			 */
			public void setContent(final Object objId) throws VetoException
				{
				try
					{
					form.setEnabled(true);
					if(form.getFields().contains("id"))
						form.setField("id", objId);

					final OmeaObject object = context.get((OmeaObjectId) objId);
					DataTransfer.importDataFromObject(form, object);
					}
				catch(OmeaException ex)
					{
					throw new VetoException();
					}
				}

			public void validate(final Object objId) throws ValidationException
				{
				form.validateContents();
				}

			/**
			 * Writes into the editable copy from getEditable and does not commit;
			 * DefaultEditor.save commits once after every module has saved. lastUpdated is stamped
			 * only when the object's pool defines that attribute.
			 */
			public void save(final Object objId) throws VetoException
				{
				final OmeaObject object;
				try
					{
					object = context.getEditable((OmeaObjectId) objId);
					if(object.getPool().isAttribute("lastUpdated"))
						object.setAttribute("lastUpdated", new Date());
					DataTransfer.exportDataToObject(object, form);
					}
				catch(OmeaException ex)
					{
					Messages.showErrorMessage(ex);
					throw new VetoException();
					}

				}

			public void fieldAdded(FormEvent event)
				{
				}

			public void dataChanged(FormEvent event)
				{
				fireContentChanged();
				}
			}

		return new FormEditorModule(name);
		}

	public static Editor createDefaultEntityEditor(BOLikeContext context, Selector selector, EditorModule module)
		{
		return createDefaultEntityEditor(context, selector, new EditorModule[]{module}, module.getPane(), null);
		}

	public static Editor createDefaultEntityEditor(BOLikeContext context, Selector selector, EditorModule module, Action[] additionalActions)
		{
		return createDefaultEntityEditor(context, selector, new EditorModule[]{module}, module.getPane(), additionalActions);
		}

	public static Editor createDefaultTabbedEntityEditor(BOLikeContext context, Selector selector, EditorModule[] modules)
		{
		JTabbedPane pane = new JTabbedPane();
		for(int i = 0; i < modules.length; i++)
			{
			final EditorModule module = modules[i];
			pane.addTab(module.getName(), module.getPane());
			}
		return createDefaultEntityEditor(context, selector, modules, pane, null);
		}

	private static Editor createDefaultEntityEditor(final BOLikeContext context, final Selector selector, final EditorModule[] modules, final Component editorPane, final Action[] additionalActions)
		{
		// modified tracks unsaved user edits and drives whether save and cancel are enabled.
		// mutating mutes module change events while the editor itself loads or clears modules.
		// listening records the extra context registration made by updateContainerListeningTo.
		// masterDirty is true only while save runs.
		class DefaultEditor implements Editor, ChangeListener, EditableContextListener, ContextListener, Disposable
			{
			final Action saveAction = new ExtendedAction(CommonsLanguage.getText("editors.save"),
					/*short description */ new Property("ShortDescription", CommonsLanguage.getText("editors.save-description")),
					/*key stroke        */ new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK)),
					/*small icon        */ new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")))
				{
				// Validation runs first, so no module is saved while any module is invalid. Vetoes
				// are swallowed here because validate, save and the form module report their
				// errors where they arise.
				public void actionPerformed(ActionEvent e)
					{
					try
						{
						validate();
						save();
						}
					catch(VetoException exc)
						{
						}
					}
				};

			final Action cancelAction = new ExtendedAction(CommonsLanguage.getText("editors.cancel"),
					/*short description */ new Property("ShortDescription", CommonsLanguage.getText("editors.cancel-description")),
					/*small icon        */ new Property("SmallIcon", ResourceManager.getIcon("actions/undo.gif")))
				{
				public void actionPerformed(ActionEvent e)
					{
					cancel();
					}
				};

			final JPanel pane = new JPanel(new BorderLayout());
			boolean modified = false;
			boolean mutating = false;
			boolean listening = false;

			OmeaObjectId editedItem = null;
			private boolean masterDirty = false;

			/**
			 * Both actions start disabled and are only enabled once a module reports a user
			 * change.
			 */
			DefaultEditor(Action[] additionalActions)
				{
				saveAction.setEnabled(false);
				cancelAction.setEnabled(false);

				final ButtonPane buttonPane = GUIUtils.createButtonBar
						(
					0,
					0,
					true,
					null,
					(additionalActions == null) ? (new Object[]{saveAction, cancelAction}) :
							CollectionUtils.join(new Object[]{saveAction, cancelAction, "-"}, additionalActions)
						);

				buttonPane.setButtonMargin(new Insets(6, 1, 6, 1));
				buttonPane.setMinimumButtonWidth(70);
				buttonPane.setAllButtonsHaveEqualSize(true);
				buttonPane.setBorder(Borders.empty6Pixels);

				pane.add(new SlidePane(buttonPane), BorderLayout.NORTH);
				pane.add(editorPane, BorderLayout.CENTER);

				for(int i = 0; i < modules.length; i++)
					{
					final EditorModule module = modules[i];
					module.addContentChangeListener(this);
					}

				context.addContextListener(this);
				context.addEditableContextListener(this);
				}

			public void startEditing(Object object)
				{
				// Selection changes arriving while the context is committing are ignored and do
				// not reload or clear the editor.
				if(context.isCommiting())
					return;

				if(object instanceof OmeaObjectId)
					startEditing((OmeaObjectId) object);
				else
					stopEditing();
				}

			void startEditing(OmeaObjectId object)
				{
				// Ids are compared by reference, so an equal but distinct id object reloads all
				// modules. A veto while loading clears every module through stopEditing.
				if(editedItem != object)
					try
						{
						editedItem = object;
						setContent(editedItem);
						setModified(false);
						updateContainerListeningTo();
						}
					catch(VetoException exc)
						{
						stopEditing();
						}
				}

			public void stopEditing()
				{
				if(editedItem == null)
					return;

				// editedItem is cleared before the modules, and mutating is set, so the change
				// events from clearContent cannot mark the editor modified.
				mutating = true;
				editedItem = null;
				for(int i = 0; i < modules.length; i++)
					{
					final EditorModule module = modules[i];
					module.clearContent();
					}
				mutating = false;

				setModified(false);
				updateContainerListeningTo();
				}

			public void cancelEditing() throws VetoException
				{
				// A save in progress vetoes cancellation. Otherwise no prompt appears when nothing
				// changed or the context is committing.
				if(masterDirty)
					throw new VetoException();
				if(!modified || context.isCommiting())
					return;

				switch(Messages.showOptionDialog(SwingUtilities.windowForComponent(getPane()),
						CommonsLanguage.getText("editors.save-confirm"),
						CommonsLanguage.getText("editors.save-confirm-title"),
						JOptionPane.YES_NO_CANCEL_OPTION))
					{
					// YES saves, and any validation or save veto propagates, so the caller keeps
					// the editor. NO returns with the edits left in the modules. Cancel or closing
					// the dialog vetoes.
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

			/**
			 * Only user edits count: events during loading or clearing, during a commit, or with
			 * nothing edited are ignored.
			 */
			public void stateChanged(ChangeEvent event)
				{
				if(mutating || context.isCommiting() || editedItem == null)
					return;
				setModified(true);
				}

			void setModified(boolean flag)
				{
				if(modified != flag)
					{
					modified = flag;
					saveAction.setEnabled(modified);
					cancelAction.setEnabled(modified);
					}
				}

			/**
			 * Stops at the first module that fails validation, shows its message once and turns it
			 * into a veto.
			 */
			void validate() throws VetoException
				{
				try
					{
					for(int i = 0; i < modules.length; i++)
						{
						final EditorModule module = modules[i];
						module.validate(editedItem);
						}
					}
				catch(ValidationException exc)
					{
					Messages.showErrorMessage(exc);
					throw new VetoException();
					}
				}

			void save() throws VetoException
				{
				assert editedItem != null;

				try
					{
					// Module save vetoes and OmeaExceptions both roll the context back and reach the
					// caller as a veto; an OmeaException is shown to the user first, and the edits
					// stay marked as modified.
					masterDirty = true;
					// Every module writes into the same context, so the single commitChanges after
					// the loop publishes all of their changes together.
					for(int i = 0; i < modules.length; i++)
						{
						final EditorModule module = modules[i];
						module.save(editedItem);
						}
					context.commitChanges();
					selector.setSelectedItem(editedItem);
					setModified(false);
					}
				catch(VetoException exc)
					{
					context.cancelChanges();
					throw exc;
					}
				catch(OmeaException exc)
					{
					Messages.showErrorMessage(exc);
					context.cancelChanges();
					throw new VetoException();
					}
				finally
					{
					// Cleared in finally so that a failed save does not leave cancelEditing
					// vetoing forever.
					masterDirty = false;
					}
				}

			public void stateChanged(EditableContext context)
				{
				}

			public void changesCanceled(EditableContext context)
				{
				}

			public void objectChanged(EditableContext context, OmeaObjectId objectId)
				{
				}

			/**
			 * Any commit on this context clears the modified flag, not only a commit made by save.
			 */
			public void changesCommited(EditableContext context)
				{
				setModified(false);
				}

			public void errorOccured(EditableContext context, OmeaException exc)
				{
				}

			/**
			 * Reloads the stored object into every module and discards the edits. A veto during
			 * the reload is ignored, leaving whatever the modules then show.
			 */
			void cancel()
				{
				assert editedItem != null;
				try
					{
					setContent(editedItem);
					setModified(false);
					}
				catch(VetoException exc)
					{
					}
				}

			/**
			 * Always loads editedItem, whatever the argument. mutating is reset in finally; a
			 * module veto ends the loop, so later modules keep their previous content.
			 */
			void setContent(Object object) throws VetoException
				{
				mutating = true;
				try
					{
					for(int i = 0; i < modules.length; i++)
						{
						final EditorModule module = modules[i];
						module.setContent(editedItem);
						}
					}
				finally
					{
					mutating = false;
					}
				}

			public void transactionCommited(TransactionNotice notice)
				{
				// Reloads only when the committed transaction lists the edited id among its
				// changed objects.
				if(editedItem == null || !notice.getChangedObjects().contains(editedItem))
					return;
				try
					{
					setContent(editedItem);
					}
				catch(VetoException exc)
					{
					}
				}

			public void contextOpened()
				{
				if(editedItem != null)
					try
						{
						setContent(editedItem);
						}
					catch(VetoException exc)
						{
						}
				}

			public void contextClosed()
				{
				}

			/**
			 * Keeps the extra context registration only while an item is being edited, adding it
			 * at most once and removing it when editing stops.
			 */
			void updateContainerListeningTo()
				{
				if(editedItem == null)
					{
					if(listening)
						{
						context.removeContextListener(this);
						listening = false;
						}
					}
				else if(!listening)
					{
					context.addContextListener(this);
					listening = true;
					}
				}

			/**
			 * Removes the extra registration if present, then the two registrations made in the
			 * constructor.
			 */
			public void dispose()
				{
				if(listening)
					{
					context.removeContextListener(this);
					listening = false;
					}
				context.removeContextListener(this);
				context.removeEditableContextListener(this);
				}
			}

		return new DefaultEditor(additionalActions);
		}

	public static Disposable connectSelectorToEditor(final Editor editor, final Selector selector)
		{
		// Selection events are coalesced through invokeLater. dispatchEvent then reads the
		// selector's current item rather than the event values, so the editor follows whatever is
		// selected when it runs; null stops editing.
		class SelectionHandler extends SmartSwingDispatcher implements SelectedObjectListener, Disposable
			{
			protected void dispatchEvent()
				{
				final Object objId = selector.getSelectedItem();
				if(objId != null)
					editor.startEditing(objId);
				else
					editor.stopEditing();
				}

			public void selectedObjectChanged(Object old, Object current)
				{
				invokeLater();
				}

			public void dispose()
				{
				selector.removeObjectSelectionListener(this);
				}
			}

		SelectionHandler handler = new SelectionHandler();
		selector.addObjectSelectionListener(handler);
		return handler;
		}

	public static Disposable synchronizeSelector(final Selector s1, final Selector s2)
		{
		// Holds the selector whose change is being copied, and null when no copy is in progress.
		final AtomicReference<Selector> lockedSelector = new AtomicReference<Selector>();

		class SelectorSynchronizer implements SelectedObjectListener
			{
			private final Selector owner;

			SelectorSynchronizer(Selector owner)
				{
				this.owner = owner;
				}

			/**
			 * Loop breaking, for example: selecting X in s1 locks s1 and sets X on s2. The
			 * listener on s2 then sees s1 locked, which is not its owner, and returns. Finally the
			 * lock is released.
			 */
			public void selectedObjectChanged(Object old, Object current)
				{
				if(lockedSelector.get() != null && lockedSelector.get() != owner)
					return;
				lockedSelector.set(owner);
				try
					{
					final Selector slave = (owner != s1) ? s1 : s2;
					slave.setSelectedItem(current);
					}
				finally
					{
					// Released in finally so a throwing setSelectedItem cannot leave both
					// selectors permanently ignored.
					lockedSelector.set(null);
					}
				}
			}

		final SelectorSynchronizer lhs = new SelectorSynchronizer(s1);
		final SelectorSynchronizer rhs = new SelectorSynchronizer(s2);
		s1.addObjectSelectionListener(lhs);
		s2.addObjectSelectionListener(rhs);

		// Dispose detaches both listeners; until then the selectors stay linked.
		return new Disposable()
			{
			public void dispose()
				{
				s1.removeObjectSelectionListener(lhs);
				s2.removeObjectSelectionListener(rhs);
				}
			};
		}
	}
