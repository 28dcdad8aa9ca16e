/*
 * Filters designer history entries with two mutually exclusive checkboxes: one limits entries to
 * the single object in a combo, the other to one pool type chosen from a fixed list. getQuery
 * builds the condition from whichever box is ticked. stateChanged keeps the boxes exclusive and
 * fires a change event after each checkbox or combo change. setObject and clear let the owner set
 * the filter from code.
 */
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
 * Filtr ukazujący albo historię pojedynczego obiektu, albo historię obiektów z nawybranych typów pul
 */
public class ObjectHistoryFilter extends AbstractFilter implements ChangeListener, ActionListener
{

public OmeaPool getPool() { return PalioMetaData.designerHistory(); }

private final String title;
private final JCheckBox useOnlySelected; // CHOOSE[  jeden obiekt: comboBox <all_objects> ]
private final JCheckBox useOnlyTypes; // CHOOSE[  -types : <all>[]             ]
/**
 * Starts empty and disabled; only setObject fills it, replacing its model with a one-entry model
 * each time.
 */
private final JComboBox selectedObject;
private final JComboBox selectedType;
private final JComponent pane;


public ObjectHistoryFilter(PalioEnvironment environment, String title)
 { this.title = title;
   
   useOnlySelected = new JCheckBox(Language.getText("designer-history.only-object")+':');
   selectedObject = new JComboBox();
   selectedObject.setRenderer(environment.cachedGlobalListRenderer());
   selectedObject.setEnabled(false);
   
   useOnlyTypes = new JCheckBox(Language.getText("designer-history.only-type")+':');
   // Items are the Object[] rows from getFilterablePools; the renderer shows each row's title and
   // icon.
   selectedType = new JComboBox(getFilterablePools());
   selectedType.setRenderer(SwingModels.createListRenderer(getFilterablePoolsContent()));

   pane = Swing.borderVertical(8,
    Swing.boxVertical(new Component[] { Swing.borderHorizontal(8, useOnlySelected, selectedObject, null),
                                        Swing.borderHorizontal(8, useOnlyTypes,    selectedType,   null) }),
     null, null);
   
   // All four controls reach stateChanged: the checkboxes directly, the combos through
   // actionPerformed.
   useOnlySelected.addChangeListener(this);
   useOnlyTypes.addChangeListener(this);
   selectedObject.addActionListener(this);
   selectedType.addActionListener(this);
 }

/**
 * Row layout: [0] pool id, compared with the entry's objectPool in getQuery; [1] icon resource
 * path; [2] localized title.
 */
private static Object[][] getFilterablePools()
 { return new Object[][]
          { { "types", "small/folder.png", Language.getText("types.title") },
            { "objects", "cool/objects.png", Language.getText("objects.module-title") },
            { "pages", "cool/page.png", Language.getText("pages.module-title") },
            { "privs", "cool/key.png", Language.getText("privs.module-title") },
            { "roles", "cool/roles.png", Language.getText("roles.module-title") },
            { "features", "cool/features.png", Language.getText("features.module-title") },
            { "media", "cool/picture.gif", Language.getText("media.title") },
            { "tasks", "cool/tasks.png", Language.getText("tasks.title") },
            { "globals", "cool/parameters.png", Language.getText("globals.title") }
          };
 }
 
private static ObjectPresentation<Object[]> getFilterablePoolsContent()
 { return new AbstractPresentation<Object[]>()
    { public String getTitle(Object[] object) throws ResultUnavailableException
       { return (String)object[2]; }
      public Icon getIcon(Object[] object) throws ResultUnavailableException
       { return ResourceManager.getIcon((String)object[1]); }
    };
 }
 
 /**
  * If the type box was ticked, ticking the single-object box makes both ticked, and stateChanged,
  * seeing wasTypes, unticks the type box; the last line makes sure it ends unticked either way.
  */
 public void setObject(OmeaObjectId object)
  { useOnlySelected.setSelected(true);
    selectedObject.setModel(DataModels.createComboBoxModel(new Object[]{object}));
    selectedObject.setSelectedItem(object);
    useOnlyTypes.setSelected(false);
  }

public String getTitle()
 { return this.title; }

public Component getPane()
 { return this.pane; }

/**
 * The single-object box takes precedence over the type box; with neither ticked, or with the
 * ticked box's combo empty, every history entry passes.
 */
public Query getQuery()
 { if(useOnlySelected.isSelected())
    { OmeaObjectId selected = (OmeaObjectId)selectedObject.getSelectedItem();
      if(selected == null)
       return Queries.all(getPool());

      // Matches entries whose objectPool equals the object's pool id and whose objectID equals
      // JavaUtils.format of the object.
      return Queries.and
       (       Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"), OmeaFunctions.fixed(selected.getPool().getId()))
         ,     Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectID"), OmeaFunctions.fixed(JavaUtils.format(selected)))
       );
   }
 else if(useOnlyTypes.isSelected())
   { Object[] selected = (Object[])selectedType.getSelectedItem();
     if(selected == null)
      return Queries.all(getPool());
      // For example, choosing the pages row gives objectPool == "pages".
      return Queries.isEqual(OmeaFunctions.attribute(getPool(), "objectPool"), OmeaFunctions.fixed(selected[0]));
   }
  else return Queries.all(getPool());
 }

/**
 * Records which box was ticked on its own; when both become ticked, the box ticked earlier is
 * cleared, so the newly ticked one wins.
 */
private boolean wasSelected = false;
private boolean wasTypes = false;
/**
 * For example, with only the type box on (wasTypes true), ticking the single-object box makes both
 * ticked, so the type box is cleared; that nested event takes the else branch and sets wasSelected
 * true and wasTypes false.
 */
public void stateChanged(ChangeEvent e)
 { if(useOnlySelected.isSelected() && useOnlyTypes.isSelected())
    { if(wasSelected)
       { useOnlySelected.setSelected(false);
         wasSelected = false;
       }
     else if(wasTypes)
       { useOnlyTypes.setSelected(false);
         wasTypes = false;
       }
   }
  else
   { wasSelected = useOnlySelected.isSelected();
     wasTypes = useOnlyTypes.isSelected();
   }

  // Fires on every call, including nested ones caused by unticking a box above, so listeners may
  // see several events for one user action.
  fireChangeEvent(e);
 }

public void actionPerformed(ActionEvent e)
 { stateChanged(new ChangeEvent(e.getSource())); }

/**
 * With both boxes off, getQuery returns every entry of the pool.
 */
public void clear()
 { useOnlySelected.setSelected(false); 
   useOnlyTypes.setSelected(false);
 }
 
 
}
