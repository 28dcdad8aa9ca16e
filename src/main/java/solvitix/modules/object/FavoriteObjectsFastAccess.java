/*
 * Builds a small toolbar panel for a list of favorite objects: a pull-down button that opens the
 * list in a popup and browses to the clicked entry, plus buttons that add or remove the selector's
 * current item. All three buttons share the in-memory favorites model. The add and remove buttons
 * update their enabled state whenever the selection changes or the list changes. install shows or
 * hides one lazily built panel and separator on the toolbar as the preference
 * "favorite-objects-fast-access-enabled" changes.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class FavoriteObjectsFastAccess extends JPanel
{
   /**
    * Shared by every button of this panel; the add button checks membership before adding, so the
    * list holds no duplicates.
    */
   private final DefaultListModel favorites = new DefaultListModel();
   
   public FavoriteObjectsFastAccess( final Session session, 
                                     final Selector selector,
                                     final BrowseRequestHandler browseRequestHandler)
   {
      // All children share one constraint set whose gridx defaults to RELATIVE, so they line up
      // left to right in one row and fill its height.
      super( new GridBagLayout() );
      GridBagConstraints bag = new GridBagConstraints();
      bag.fill      = GridBagConstraints.VERTICAL;
      bag.gridheight = 1;
      bag.gridwidth = 1;

      add( createSelectionButton(session, browseRequestHandler), bag );
      add( Box.createHorizontalStrut(2), bag );
      add( createAddButton(selector), bag );
      add( Box.createHorizontalStrut(2), bag );
      add( createRemoveButton(selector), bag );
   }
   
   private Component createAddButton( final Selector selector )
   {
      JButton button = new JButton(ResourceManager.getIcon("small/favorite-add.png") );
      button.setToolTipText(Language.getText("objects.add-to-favorite"));
      button.setMargin( new Insets( 0, 4, 0, 4 ));
      button.setRequestFocusEnabled(false);
      button.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // With no selection nothing happens; an item already present is not added again.
            Object item = selector.getSelectedItem();
            if ( item != null )
               if ( !GUIUtils.contains(favorites, item))
                  favorites.addElement(item);
         }
      });
      
      // true makes this the add button: enabled only when the selected item is not yet a favorite.
      setupButtonEnabledState(button, selector, true);
      return button;
   }
   
   /**
    * Keeps a button's enabled state correct by listening to both the selector and the favorites
    * model, since either can change whether the current item is in the list.
    */
   private void setupButtonEnabledState(final JButton button, final Selector selector, final boolean enableForAddItem)
   {
      class ButtonUpdater
         implements SelectedObjectListener, ListDataListener
      {
         @Override
         public void selectedObjectChanged(Object previous, Object next)
         {
            update();
         }

         @Override
         public void intervalAdded(ListDataEvent e)
         {
            update();
         }

         @Override
         public void intervalRemoved(ListDataEvent e)
         {
            update();
         }

         @Override
         public void contentsChanged(ListDataEvent e)
         {
            update();
         }
         
         void update()
         {
            Object item = selector.getSelectedItem();
            // XOR picks the case: for the add button (true), an item not in the list gives false ^
            // true = true, so the button is enabled, and an item in the list gives true ^ true =
            // false. For the remove button (false) it is the reverse. A null selection disables
            // both.
            button.setEnabled( item != null && (GUIUtils.contains(favorites, item) ^ enableForAddItem) );
         }
      };
      
      ButtonUpdater buttonUpdater = new ButtonUpdater();
      // Run once before any event arrives so the button starts in the right state.
      buttonUpdater.update();
      selector.addObjectSelectionListener( buttonUpdater );
      favorites.addListDataListener( buttonUpdater );
   }
   
   private Component createRemoveButton( final Selector selector  )
   {
      final JButton button = new JButton( ResourceManager.getIcon("small/favorite-remove.png") );
      button.setToolTipText(Language.getText("objects.remove-from-favorites"));
      button.setRequestFocusEnabled(false);
      button.setMargin( new Insets( 0, 4, 0, 4 ));
      button.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            Object item = selector.getSelectedItem();
            if ( item != null )
               if ( GUIUtils.contains(favorites, item))
                  favorites.removeElement(item);
         }
      });
      
      // false makes this the remove button: enabled only when the selected item is already a
      // favorite.
      setupButtonEnabledState(button, selector, false);
      return button;
   }
   
   private Component createSelectionButton( final Session session,
                                            final BrowseRequestHandler browseRequestHandler )
   {
      final JButton button = new JButton( Language.getText("objects.favorites"), ResourceManager.getIcon("widgets/pull-down.gif"));      
      Utils.enableWhenNotEmpty(favorites, button);

      // The popup list is built over the same favorites model that the add and remove buttons
      // change.
      final JList list = new AvailableObjectList(session, favorites);
      list.setCellRenderer( session.palio().cachedGlobalListRenderer() );
      
      button.addActionListener(
            new ActionListener()
            {
               // Created on the first click and reused afterwards.
               PopupList popup;

               public void actionPerformed(ActionEvent e)
               {
                  if ( popup == null )
                  {
                     popup = new PopupList( button, list );
                     // Registered only together with the popup's creation, so repeated clicks do
                     // not stack mouse listeners.
                     list.addMouseListener(new MouseAdapter() 
                     {
                        public void mousePressed(MouseEvent e)
                        {
                           Object item = list.getSelectedValue();
                           // A press with nothing selected just closes the popup without browsing.
                           if ( item != null )
                              browseRequestHandler.browse("object", item, null);
                           popup.hide();
                        }
                     });
                  }
                  // Places the popup on screen directly below the button's lower edge.
                  Point location = button.getLocationOnScreen();
                  popup.show(location.x, location.y + button.getHeight());
               }
            }            
         );
      
      return button;
   }

   /**
    * Minimum and maximum both equal the preferred size, so the toolbar layout neither stretches
    * nor squeezes the panel.
    */
   @Override
   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   @Override
   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }
   
   /**
    * Registers the preference listener and adds its disposal to disposables; the panel is created
    * only on the first enabled notification.
    */
   public static void install(
         final Session    session, 
         final JToolBar   toolbar, 
         final Selector      selector,
         final BrowseRequestHandler browseRequestHandler,
         final Preferences        preferencesNode,
         Disposables disposables)
   {
      disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(
         preferencesNode,
         "favorite-objects-fast-access-enabled",
         new PreferenceChangeListener()
         {
            JToolBar.Separator singleSeparator;
            // Null until first enabled; kept after disabling so that re-enabling shows the same
            // panel with its favorites still in it.
            FavoriteObjectsFastAccess pane;
            
            @Override
            public void preferenceChange(PreferenceChangeEvent e)
            {
               boolean enabled = preferencesNode.getBoolean("favorite-objects-fast-access-enabled", true);
               
               if ( enabled )
               {
                  if ( pane == null )
                  {
                     pane = new FavoriteObjectsFastAccess(session, selector, browseRequestHandler);
                     singleSeparator = new JToolBar.Separator();
                  }
                  // Re-adding moves a component that is already on the toolbar instead of adding a
                  // second copy.
                  toolbar.add( singleSeparator );
                  toolbar.add( pane );
                  toolbar.revalidate();
                  toolbar.repaint();
               }
               else
               {
                  // A pane that was never built was never added, so there is nothing to remove.
                  if ( pane != null )
                  {
                     toolbar.remove( pane );
                     toolbar.remove( singleSeparator );
                     toolbar.revalidate();
                     toolbar.repaint();
                  }
 
               }
               
            }
         },
         true
      ));
   }   
}
