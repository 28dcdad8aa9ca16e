/*
 * Checks that a filterable tree hides nodes its mayBeIncluded refuses and numbers the remaining
 * children by their positions among the visible ones. Changes to the source are reported with
 * those filtered indexes.
 */
package torn.omea.gui.models.trees;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import torn.omea.gui.Comparators;

class FilterableTreeModelTest
{
  @Test
  void showsOnlyIncludedNodesWithTheirOwnIndexes()
  {
    StaticTreeModel source = new StaticTreeModel(Comparators.default_ascending_toString);
    // The source sorts the children by toString as a, b1, b2, c. After filtering only a and c
    // remain, so c has index 1 and the hidden b2 has index -1.
    for (String name : new String[] {"a", "b1", "c", "b2"}) source.addChild(ObjectTreeModel.ROOT, name);
    source.addChild("b1", "b1x");
    FilterableTreeModel tree = new FilterableTreeModel(source)
    {
      protected boolean mayBeIncluded(Object node)
      {
        return !node.toString().startsWith("b");
      }
    };
    List<String> events = new ArrayList<String>();
    tree.addObjectTreeListener(new ObjectTreeListener()
    {
      public void contentChanged()
      {
      }

      public void objectInserted(Object parent, int index, Object object)
      {
        events.add("+" + object + index);
      }

      public void objectRemoved(Object parent, int index, Object object)
      {
        events.add("-" + object + index);
      }
    });

    assertEquals(2, tree.getChildCount(ObjectTreeModel.ROOT));
    assertEquals("c", tree.getChild(ObjectTreeModel.ROOT, 1));
    assertEquals(1, tree.getChildIndex(ObjectTreeModel.ROOT, "c"));
    assertEquals(-1, tree.getChildIndex(ObjectTreeModel.ROOT, "b2"));

    // The source now holds a, b1, b2, c, d, so d is visible at index 2. The hidden b3 fires
    // nothing, and a is removed from visible index 0.
    source.addChild(ObjectTreeModel.ROOT, "d");
    source.addChild(ObjectTreeModel.ROOT, "b3");
    source.remove("a");
    assertEquals(List.of("+d2", "-a0"), events);
  }
}
