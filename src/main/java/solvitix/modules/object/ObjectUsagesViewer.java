/*
 * Lists the pages and tasks that refer to the edited object: pages through their "body" reference,
 * tasks through their "object" reference. Two query set models start empty; startEditing sets
 * their filters for an item from the "objects" pool and empties them otherwise. The sets are
 * merged into one list, pages sorted by code before tasks sorted by name, and double-clicking an
 * entry navigates to it.
 */
package solvitix.modules.object;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.main.Navigation;
import solvitix.types.palio.PalioEnvironment;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.CompoundListModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;

public class ObjectUsagesViewer implements Editor 
{ private Component pane;

  private final QuerySetModel pages;
  private final QuerySetModel tasks;

  public ObjectSetModel<OmeaObjectId> getPages(){
	  return pages;
  }
  
  public ObjectSetModel<OmeaObjectId> getTasks(){
	  return tasks;
  }
  
  public ObjectUsagesViewer(final PalioEnvironment environment)
  { 
    // Both sets start empty and show nothing until startEditing gives them a filter.
    pages = environment.createEmptySet(PalioMetaData.pages());
    tasks = environment.createEmptySet(PalioMetaData.tasks());
    
    // Pages come first, ordered by "code" ascending, then tasks ordered by "name" ascending.
    final CompoundListModel<OmeaObjectId> list = new CompoundListModel<OmeaObjectId>(new ObjectListModel[] 
      { new SetBasedListModel(pages, environment.pages.attribute("code"), Comparators.default_ascending),
        new SetBasedListModel(tasks, environment.tasks.attribute("name"), Comparators.default_ascending)
      });       
        
    final JList jList = new JList(SwingModels.createList(list, null));
    
    ObjectTransferModel content = environment.cachedPresentationForList(new String[] {"pages", "tasks"});
    jList.setCellRenderer(environment.cachedGlobalListRenderer());
    // Combines the transfer model for the "pages" and "tasks" presentations with the list's own,
    // so the transfer border and the error reporting below cover both.
    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] { content, list }); 
    ListSelector refersSelector = new ListSelector(jList, new ObjectTransferBorder(new JScrollPane(jList), allTransfers), list, null);
    refersSelector.setPopupHandler(new SelectorPopupHandler()
    { public void performDoubleClick(Object object)
      { if (object instanceof OmeaObjectId) 
          Navigation.showItem(environment.getSession(), (OmeaObjectId)object);
      } 
    });
    pane = refersSelector.getPane();
    OmeaLogger.showTransferErrors(pane, allTransfers);
  }
 
  public void cancelEditing()
  {
  }

  public Component getPane()
    { return pane;
    }

  public void startEditing(Object item)
  {
	// A null item or one outside the "objects" pool empties both lists instead of filtering.
	if(!(item == null) && ((OmeaObjectId)item).getPool().getId().equals("objects")){
	  pages.setFilter(Queries.refAccess(PalioMetaData.getInstance().getPool("pages"), "body", (OmeaObjectId)item));  
	  tasks.setFilter(Queries.refAccess(PalioMetaData.getInstance().getPool("tasks"), "object", (OmeaObjectId)item));
	}
	else{
	  pages.setEmptyFilter();  
	  tasks.setEmptyFilter();
	}
  }
  
  public void stopEditing()
  { pages.setEmptyFilter();  
	tasks.setEmptyFilter();  
  }
}
