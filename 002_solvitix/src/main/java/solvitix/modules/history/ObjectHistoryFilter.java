package solvitix.modules.history;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.filters.AbstractFilter;
import palio.application.gui.Swing;
import palio.services.designer.PalioMetaData;

import torn.gui.DataModels;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

/**
 * History browser filter - shows only certain object or pool of objects.
 */
public class ObjectHistoryFilter extends AbstractFilter implements
ChangeListener, ActionListener
{
	// --- fields ---

	/** Frame title. */
	private final String title;

	/** Flag - should we filter only changes made to some object. */
	private final JCheckBox useOnlySelected;

	/** Flag - should we filter only changes made to some pool. */
	private final JCheckBox useOnlyTypes;

	/** Selected object. */
	private final JComboBox selectedObject;

	/** Selected pool. */
	private final JComboBox selectedType;

	/** Panel on which we show the filter - {@link #getPane()}. */
	private final JComponent pane;

	// --- methods ---

	/** Pool of history records queried by {@link #getQuery()}. */
	public OmeaPool getPool()
	{
		return PalioMetaData.designerHistory();
	}

	/** Constructor. */
	public ObjectHistoryFilter(PalioEnvironment environment, String title)
	{
		this.title = title;
		useOnlySelected = new JCheckBox(Language.getText(
			"designer-history.only-object") + ':');
		selectedObject = new JComboBox();
		selectedObject.setRenderer(environment.cachedGlobalListRenderer());
		// Stays disabled because its only item comes from setObject(); the user cannot choose an
		// object here.
		selectedObject.setEnabled(false);

		useOnlyTypes = new JCheckBox(Language.getText(
			"designer-history.only-type") + ':');
		// Each item is a row from getFilterablePools(); the renderer shows its title and icon, and
		// getQuery() reads its pool name.
		selectedType = new JComboBox(getFilterablePools());
		selectedType.setRenderer(SwingModels.createListRenderer(
			getFilterablePoolsContent()));

		pane = Swing.borderVertical(8,
			Swing.boxVertical(new Component[] {
				Swing.borderHorizontal(8, useOnlySelected, selectedObject,
					null),
				Swing.borderHorizontal(8, useOnlyTypes, selectedType, null)}),
				null, null);

		useOnlySelected.addChangeListener(this);
		useOnlyTypes.addChangeListener(this);
		selectedObject.addActionListener(this);
		selectedType.addActionListener(this);
	}

	/** Get list with all existing types. Returns array, row in the array
	 * represents one pool, first element is pool name, second is icon,
	 * third is title. */
	private Object[][] getFilterablePools()
	{
		return new Object[][] {
			{ "types", "small/folder.png", Language.getText("types.title") },
			{ "objects", "cool/objects.png",
				Language.getText("objects.module-title") },
			{ "pages", "cool/page.png", Language.getText("pages.module-title")},
			{ "privs", "cool/key.png", Language.getText("privs.module-title")},
			{ "roles", "cool/roles.png", Language.getText("roles.module-title")},
			{ "media", "cool/picture.gif", Language.getText("media.title")},
			{ "tasks", "cool/tasks.png", Language.getText("tasks.title")},
			{ "globals", "cool/parameters.png",
				Language.getText("globals.title")},
		};
	}

	/** Get proper representation of rows created by {@link
	 * #getFilterablePools()}. */
	private ObjectPresentation<Object[]> getFilterablePoolsContent()
	{
		return new AbstractPresentation<Object[]>()
		{
			public String getTitle(Object[] object)
				throws ResultUnavailableException
			{
				return (String) object[2];
			}

			public Icon getIcon(Object[] object)
				throws ResultUnavailableException
			{
				return ResourceManager.getIcon((String) object[1]);
			}
		};
	}

	/** Set the object (select corresponding widgets - {@link
	 * #useOnlySelected} and {@link #selectedObject}). */
	public void setObject(OmeaObjectId object)
	{
		useOnlySelected.setSelected(true);
		// The combo box is given a one-item model so the filter names exactly this object and
		// nothing that was there before.
		selectedObject.setModel(DataModels.createComboBoxModel(new Object[] {
			object }));
		selectedObject.setSelectedItem(object);
		// Unticked after the object box is ticked, so the mutual-exclusion check in stateChanged
		// never sees both boxes ticked here.
		useOnlyTypes.setSelected(false);
	}

	/** Implementation of the query. */
	public Query getQuery()
	{
		// The object filter takes priority over the type filter; an empty selection in either
		// falls back to all history records and does not match nothing.
		if (useOnlySelected.isSelected())
		{
			OmeaObjectId selectedObject = (OmeaObjectId)
				ObjectHistoryFilter.this.selectedObject.getSelectedItem();
			if (selectedObject == null)
				return Queries.all(getPool());
			// A record matches only if both the pool id and the formatted object id agree, because
			// object ids are only unique inside one pool.
			return Queries.and(
				Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"),
					OmeaFunctions.fixed(selectedObject.getPool().getId())),
				Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectID"),
					OmeaFunctions.fixed(JavaUtils.format(selectedObject))));
		}
		else if (useOnlyTypes.isSelected())
		{
			Object[] selectedType = (Object[]) ObjectHistoryFilter.this.
				selectedType.getSelectedItem();
			if (selectedType == null)
				return Queries.all(getPool());
			// Element 0 of the row is the pool name, which is compared against the record's
			// objectPool attribute.
			return Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"),
				OmeaFunctions.fixed(selectedType[0]));
		}
		return Queries.all(getPool());
	}

	/** Return frame title. */
	public String getTitle()
	{
		return title;
	}

	/** Return the panel with all widgets. */
	public Component getPane()
	{
		return pane;
	}

	/** Make sure only one from {@link #useOnlySelected} or {@link
	 * #useOnlyTypes} is selected. */
	private boolean wasSelected = false;
	private boolean wasTypes = false;

	public void stateChanged(ChangeEvent e)
	{
		// Both boxes can only be ticked together for a moment, by the user ticking the second one;
		// the flags still describe the state before that, so the box that was ticked earlier is
		// unticked and the new choice wins.
		if (useOnlySelected.isSelected() && useOnlyTypes.isSelected())
		{
			// we have to recover the previous state
			if (wasSelected)
			{
				// Unticking fires another change event, which reaches the else branch and stores
				// the new single-box state before the outer call fires its own event.
				useOnlySelected.setSelected(false);
				wasSelected = false;
			}
			else if (wasTypes)
			{
				useOnlyTypes.setSelected(false);
				wasTypes = false;
			}
		}
		else
		{
			// Only a consistent state (at most one box ticked) is stored, so the flags always
			// describe the last valid choice.
			wasSelected = useOnlySelected.isSelected();
			wasTypes = useOnlyTypes.isSelected();
		}
		fireChangeEvent(e);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Combo box changes are passed on as change events so listeners rebuild the query when the
		// chosen object or pool changes, not only when a box is toggled.
		stateChanged(new ChangeEvent(e.getSource()));
	}

	/** Clear - reselect none from two checkboxes - {@link #useOnlySelected}
	 * and {@link #useOnlyTypes}. */
	public void clear()
	{
		// Each setSelected call fires stateChanged, so listeners get one event per box that
		// actually changes.
		useOnlySelected.setSelected(false);
		useOnlyTypes.setSelected(false);
	}
}
