package solvitix.modules.object;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.sets.ObjectSetListener;

/**
 * List of chosen objects that keeps only those still available: an object removed from the
 * session's objects leaves the list too.
 */
public class AvailableObjectList extends JList implements ObjectSetListener<OmeaObjectId>
{
   private final DefaultListModel items;

   public AvailableObjectList( Session session, DefaultListModel items )
   {
      super( items );
      this.items = items;
      // Only removals are followed, so this list can shrink through the session but never grows
      // from it.
      session.palio().objects.all().addObjectSetListener( this );
   }

   public void contentChanged()
   {
   }

   public void objectInserted( OmeaObjectId object )
   {
   }

   public void objectRemoved( OmeaObjectId object )
   {
      // Removes only the first equal element; an id that is not in the list is ignored.
      items.removeElement( object );
   }
}
