/*
 * Builds the view for browsing designer history entries: a filter pane over the history pool and a
 * sortable table of entries. createSelector joins the filters' query with a fixed condition that
 * drops entries whose objectPool is "object tags" or "media contents". It pushes the result into a
 * query-backed set model whenever the filters change. Columns show the date, a localized operation
 * type, the recorded object resolved from its pool id and string id, the patch and the user. The
 * filter pane and object filter that createSelector stores in fields are what showObjectHistory
 * later drives.
 */
package solvitix.modules.history;

import java.text.SimpleDateFormat;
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
import torn.omea.gui.functions.Functions;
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

public class DesignerHistory extends PalioType
{

public DesignerHistory(PalioEnvironment env)
 { super(env, "designer-history"); }

//*****************************
//
// PRESENTATION

public AbstractPresentation<OmeaObjectId> createPresentation(boolean detailed)
 { return null; }

//*****************************
//
// SELECTOR

private Filter createUserFilter()
 { DesignerUsers usr = environment().designerUsers;
 // Lists every designer user, with auto selection off and multiple selection on; the
 // ReferenceFilter links that choice to the entry's "user" attribute.
 ListSelector<OmeaObjectId> usel = SwingFactory.createListSelector(usr.getList(), usr.cachedPresentationForList(), environment().designerUsers.all(), true);
   usel.setAutoSelectionEnabled(false);
   usel.setMultipleSelectionEnabled(true);
   return new ReferenceFilter(pool(), "user", Language.getText("designer-history.user"), Language.getText("designer-history.only-users"), usel);
 }

public Selector createSelector()
 { 

   // Holds the id of the pool that the recorded object lives in; the exclusion query below and
   // RedirectedObject both use it.
   Attribute pool_attribute = OmeaFunctions.attribute(pool(), "objectPool");
   
   // Kept in a field so showObjectHistory can point it at one object later; a later createSelector
   // call replaces it.
   objectSelectionFilter = new ObjectHistoryFilter(environment(), Language.getText("designer-history.object"));
   
   // Filters in display order: operation date, users, patches, then the object/type filter; the
   // listener below reads the pane's combined query.
   allFilters = new FilterPane
     (
       new Filter[] 
        { new TimestampFilter(pool(), "operationDate", null, Language.getText("designer-history.operationDate")), 
          createUserFilter(),
          new ReferenceFilter(pool(), "patch", Language.getText("designer-history.patch"), Language.getText("designer-history.only-patches"), environment().patches.createSelector(false)),
          objectSelectionFilter
        }
     );
   allFilters.getLeftPane().setBorder(new TitledBorder(CommonsLanguage.getText("filters")));

   // Q_cos=(objectPool<>TAG and objectPool<>MEDIA_CONTENT)
   Query q_cos = Queries.and(
                 Queries.not(Queries.isEqual(pool_attribute, OmeaFunctions.fixed("object tags"))) ,
                 Queries.not(Queries.isEqual(pool_attribute, OmeaFunctions.fixed("media contents"))) );

   
   // Starts from Queries.none on the pool; only the listener below changes its filter, once per
   // change event from the pane.
   final QuerySetModel items = new SimpleSetModel2(context(), Queries.none(pool()), environment(), 5000, false);
   
   // When the pane returns null, q_cos alone becomes the filter, so every entry outside the two
   // excluded pools is listed.
   allFilters.addChangeListener(new ChangeListener()
    { public void stateChanged(ChangeEvent e)
       { Query filter_query = allFilters.getQuery();
         // Q=Q_cos && filters
         Query full_query = filter_query != null ? Queries.and(q_cos, filter_query) : q_cos;
         items.setFilter(full_query);
       }
    }
   );

////////////////////////////

   OmeaTypeColumnModel cm = new OmeaTypeColumnModel(this);
   OmeaPoolFunctionGenerator functions = new OmeaPoolFunctionGenerator(pool(), context());
   // String id of the recorded object inside its pool; for pair pools RedirectedObject expects two
   // ids joined by ':'.
   OmeaFunctionModel obj_id = OmeaFunctions.attribute(pool(), "objectID");
   

     // Data operacji
     cm.add
      ( Language.getText("designer-history.operationDate")
      , Functions.format
          ( attribute("operationDate", Date.class)
          , new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
          )
      , String.class
      );

   ObjectFunctionModel<OmeaObjectId, String> operationType_function = attribute("operationType", String.class);
   // Shows a localized label instead of the raw code: a code c is looked up under the key
   // "designer-history.operationType-" followed by c.
   cm.add(Language.getText("designer-history.operationType"), new StaticFunction<OmeaObjectId, String>(Spaces.omeaPool(pool()))
    { public String getResult(OmeaObjectId object) throws ResultUnavailableException
       { return Language.getText("designer-history.operationType-"+operationType_function.getResult(object)); }
    }
   , String.class
   );
   

  // Maps a history entry to the id of the object it records; the work is done in the
  // three-argument getCachedResult, which reads the entry's objectPool and objectID.
  class RedirectedObject implements OmeaIdFunction
   { public void updateResult(OmeaContext context, OmeaObjectId object, Object new_value)
       { throw new UnsupportedOperationException(); }
     public Object getResult(OmeaContext context, OmeaObjectId object)
       { throw new UnsupportedOperationException(); }
     public Object getCachedResult(OmeaContext context, OmeaObjectId object)
       throws OmeaObjectUnavailableException
       { throw new UnsupportedOperationException(); }
     
     public Class getResultClass()
       { return OmeaObjectId.class;
       }

     /**
      * Klasa obsluguje konwersję String -> SomeKey, czyli nie moze obsluzyc ObjectPairKey, od razu wiec rozklada go na id. elementy
      */
     private OmeaObjectId idForPool(SimplePool pool, String id) throws Throwable
       { return pool.getObjectId(pool.getKeyClass().getConstructor(String.class).newInstance(id)); }

     /**
      * A SimplePool gets one key built from the whole string id. Any other pool is cast to
      * PairPool and the id is split on ':', so "a:b" gives a left key from "a" and a right key
      * from "b", joined into one pair id. Any Throwable on either path, such as a key class
      * without a String constructor or an id with no ':', is shown through
      * Messages.showErrorMessage and the cell gets null.
      */
     public Object getCachedResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
       { 
         String pool_id = (String)pool_attribute.getCachedResult(context, object, tracer);
         String str_id =  (String)obj_id.getCachedResult(context, object, tracer);
         
         OmeaPool omea_pool = PalioMetaData.getInstance().getPool(pool_id);
         if(omea_pool instanceof SimplePool)
          { // zwykly obiekt
            try { return idForPool((SimplePool)omea_pool, str_id); }
            catch (Throwable ex) { Messages.showErrorMessage(ex); return null; }
          }
         // jesli nie zwykly, to robimy pary:
         String[] str_ids = str_id.split(":");
         try { return ((PairPool)omea_pool).getObjectId(
               idForPool((SimplePool)((PairPool) omea_pool).getLeftPool(), str_ids[0]),
               idForPool((SimplePool)((PairPool) omea_pool).getRightPool(), str_ids[1])
              );
             }
         catch (Throwable ex) { Messages.showErrorMessage(ex); return null; }
       }
     public Object getResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaException { throw new UnsupportedOperationException(); }
     public boolean canBeUpdated()
       { return false; }
     /**
      * The function is defined over history entries, the same pool the table lists.
      */
     public OmeaPool getPool()
       { return PalioMetaData.designerHistory(); }
     public OmeaPool getResultPool()
       { throw new UnsupportedOperationException(); }
     public String toString()
       { throw new UnsupportedOperationException(); }
   }

   // One converted function feeds two columns: a plain object-id column and a view column drawn
   // with the environment's global table renderer.
   ObjectFunctionModel<OmeaObjectId, OmeaObjectId> objectID_function = functions.convert(new RedirectedObject(), OmeaObjectId.class);
   cm.add(Language.getText("designer-history.object"), objectID_function, OmeaObjectId.class);
   cm.add(Language.getText("designer-history.view"), objectID_function, environment().cachedGlobalTableRenderer(), OmeaObjectId.class);
   
   // Patch and user are reference attributes of the entry, so reference columns are enough.
   cm.addReference(Language.getText("designer-history.patch"), "patch", environment().cachedGlobalTableRenderer());
   cm.addReference(Language.getText("designer-history.user"), "user", environment().cachedGlobalTableRenderer());

////////////////////////////
   
   final SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(items, key(Long.class), Comparators.default_descending);
   // Rows come from the list built just above, which orders entries by their Long key descending,
   // so the highest key comes first.
   final CommonTable table = new CommonTable(SwingModels.createSortableTable(list, cm));
   // One transfer model is built from the columns and the list; the border around the scroll pane
   // and the transfer-error display both use it.
   ObjectTransferModel<OmeaObjectId> model = OmeaModels.compoundTransferModels(cm, list);
   ObjectTransferBorder pane = new ObjectTransferBorder(new JScrollPane(table), model);
   TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(table, pane, list, items);
   OmeaLogger.showTransferErrors(selector.getPane(), model);

   // Wraps the table selector in a small titled top menu whose only action refreshes items.
   Selector selectorWithMenu = MenuFactory.appendSmallTopMenu
    ( selector,
      Language.getText("designer-history.title"),
      null,
      new Object[] { ActionBuilder.defaultRefreshAction(items) }
    );

   // The returned selector's pane becomes a vertical split of the filter pane and the menu-wrapped
   // table pane.
   return ComponentFactory.replaceSelectorPane(selectorWithMenu, Swing.splitVertical(allFilters.getPane(), selectorWithMenu.getPane()));
 }

/**
 * Both fields stay null until createSelector runs.
 */
private FilterPane allFilters = null;
private ObjectHistoryFilter objectSelectionFilter = null;
/**
 * Clears the pane, points the object filter at the object (ticking its single-object box and
 * unticking the type box), makes it the active filter and flushes; before createSelector the null
 * checks make this a no-op.
 */
public void showObjectHistory(OmeaObjectId object)
 { if(allFilters != null)
     allFilters.clear();
   
   if(objectSelectionFilter != null)
     objectSelectionFilter.setObject(object);
   
   if(allFilters != null)
    { allFilters.setActiveFilter(objectSelectionFilter);
      allFilters.flush();
    }
 }


// SELECTOR
//*****************************

}
