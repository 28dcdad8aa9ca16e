/*
 * Adds back and forward navigation buttons, plus a separator, to a toolbar and keeps them in step
 * with the boolean preference "object-editor-history-enabled". install registers a preference
 * listener through Disposal and puts the resulting disposal into the given Disposables. The first
 * enabled notification builds the History, its two buttons and the separator. Later notifications
 * only add or remove those same components, so a History built once is kept for as long as the
 * listener lives.
 */
package solvitix.modules.object;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.History;
import solvitix.project.Session;
import solvitix.util.Disposal;

import palio.application.gui.SharedBorders;
import palio.application.util.GUICreator;

import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorHistoryFeature
{
   public static void install( final Session project,
                               final JToolBar toolbar,
                               final Selector      selector,
                               final BrowseRequestHandler browseRequestHandler,
                               final Preferences   preferencesNode,
                               Disposables         disposables)
   {
      disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(
            preferencesNode,
            "object-editor-history-enabled",
            new PreferenceChangeListener()
            {
               // Null until the preference is first seen as enabled; kept after disabling so that
               // re-enabling reuses the same History and buttons instead of building new ones.
               JToolBar.Separator separator;
               History history;
               JButton backButton;
               JButton forwardButton;

               @Override
               public void preferenceChange(PreferenceChangeEvent e)
               {
                  // Reads the preference again rather than using the event, and treats an unset
                  // value as enabled.
                  boolean enabled = preferencesNode.getBoolean("object-editor-history-enabled", true);

                  if ( enabled )
                  {
                     if ( history == null )
                     {
                        history = History.createHistory(project, selector, browseRequestHandler);
                        // The item limit is read only here, when the History is created (default
                        // 20), so later changes to "object-editor-history-max-items" do not reach
                        // an existing History through this listener.
                        history.setMaxItems( preferencesNode.getInt("object-editor-history-max-items", 20) );
                        // Back and forward are taken by position, so this relies on createActions
                        // returning them in that order.
                        Action[] actions = history.createActions();
                        backButton = GUICreator.createToolBarButton(actions[0]);
                        forwardButton = GUICreator.createToolBarButton(actions[1]);
                        separator = new JToolBar.Separator();
                     }
                     // Components go to the end of the toolbar; adding one that is already there
                     // moves it rather than duplicating it, because Swing removes a component from
                     // its old parent first.
                     toolbar.add(separator);
                     toolbar.add(backButton);
                     toolbar.add(forwardButton);
                     // Borders are set after the buttons join the toolbar, so they are the last
                     // border assigned once the toolbar has handled the added components.
                     backButton.setBorder(SharedBorders.empty2Pixels);
                     forwardButton.setBorder(SharedBorders.empty2Pixels);
                     // Revalidate so the toolbar lays out again after its children changed, and
                     // repaint so the screen shows it.
                     toolbar.revalidate();
                     toolbar.repaint();
                  }
                  else
                  {
                     // If history was never built, nothing was ever added, so there is nothing to
                     // remove.
                     if ( history != null )
                     {
                        toolbar.remove(forwardButton);
                        toolbar.remove(backButton);
                        toolbar.remove(separator);
                        toolbar.revalidate();
                        toolbar.repaint();
                     }
                  }
               }
            },
            true));
   }
}
