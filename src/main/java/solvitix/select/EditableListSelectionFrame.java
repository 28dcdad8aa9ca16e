/*
 * Lists every object of one type for picking, with add, edit and delete buttons beside the list.
 * Subclasses supply creation and editing by overriding createNewItem and editItem(OmeaObjectId).
 * Both return null here, so add and edit change nothing until they are overridden. Each change is
 * committed on the shared local context; if an OmeaException is thrown, the change is cancelled
 * there and the error is shown.
 */
package solvitix.select;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solvitix.gui.GenericComponents;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;
import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.ListSelector;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class EditableListSelectionFrame extends SelectionFrame
{
	/**
	 * The action calls addItem by name through reflection, as do the edit and delete actions, so
	 * renaming addItem, editItem or deleteItem means changing these strings too.
	 */
	private final Action action_addItem = new GenericAction(Language.getText("EditableListSelectionFrame.add"), new Property("SmallIcon", ResourceManager.getIcon("small/plus.png")), new MethodInvocation(this, "addItem"));
	 	
	private final Action action_editItem = new GenericAction(Language.getText("EditableListSelectionFrame.edit"), new Property("SmallIcon", ResourceManager.getIcon("small/edit.png")), new MethodInvocation(this, "editItem"));
	
	private final Action action_deleteItem = new GenericAction(Language.getText("EditableListSelectionFrame.delete"), new Property("SmallIcon", ResourceManager.getIcon("small/delete.png")), new MethodInvocation(this, "deleteItem"));
	
	protected final OmeaEnvironment context;
	private final ListSelector objectSelector;

	public EditableListSelectionFrame(PalioEnvironment context, String itemType, String frameTitle)
	{
		super(frameTitle, true);
		this.context = context;
		this.objectSelector = GenericComponents.createDefaultListSelector(context, context.getType(itemType).all(), false);

		JList objects = objectSelector.getControl();
		// Double-clicking an entry does the same as pressing OK.
		Utils.onDoubleClick(objects, new GenericActionListener(this, "ok"));
		// Delete and edit stay disabled while nothing is selected; add is always enabled.
		ActionBuilder.enableWhenItemSelected(objectSelector, action_deleteItem);
		ActionBuilder.enableWhenItemSelected(objectSelector, action_editItem);

		JPanel pane = GUIUtils.createVerticalPanel();
		pane.add(Utils.createHorizontalStretcher(300));
		pane.add(new JScrollPane(objects));
		pane.add(Box.createVerticalStrut(4));

		ButtonPane buttonBar = Utils.createMainButtonBar(new Object[] {
			action_deleteItem,
			action_editItem,
			action_addItem,
			"-",
			createOkButton(),
			createCancelButton()
		});
		buttonBar.setAllButtonsHaveEqualSize(true);
		pane.add(buttonBar);

		setContentPane(pane);
		pack();
	}
	
	/**
	 * When false, OK reports the selection but leaves the frame open.
	 */
	private boolean closeOnOk = true;
	
	public void setCloseOnOk(boolean value)
	{
		closeOnOk = value;
	}
	
	public void ok() 
	{
		OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem();
		// With nothing selected, OK shows an error instead of selecting or closing.
		if (object != null)
		{
			select(object);
			if (closeOnOk)
				close();
		}
		else
			Messages.showErrorMessage(Language.getText("generics.select-anything"));
	}
	
	public void cancel() 
	{
		selectionDelegate = null;
		close();
	}
	
	public void setSelectedObject(OmeaObjectId object)
	{
		// A null argument is ignored, so the current list selection stays.
		if (object == null)
			return;
		objectSelector.setSelectedItem(object);
	}
	
	public void addItem()
	{
		try
		{
			OmeaObjectId newObject = createNewItem();
			if (newObject != null)
			{
				// The new object is committed first and only then selected in the list. A null
				// result from createNewItem commits nothing.
				context.sharedLocalContext().commitChanges();
				setSelectedObject(newObject);
			}
		}
		catch (OmeaException ex)
		{
			context.sharedLocalContext().cancelChanges();
			Messages.showErrorMessage(ex);
		}
	}
	
	protected OmeaObjectId createNewItem() throws OmeaException
	{
		return null;
	}

	public void deleteItem()
	{
		try
		{
			OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem();
			// Deletion marks the selected object transitory in the shared local context and
			// commits that change.
			context.sharedLocalContext().getEditable(object).makeTransitory();		
			context.sharedLocalContext().commitChanges();
		}
		catch (OmeaException ex)
		{
			context.sharedLocalContext().cancelChanges();
			Messages.showErrorMessage(ex);
		}	
	}
	

	public void editItem()
	{
		try
		{
			OmeaObjectId object = (OmeaObjectId) objectSelector.getSelectedItem();
			// Commits only when the overridable editItem returns a non-null object. With nothing
			// selected, nothing happens.
			if (object != null && editItem(object) != null)
				context.sharedLocalContext().commitChanges();
		}
		catch (OmeaException ex)
		{
			context.sharedLocalContext().cancelChanges();
			Messages.showErrorMessage(ex);
		}	
	}

	/**
	 * Hook for subclasses: edit the given item in the shared local context and return it to have
	 * the change committed, or return null to skip the commit.
	 */
	protected OmeaObjectId editItem(OmeaObjectId item) throws OmeaException
	{
		return null;
	}
}
