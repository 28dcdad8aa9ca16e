/*
 * Module that places a patch selector beside the designer-history selector in a horizontal split.
 * Both selectors are built once in the constructor and reused by each createContentPane call.
 * showElementHistory forwards to the history type so its table shows one object's entries.
 */
package solvitix.modules.history;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JSplitPane;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

public class HistoryManager extends Module
{

  private final Selector patchesSelector;
  private final Selector historySelector;

public HistoryManager(Session session)
 { super(session, "HISTORY_MANAGER", Language.getText("history.module-title"));

   
   patchesSelector = session.palio().patches.createSelector(true);
   patchesSelector.getPane().setPreferredSize(new Dimension(200, 400));
   
   
   historySelector=session.palio().history.createSelector();
   historySelector.getPane().setPreferredSize(new Dimension(400, 400));
   
 }

public Container createContentPane()
 { 
   // Patches go on the left, and the history pane is wrapped to scroll on the right.
   return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                         patchesSelector.getPane(),
                         Swing.scrollable(historySelector.getPane(), 100, 100));
 }

public Component createToolBar()
 { return null; }
 
public void requestFocusInWindow()
 { patchesSelector.getControl().requestFocusInWindow(); } 

/**
 * Only OmeaObjectId items are selected in the patch selector; any other item is ignored.
 */
public void showItem(Object item) 
 { if( item instanceof OmeaObjectId)
      patchesSelector.setSelectedItem(item);
    }
  
public void showElementHistory(OmeaObjectId object)
 { 
   session.palio().history.showObjectHistory(object);
 }
 
}
