/*
 * Defines the designer-history object type and builds its browser. A filter pane on date, user,
 * patch and object drives a query-backed set of history entries, shown in a sortable table with
 * date, operation type, object, patch and user columns. Each entry records the affected object
 * only as a pool name and an id string, which the local RedirectedObject function turns back into
 * an object id for the object columns. createSelector stores the filter pane and the object filter
 * in fields, and showObjectHistory works on them only after that.
 */
package solvitix.modules.history;

import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.MenuFactory;
import solvitix.types.palio.DesignerUsers;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.Language;

import palio.application.filters.Filter;
import palio.application.filters.FilterPane;
import palio.application.filters.ReferenceFilter;
import palio.application.filters.TimestampFilter;
import palio.application.gui.CommonTable;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.Attribute;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.functions.OmeaPoolFunctionGenerator;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;

public class DesignerHistory extends PalioType {
	public DesignerHistory(PalioEnvironment env){
		super(env, "designer-history");
	}
	
	/**
	 * Returns null, so this type supplies no presentation of its own.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
		return null;
	}
	
	/**
	 * Builds a multi-select list of all designer users with auto-selection off, and wraps it in a
	 * reference filter on the history pool's user attribute.
	 */
	private Filter createUserFilter() {
		DesignerUsers users = environment().designerUsers;
		ListSelector<OmeaObjectId> usersSelector =
			SwingFactory.createListSelector(
				users.getList(),
				users.cachedPresentationForList(),
				(ObjectSetModel) environment().designerUsers.all(),
				true);
		usersSelector.setAutoSelectionEnabled(false);
		usersSelector.setMultipleSelectionEnabled(true);
		return new ReferenceFilter(pool(), "user", Language.getText("designer-history.user"), Language.getText("designer-history.only-users"), usersSelector);
	}
	
	/**
	 * Each call creates a fresh filter pane and overwrites allFilters and objectSelectionFilter,
	 * so showObjectHistory acts on the most recently built selector.
	 */
	public Selector createSelector() {
		final Attribute objectPoolAttribute = OmeaFunctions.attribute(pool(), "objectPool");
		
		objectSelectionFilter = new ObjectHistoryFilter(environment(), Language.getText("designer-history.object"));
		allFilters = new FilterPane(
			new Filter[] {
				new TimestampFilter(pool(), "operationDate", null, Language.getText("designer-history.operationDate")),
				createUserFilter(),
				new ReferenceFilter(pool(), "patch", Language.getText("designer-history.patch"), Language.getText("designer-history.only-patches"), environment().patches.createSelector(false)),
				objectSelectionFilter
			});
		
		allFilters.getLeftPane().setBorder(new TitledBorder(CommonsLanguage.getText("filters")));
		
		// Entries whose object pool is object tags or media contents are excluded under every
		// filter choice. This part is and-ed with whatever query the filter pane produces.
		final Query staticPartOfQuery = Queries.and(
			Queries.not(Queries.isEqual(objectPoolAttribute, OmeaFunctions.fixed("object tags"))),
			Queries.not(Queries.isEqual(objectPoolAttribute, OmeaFunctions.fixed("media contents"))));

		// Starts from Queries.none; the listener below replaces the filter whenever the filter
		// pane reports a change.
		final QuerySetModel items = new SimpleSetModel2(context(), Queries.none(pool()), environment(), 500, false);
		allFilters.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Query query = allFilters.getQuery();
				// A null pane query means no user-chosen filter, leaving only the static
				// exclusions.
				items.setFilter(query != null ? Queries.and(staticPartOfQuery, query) : staticPartOfQuery);
				}
			});
			
		OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);
		OmeaPoolFunctionGenerator generator = new OmeaPoolFunctionGenerator(pool(), context());
		
		final OmeaFunctionModel objectIdAttribute = OmeaFunctions.attribute(pool(), "objectID");
		content.addAttribute(Language.getText("designer-history.operationDate"), "operationDate", Date.class);
		
		// Operation type values are shown through localization: a stored value X is looked up
		// under the key designer-history.operationType-X.
		final ObjectFunctionModel<OmeaObjectId,String> operationTypeModel = attribute("operationType", String.class);
		content.add(Language.getText("designer-history.operationType"), new StaticFunction<OmeaObjectId,String>(Spaces.<OmeaObjectId>omeaPool(pool())) {
			public String getResult(OmeaObjectId anObject) throws ResultUnavailableException {
				return Language.getText("designer-history.operationType-" + operationTypeModel.getResult(anObject));
				}
			}, String.class);
		
		// Resolves a history entry to the id of the object it refers to
		class RedirectedObject implements OmeaIdFunction {
			public Class getResultClass() {
				return OmeaObjectId.class;
				}
			
			/**
			 * Calls the key class's one-String constructor reflectively on the stored id text,
			 * then asks the pool for the matching id. Any reflection or lookup failure surfaces as
			 * a Throwable.
			 */
			private OmeaObjectId idForPool(SimplePool pool, String idString) throws Throwable {
				return pool.getObjectId(pool.getKeyClass().getConstructor(new Class[] {String.class}).newInstance(new Object[] {idString}));
				}
			/**
			 * For a SimplePool the id text converts directly. Otherwise the pool is cast to
			 * PairPool, and its id text holds left and right keys joined by a colon: "12:34"
			 * resolves 12 in the left pool and 34 in the right. Failures are shown to the user and
			 * give null.
			 */
			public Object getCachedResult(OmeaContext context, OmeaObjectId anObject, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
				String poolName = (String)objectPoolAttribute.getCachedResult(context, anObject, tracer);
				String idString = (String)objectIdAttribute.getCachedResult(context, anObject, tracer);
				
				OmeaPool pool = PalioMetaData.getInstance().getPool(poolName);

				if (pool instanceof SimplePool)
					try {
						return idForPool((SimplePool)pool, idString);
					} catch (Throwable e) {
						Messages.showErrorMessage(e);
						return null;
					}
				String[] splitId = idString.split(":");
				
				try {
					return ((PairPool)pool).getObjectId(
						idForPool((SimplePool)((PairPool)pool).getLeftPool(), splitId[0]),
						idForPool((SimplePool)((PairPool)pool).getRightPool(), splitId[1]));
					} catch (Throwable t) {
						Messages.showErrorMessage(t);
						return null;
						}
				}
			
			/**
			 * Only the tracer-based cached lookup is supported. These variants and updates throw
			 * UnsupportedOperationException, and canBeUpdated reports false.
			 */
			public Object getResult(OmeaContext context, OmeaObjectId anObject, AccessionTracer tracer) throws OmeaException {
				throw new UnsupportedOperationException();
				}
			
			public boolean canBeUpdated() {
				return false;
				}
			
			public Object getCachedResult(OmeaContext context, OmeaObjectId anObject) throws OmeaObjectUnavailableException {
				throw new UnsupportedOperationException();
				}
			
			public Object getResult(OmeaContext context, OmeaObjectId anObject) throws OmeaException {
				throw new UnsupportedOperationException();
				}
			
			public void updateResult(OmeaContext context, OmeaObjectId anObject, Object value) throws OmeaException {
				throw new UnsupportedOperationException();
				}
			
			public String toString() {
				throw new UnsupportedOperationException();
				}
			
			public OmeaPool getPool() {
				return PalioMetaData.designerHistory();
				}
			
			public OmeaPool getResultPool() {
				throw new UnsupportedOperationException();
				}
			}

		// Converted once and shared by two columns: the plain object column, and a view column
		// drawn with the environment's global table renderer.
		final ObjectFunctionModel<OmeaObjectId,OmeaObjectId> objectFunctionModel = generator.convert(new RedirectedObject(), OmeaObjectId.class);

		content.add(Language.getText("designer-history.object"), objectFunctionModel, OmeaObjectId.class);
		content.add(Language.getText("designer-history.view"), objectFunctionModel, environment().cachedGlobalTableRenderer(), OmeaObjectId.class);
		
		content.addReference(Language.getText("designer-history.patch"), "patch", environment().cachedGlobalTableRenderer());
		content.addReference(Language.getText("designer-history.user"), "user", environment().cachedGlobalTableRenderer());
				
		// Rows are ordered by each history entry's Long key, descending.
		SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>((ObjectSetModel) items, key(Long.class), Comparators.default_descending);
		
		CommonTable table = new CommonTable(SwingModels.createSortableTable(list, (ObjectColumnModel) content));
		// Combines the transfer behaviour of the column model and the list model. Transfer errors
		// are reported through OmeaLogger on the selector's pane.
		ObjectTransferModel transfer = OmeaModels.compoundTransferModels(new ObjectTransferModel[] {content, list});
		ObjectTransferBorder border = new ObjectTransferBorder(new JScrollPane(table), transfer);
		
		TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(table, border, list, (ObjectSetModel) items);
		OmeaLogger.showTransferErrors(selector.getPane_2(), transfer);
		// Adds a small top menu with a refresh action for the item set. The filter pane and the
		// selector pane are then joined by Swing.splitVertical into the returned selector's pane.
		Selector<OmeaObjectId> finalSelector = MenuFactory.appendSmallTopMenu(selector, Language.getText("designer-history.title"), null, new Object[] {
			ActionBuilder.defaultRefreshAction((ObjectSetModel) items)
			});
		return ComponentFactory.replaceSelectorPane(finalSelector, Swing.splitVertical(allFilters.getPane(), finalSelector.getPane_2()));
	}
	
	private FilterPane allFilters = null;
	private ObjectHistoryFilter objectSelectionFilter = null;
	
	/**
	 * Does nothing until createSelector has run. After that it clears the filters, points the
	 * object filter at the given id, makes it the active filter and flushes the pane.
	 */
	public void showObjectHistory(OmeaObjectId anObject) {
		if (allFilters != null)
			allFilters.clear();
		if (objectSelectionFilter != null)
			objectSelectionFilter.setObject(anObject);
		if (allFilters != null)	{
			allFilters.setActiveFilter(objectSelectionFilter);
			allFilters.flush();
			}
		}
	}
