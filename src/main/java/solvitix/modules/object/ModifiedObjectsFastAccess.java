/*
 * Puts a pull-down button on a toolbar that lists the items an EditContext reports as modified;
 * clicking an entry browses to it as an "object". The list is backed by a set model that a
 * modification-state listener empties and refills on each change. install shows or hides a single
 * lazily built panel and its separator as the preference "modified-objects-fast-access-enabled"
 * changes.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.GenericComponents;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.editor.context.EditContext;
import torn.gui.PopupList;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class ModifiedObjectsFastAccess extends JPanel
{
   public ModifiedObjectsFastAccess( final Session session, 
                                     final EditContext context,
                                     BrowseRequestHandler browseRequestHandler )
   {
      // BoxLayout needs the container it lays out, which cannot be passed to super before this
      // exists, so the layout is set right after construction.
      super( (LayoutManager)null );
      
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add( createSelectionButton(session, context, browseRequestHandler) );
   }

   private Component createSelectionButton( final Session session,
                                            final EditContext context,
                                            final BrowseRequestHandler browseRequestHandler )
   {
      final JButton button = new JButton( Language.getText("objects.modified"), ResourceManager.getIcon("widgets/pull-down.gif"));
      final StaticSetModel<OmeaObjectId> items = new StaticSetModel<>(Spaces.javaClass(OmeaObjectId.class));
      // The set is filled only by this listener, so it stays empty until the context reports its
      // first modification-state change after construction.
      context.addModificationStateListener
         (new ChangeListener()
         {
            public void stateChanged(ChangeEvent e)
            {
               // Emptying first means items that are no longer modified drop out, rather than the
               // set only ever growing.
               items.setEmptyContent();
               for (Object o : context.getModifiedItemList())
               {
                  // Each modified item is cast to OmeaObjectId, so every item this context tracks
                  // must be of that type.
                  items.addObject((OmeaObjectId) o);
               }
            }
         }
         );

      // The selector's own JList, bound to the set model, is shown directly as the popup's
      // content.
      ListSelector selector = GenericComponents.createDefaultListSelector(session.palio(), items, false);
      final JList list = selector.getControl();
      // The button is tied to the list's model, which the refill above keeps current.
      Utils.enableWhenNotEmpty(list.getModel(), button);
      
      button.addActionListener(
            new ActionListener()
            {
               // Built on the first click and reused, with its mouse listener added only once.
               PopupList popup;

               public void actionPerformed(ActionEvent e)
               {
                  if ( popup == null )
                  {
                     popup = new PopupList( button, list );
                     list.addMouseListener(new MouseAdapter() 
                     {
                        public void mousePressed(MouseEvent e)
                        {
                           Object item = list.getSelectedValue();
                           // A press with nothing selected only hides the popup.
                           if ( item != null )
                              browseRequestHandler.browse("object", item, null);
                           popup.hide();
                        }
                     });
                  }
                  // Opens the popup just below the button on screen.
                  Point location = button.getLocationOnScreen();
                  popup.show(location.x, location.y + button.getHeight());
               }
            }            
         );
      return button;
   }

   /**
    * Pinned to the preferred size so the toolbar does not resize the panel.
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
    * Registers the preference listener and adds its disposal to disposables.
    */
   public static void install(
         final Session             session, 
         final JToolBar            toolbar, 
         final EditContext            context,
         final BrowseRequestHandler   browseRequestHandler,
         final Preferences            preferencesNode,
         Disposables disposables)
   {
      disposables.add(Disposal.addPreferenceChangeListenerAndCreateDisposal(
         preferencesNode,
         "modified-objects-fast-access-enabled",
         new PreferenceChangeListener()
         {
            // Null until first enabled; reused when the preference is turned back on.
            ModifiedObjectsFastAccess pane;
            JToolBar.Separator singleSeparator;
            
            public void preferenceChange(PreferenceChangeEvent e)
            {
               boolean enabled = preferencesNode.getBoolean("modified-objects-fast-access-enabled", true);
               
               if ( enabled )
               {
                  if ( pane == null )
                  {
                     pane = new ModifiedObjectsFastAccess(session, context, browseRequestHandler);
                     singleSeparator = new JToolBar.Separator();
                  }
                  toolbar.add( singleSeparator );
                  toolbar.add( pane );
                  toolbar.revalidate();
                  toolbar.repaint();
               }
               else
               {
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
