/*
 * Searches the objects pool for objects whose tag content contains a pattern, optionally limited
 * to types under a chosen type and to one object type. Results reach foundObjects from two
 * sources. Objects listed as modified in modificationInfo are matched in memory against their
 * edited content. All other objects come from an asynchronous query, which skips the modified ids.
 * The found set feeds both the tree, shown flat or with its ancestor types as folders, and the
 * count in the status label. Double-clicking a found object passes it to the selector given to
 * setSelector, if one was set.
 */
package solvitix.tools.search;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import solvitix.gui.FormsPane;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;
import solvitix.util.Shared;

import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Control;
import palio.application.gui.Swing;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.EventDispatcherQueryMonitor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.RecursiveAccessedSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticOmeaSetModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class ObjectsFinder extends FormsPane
{
	public ObjectsFinder(PalioEnvironment env, ModificationInfo modificationInfo)
	{
		super(Language.getText("objects.find-frame.title"));
		this.modificationInfo = modificationInfo;
		this.env = env;

		foundObjects = new StaticOmeaSetModel(env.context(), "objects");
		// The tree draws from the union of the types and objects pools, so type folders and
		// objects can appear together. The tree toggle swaps its source between the flat found set
		// and the found set plus folders.
		visibleElements = new RedirectedSetModel<OmeaObjectId>(Spaces.union(
				Spaces.omeaPool(PalioMetaData.types()), Spaces.omeaPool(PalioMetaData.objects())));
		// Combines the objects' type reference with the types' parent reference, so found objects
		// nest under their chain of types. Labels are an object's code or a type's name, sorted
		// ascending.
		ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement = Functions.compound(env.objects.reference("type"), env.types.reference("parent"));
		ObjectFunctionModel<OmeaObjectId, ?> nameElement = Functions.compound(env.objects.attribute("code"), env.types.attribute("name"));
		final SetBasedTreeModel tree = new SetBasedTreeModel(visibleElements, parentElement, nameElement, Comparators.default_ascending);
		ObjectPresentation content = env.cachedPresentationForList(new String[] {"objects", "types"});
		CommonTree jTree = new CommonTree(tree, content);
		jTree.setShowsRootHandles(true);
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(new CompoundPresentation(content)));

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(content, tree);
		selector = new TreeSelector(jTree, new ObjectTransferBorder(new JScrollPane(jTree), allTransfers), tree, foundObjects);
		OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);
		selector.setPopupHandler(new SelectorPopupHandler<Object>()
		{
			public void performDoubleClick(Object object)
			{
				if (object instanceof OmeaObjectId)
					select(object);
			}
		});
		visibleElements.setModel(foundObjects);

		treeView = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
				new Property("ShortDescription", Language.getText("objects.find-frame.tree")),
				new Property("SmallIcon", ResourceManager.getIcon("cool/tree.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				if (treeView.isSelected())
				{
					// Folders are the types reached from the found objects by following
					// parentElement. They are rebuilt each time the toggle is switched on, and
					// switching it off shows only the found objects.
					RecursiveAccessedSetModel<OmeaObjectId> folders = new RecursiveAccessedSetModel<OmeaObjectId>(foundObjects, parentElement, Spaces.omeaPool(PalioMetaData.types()));
					CompoundSetModel<OmeaObjectId> objectsAndFolders = new CompoundSetModel<OmeaObjectId>(false, foundObjects, folders);
					visibleElements.setModel(objectsAndFolders);
				}
				else
					visibleElements.setModel(foundObjects);
			}
		});

		// Enter anywhere in the focused window starts search. Both this binding and the button
		// find search by name, so renaming it breaks both.
		searchInput.registerKeyboardAction(new GenericActionListener(this, "search"), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		searchButton = new JButton(Language.getText("objects.find-frame.search"));
		searchButton.addActionListener(new GenericActionListener(this, "search"));


		pathSelection = env.types.createComboBox();
		// Links the choice button to the combo box: a choice made through the button becomes the
		// combo's selected type, and the button reads the current type back from the combo.
		class Handler implements SelectionDelegate, Getter
		{
			public void objectSelected(Object object)
			{
				pathSelection.setSelectedItem(object);
			}

			public Object get()
			{
				return pathSelection.getSelectedItem();
			}
		}
		Handler handler = new Handler();
		pathSelector = Shared.createChoiceButton(env, "types", handler, handler);


		objectType = env.objectTypes.createChoiceField();

		setConfiguration("application.objects.finder");  
	}

	private static String formatObjectsFound(int number)
	{
		return Language.getText("objects.find-frame.objects-found", Integer.toString(number));
	}

	private void select(Object obj)
	{
		if (externalSelector != null)
			externalSelector.setSelectedItem(obj);
	}

	public void setSelector(Selector selector)
	{
		externalSelector = selector;
	}

	private static boolean checkContent(String content, String filterString, boolean caseSensitive)
	{
		// Case-insensitive matching upper-cases both strings, so content "MyPage" matches filter
		// "page".
		if (caseSensitive)
			return content.indexOf(filterString) != -1;
		else
			return content.toUpperCase().indexOf(filterString.toUpperCase()) != -1;
	}

	/**
	 * Puts a backslash before each backslash, percent sign and underscore; for example, a_b%c
	 * becomes a\_b\%c. search uses this when SQL wildcards are off.
	 */
	private static String escapeWildcards(String text)
	{
		StringBuffer buf = new StringBuffer(text.length() + 10);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\')
				buf.append("\\\\");
			else if (c == '%')
				buf.append("\\%");
			else if (c == '_')
				buf.append("\\_");
			else
				buf.append(c);
		}
		return buf.toString();
	}

	public void search()
	{
		String filterString = searchInput.getText();
		boolean caseSensitive = this.caseSensitive.isSelected();
		boolean useWildcards = sqlSearch.isSelected();
		// An empty pattern only shows a hint and moves focus back to the input; the previous
		// results stay as they are.
		if (filterString.length() == 0)
		{
			Messages.showInfoMessage(this, Language.getText("objects.find-frame.input-anything"));
			searchInput.requestFocus();
			return;
		}

		// The set is marked as loading and emptied before any query, so a failure below leaves it
		// empty and marked as failed.
		foundObjects.transferStarted();
		foundObjects.setEmptyContent();

		Query pathQuery = null;
		if (pathSearch.isSelected())
		{
			OmeaObjectId root = (OmeaObjectId)pathSelection.getSelectedItem();
			// If path search is checked but no type is chosen, no path limit is applied.
			if (root != null)
			{
				try
				{
					LinkedList<OmeaObjectId> typesToCheck = new LinkedList<OmeaObjectId>();
					LinkedList<OmeaObjectId> typesToQuery = new LinkedList<OmeaObjectId>();

					typesToCheck.add(root);
					typesToQuery.add(root);
					// walk the type tree level by level, collecting all descendants of the root type
					while (! typesToCheck.isEmpty())
					{
						QueryResult result = env.context().select(Queries.refAccessOneOf(PalioMetaData.types(),
								"parent", typesToCheck));
						if (! result.hasNext())
							break;

						// Each pass replaces the current level with the children it found and adds
						// them to typesToQuery. For root R with children A and B, and C under A:
						// [R] yields A and B, [A, B] yields C, and [C] yields nothing. Objects of
						// types R, A, B and C are then searched.
						OmeaObjectId x = result.next().getId();
						typesToCheck.clear();
						typesToCheck.add(x);
						typesToQuery.add(x);
						while (result.hasNext())
						{
							x = result.next().getId();
							typesToCheck.add(x);
							typesToQuery.add(x);
						}
					}

					pathQuery = Queries.refAccessOneOf(PalioMetaData.objects(), "type", typesToQuery);
				}
				catch (OmeaException e)
				{
					foundObjects.transferFailed();
					foundObjects.transferError(e);
					return;
				}
			}
		}

		Query objectType = null;
		// The object-type filter applies only when its box is checked and a type is chosen.
		if (objectTypeSearch.isSelected() && this.objectType.getValue() != null)
		{
			objectType = Queries.refAccess(PalioMetaData.objects(), "object-type", (OmeaObjectId)this.objectType.getValue());
		}

		// Modified objects must also pass the path and type filters applied to server results.
		Query filterQuery = objectType != null
			? (pathQuery != null ? Queries.and(pathQuery, objectType) : objectType)
			: pathQuery;
		Collection modifiedItems = modificationInfo.getModifiedItems();
		// Stays null when there is no filter or no modified item, and then every modified item is
		// tested. Otherwise it holds the ids that the filter query returns, read synchronously.
		HashSet<OmeaObjectId> allowedModified = null;
		if (filterQuery != null && !modifiedItems.isEmpty())
		{
			try
			{
				allowedModified = new HashSet<OmeaObjectId>();
				QueryResult result = env.context().select(filterQuery);
				while (result.hasNext())
					allowedModified.add(result.next().getId());
			}
			catch (OmeaException e)
			{
				foundObjects.transferFailed();
				foundObjects.transferError(e);
				return;
			}
		}
		for (Object modifiedItem : modifiedItems)
		{
			OmeaObjectId modifiedObjectKey = (OmeaObjectId) modifiedItem;
			if (allowedModified != null && !allowedModified.contains(modifiedObjectKey))
				continue;
			String content = (String) modificationInfo.getItemContent(modifiedObjectKey);
			// Modified items are matched with a plain substring test on their local content, so %
			// and _ are not wildcards here even when sqlSearch is on.
			if (checkContent(content, filterString, caseSensitive))
				foundObjects.addObject(modifiedObjectKey);
		}
			
		// The pattern is wrapped in % to match anywhere in the content attribute of each object's
		// tag. With wildcards off, a_b becomes %a\_b%.
		Query likeQuery = Queries.isLike(OmeaFunctions.attribute("content", OmeaFunctions.reference(env.objects.pool(), "tag")),
				'%' + (useWildcards ? filterString : escapeWildcards(filterString)) + '%', caseSensitive);
		// The path and object-type filters are ANDed with the pattern match. The query runs later
		// and reports through the monitor below.
		env.context().selectLater(
			objectType != null
			? Queries.and(pathQuery != null ? Queries.and(pathQuery, likeQuery) : likeQuery, objectType) 
			: (pathQuery != null ? Queries.and(pathQuery, likeQuery) : likeQuery),

			new EventDispatcherQueryMonitor(
				new QueryMonitor()
				{
					public void performObject(OmeaObject object)
					{
						// Modified objects were already matched against their edited content
						// above, so their query results are skipped to keep the local match.
						if (!modifiedItems.contains(object.getId()))
							foundObjects.addObject(object.getId());
					}


					public void queryError(OmeaException error)
					{
						foundObjects.transferFailed();
						foundObjects.transferError(error);
					}


					// Marks the transfer started in search as finished.
					public void queryCompleted()
					{
						foundObjects.transferCompleted();
					}
				}
			)
		);
	}

	protected void clear()
	{
		foundObjects.setEmptyContent();
	}

	private Component createStatusPane()
	{
		statusBar.setText(formatObjectsFound(0));
		// Each change to the found set rewrites the label with the current object count.
		foundObjects.addObjectSetListener(new ObjectSetListener<OmeaObjectId>()
			{
				public void contentChanged()
				{
					update();
				}


				public void objectInserted(OmeaObjectId object)
				{
					update();
				}


				public void objectRemoved(OmeaObjectId object)
				{
					update();
				}


				public void update()
				{
					statusBar.setText(formatObjectsFound(foundObjects.getObjectCount()));
				}
			}
		);
		return statusBar;
	}

	@Override
	public DefaultFormBuilder defineLayout()
	{
		// Five columns: label, gap, growing input, gap, button. Elements appended with span 5 use
		// the full width.
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, 100dlu:grow, 8dlu, p", ""));
		formBuilder.append(Language.getText("objects.find-frame.search-pattern"));
		formBuilder.append(searchInput);
		formBuilder.append(searchButton);

		formBuilder.nextLine();
		formBuilder.append(pathSearch);
		formBuilder.append(pathSelection);
		formBuilder.append(pathSelector);

		formBuilder.nextLine();
		formBuilder.append(objectTypeSearch);
		formBuilder.append(objectType.getPane());

		formBuilder.nextLine();
		formBuilder.append(caseSensitive, 5);

		formBuilder.nextLine();
		formBuilder.append(sqlSearch, 5);

		formBuilder.nextLine();
		formBuilder.append(Swing.toolBar(false, new Object[] {treeView}), 5);

		formBuilder.nextLine();
		// Only the tree row grows vertically and takes any extra height.
		formBuilder.appendRow("fill:default:grow");
		formBuilder.append(selector.getPane(), 5);

		formBuilder.nextLine();
		formBuilder.append(createStatusPane(), 5);

		return formBuilder;
	}

	private final StaticOmeaSetModel foundObjects;
	private final RedirectedSetModel<OmeaObjectId> visibleElements;
	private final TreeSelector selector;
	private final ModificationInfo modificationInfo;
	private final PalioEnvironment env;
	private final JToggleButton treeView;

	private final Control objectType;
	private final JButton searchButton;
	private final JCheckBox pathSearch = new JCheckBox(Language.getText("objects.find-frame.search-in-path"));
	private final JComboBox pathSelection;
	private final Component pathSelector;
	private final JTextField searchInput = new JTextField();
	private final JCheckBox caseSensitive = new JCheckBox(Language.getText("objects.find-frame.case-sensitive"), false);
	private final JCheckBox sqlSearch =  new JCheckBox(Language.getText("objects.find-frame.sql-wildcards"));
	private final JCheckBox objectTypeSearch =  new JCheckBox(Language.getText("objects.find-frame.search-in-object-types"));

	private final JLabel statusBar = hintLabel("", true);
	/**
	 * Null until setSelector is called; until then, double-clicks select nothing.
	 */
	private Selector externalSelector;
}
