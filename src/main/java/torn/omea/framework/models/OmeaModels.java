/*
 * Static helpers for combining and driving GUI models backed by Omea data. The union methods merge
 * two set models, and the compound transfer methods build one ObjectTransferSupport that tracks
 * the transfers of several models. invokeWhenReady runs a callback once a transfer has finished or
 * failed, at once or through a listener that removes itself later. The rest build a static set for
 * a pool, list all nodes below a tree node, and load an array of ids into a static set.
 */
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ObjectTransferSupport;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticOmeaSetModel;
import torn.omea.gui.models.sets.UnionSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class OmeaModels
{
  public static <E> ObjectSetModel<E> union(ObjectSetModel<? extends E> a,
    ObjectSetModel<? extends E> b, boolean exceptNull, boolean destructive)
  {
    // With exceptNull set, a null side is dropped; for example a null and b non-null returns b
    // itself, and both null returns null.
    if (! exceptNull)
      return union(a, b, destructive);

    return (a != null) && (b != null) ? union(a, b, destructive) :
      (a != null) ? ((ObjectSetModel<E>) a) : ((ObjectSetModel<E>) b);
  }

  public static <E> ObjectSetModel<E> union(ObjectSetModel<? extends E> a,
    ObjectSetModel<? extends E> b, boolean destructive)
  {
    // The destructive flag picks between UnionSetModel and CompoundSetModel built with false.
    return destructive ? new UnionSetModel<E>(a, b) : 
      new CompoundSetModel<E>(false, a, b); 
  }
  
  public static ObjectTransferModel compoundTransferModels(
    ObjectTransferModel ... transfers)
  {
    ObjectTransferSupport transferSupport = new ObjectTransferSupport();
    for (ObjectTransferModel model : transfers)
      transferSupport.useAnotherTransfers(model);
    return transferSupport;      
  }
  
  /**
   * Merges the array and the varargs into one support, array first.
   */
  public static ObjectTransferModel compoundTransferModels(
    ObjectTransferModel[] transfers,
    ObjectTransferModel ... additional)
  {
    ObjectTransferSupport transferSupport = new ObjectTransferSupport();
    for (ObjectTransferModel model : transfers)
      transferSupport.useAnotherTransfers(model);
    for (ObjectTransferModel model : additional)
      transferSupport.useAnotherTransfers(model);
    return transferSupport;      
  }

  public static StaticOmeaSetModel createStaticSet(OmeaContext context,
    String poolId, Collection initialContent)
  {
    StaticOmeaSetModel model = new StaticOmeaSetModel(context,
      context.getMetaData().getPool(poolId));
    model.setContent(initialContent);
    return model;
  }

  public static void invokeWhenReady(final ObjectTransferModel transfer,
    final Runnable whenReady, final Runnable whenFailed)
  {
    ObjectTransferState state = transfer.getObjectTransferState();

    // A transfer that has already finished or failed calls the matching callback at once and adds
    // no listener.
    if (state == ObjectTransferState.READY)
    {
      if (whenReady != null)
        whenReady.run();
    } else if (state == ObjectTransferState.FAILED)
    {
      if (whenFailed != null)
        whenFailed.run();
    } else
    {
      // Otherwise a listener waits for completion or failure; errors and starts are ignored.
      class Listener implements ObjectTransferListener, Runnable
      {
        public void objectTransferStarted() { }

        public void objectTransferCompleted()
        {
          // Removal is posted with invokeLater, so the listener is removed on a later
          // event-dispatch run, not inside this callback.
          SwingUtilities.invokeLater(this); 
          if (whenReady != null)
            whenReady.run();          
        }

        public void objectTransferFailed()
        {
          SwingUtilities.invokeLater(this);
          if (whenFailed != null)
            whenFailed.run();          
        }

        public void objectTransferError(OmeaException exception) { }

        public void run()
        {          
          transfer.removeObjectTransferListener(this);
        }
      }

      transfer.addObjectTransferListener(new Listener());
    }
  }

  public static Collection<Object> getAllDescendants(ObjectTreeModel tree, 
    Object root)
  {
    final ArrayList<Object> all = new ArrayList<Object>();
    readDescendants(tree, root, all);
    return all;
  }

  /**
   * Depth-first, parent before children; a root with children A, holding A1, and B gives [root, A,
   * A1, B].
   */
  private static void readDescendants(ObjectTreeModel tree, Object root,
    ArrayList<Object> read)
  {
    read.add(root);

    int count = tree.getChildCount(root);
    for (int index = 0; index < count; ++index)
      readDescendants(tree, tree.getChild(root, index), read);
  }
  
  public static void setContent(StaticOmeaSetModel items, Object[] content)
  {
    // Null and empty arrays both clear the set.
    if ((content == null) || (content.length == 0))
    {
      items.setEmptyContent();
      return;
    } 

    // An OmeaObjectId array is wrapped as is; any other array is copied and each element cast,
    // throwing ClassCastException on a non-id.
    if (content instanceof OmeaObjectId[])
      items.setContent(Arrays.asList((OmeaObjectId[]) content));
    else
    {
      OmeaObjectId[] objects = new OmeaObjectId[content.length];
      for (int index = 0; index < content.length; ++index)
        objects[index] = (OmeaObjectId) content[index];

      items.setContent(Arrays.asList(objects));
    }
  }
}
