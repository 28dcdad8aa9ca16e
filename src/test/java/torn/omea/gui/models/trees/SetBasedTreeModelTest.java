/*
 * Checks that a set-based tree first places an object whose parent is not yet in the set under the
 * root. The object moves under its parent once the parent arrives. A node whose parent is the root
 * keeps its place.
 */
package torn.omea.gui.models.trees;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import torn.omea.gui.Comparators;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;

class SetBasedTreeModelTest
{
  @Test
  void movesAnOrphanUnderItsParentOnceItComesAndLeavesTopNodesInPlace() throws Exception
  {
    StaticSetModel<String> set = new StaticSetModel<String>(Spaces.anything);
    DynamicFunction<String, Object> parent = new DynamicFunction<String, Object>()
    {
      public Object getResult(String object) throws ResultUnavailableException
      {
        // top's parent is the root, and every other object's parent is top.
        return object.equals("top") ? ObjectTreeModel.ROOT : "top";
      }
    };
    DynamicFunction<String, String> sortBy = new DynamicFunction<String, String>()
    {
      public String getResult(String object) throws ResultUnavailableException
      {
        return object;
      }
    };
    List<String> events = new ArrayList<String>();
    // The tree is built and fed on the event thread, so its listener events are produced there.
    SwingUtilities.invokeAndWait(() -> {
      SetBasedTreeModel<String> tree = new SetBasedTreeModel<String>(set, parent, sortBy, Comparators.default_ascending);
      tree.addObjectTreeListener(new ObjectTreeListener()
      {
        public void contentChanged()
        {
        }

        public void objectInserted(Object parent, int index, Object object)
        {
          events.add("+" + parent + "/" + object + index);
        }

        public void objectRemoved(Object parent, int index, Object object)
        {
          events.add("-" + parent + "/" + object + index);
        }
      });
      // top is not in the set yet, so leaf is shown under the root at index 0.
      set.addObject("leaf");
      // top sorts after leaf and lands at root index 1. Moving leaf beneath it happens later, on
      // the event thread.
      set.addObject("top");
    });
    // Each empty invokeAndWait waits for the work queued before it, giving the deferred move time
    // to run before the events are checked.
    for (int i = 0; i < 5; i++) SwingUtilities.invokeAndWait(() -> {});

    // The move shows up as a removal from the root followed by an insertion under top. top's own
    // entry stays unchanged.
    assertEquals(List.of("+ROOT/leaf0", "+ROOT/top1", "-ROOT/leaf0", "+top/leaf0"), events);
  }
}
