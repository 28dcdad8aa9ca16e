/*
 * Checks that a union set reports only real membership changes. It checks that a redirected set
 * relays the events of whichever model it currently follows. It also checks that a sorted list
 * keeps its indexes in step with its source set.
 */
package torn.omea.gui.models.sets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import torn.omea.gui.Comparators;
import torn.omea.gui.functions.ThisFunction;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListListener;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;

class DerivedSetsTest
{
  /**
   * Records each set event as a string: "*" for a whole-content change, "+" or "-" followed by the
   * object for a single insert or removal.
   */
  private static List<String> record(ObjectSetModel<String> set)
  {
    List<String> events = new ArrayList<String>();
    set.addObjectSetListener(new ObjectSetListener<String>()
    {
      public void contentChanged()
      {
        events.add("*");
      }

      public void objectInserted(String object)
      {
        events.add("+" + object);
      }

      public void objectRemoved(String object)
      {
        events.add("-" + object);
      }
    });
    return events;
  }

  @Test
  void unionKeepsAnObjectUntilItsLastMemberDropsIt()
  {
    StaticSetModel<String> a = new StaticSetModel<String>(Spaces.anything, Set.of("x", "y"));
    StaticSetModel<String> b = new StaticSetModel<String>(Spaces.anything, Set.of("y"));
    // Built with false, the compound acts here as the union of a and b.
    CompoundSetModel<String> union = new CompoundSetModel<String>(false, a, b);
    List<String> events = record(union);
    // y stays in the union through b, so this removal must fire no event.
    a.removeObject("y");
    assertTrue(union.contains("y"));
    // Only now does y leave every member, giving "-y". Adding z to b then gives "+z".
    b.removeObject("y");
    b.addObject("z");
    assertEquals(List.of("-y", "+z"), events);
    assertEquals(Set.of("x", "z"), union.getObjects());

    // Switching the followed model fires "*" each time. After the switch to b, objects added to a
    // are no longer heard, so v causes no event and only z is shown.
    RedirectedSetModel<String> shown = new RedirectedSetModel<String>(Spaces.anything);
    List<String> redirected = record(shown);
    shown.setModel(union);
    a.addObject("w");
    shown.setModel(b);
    a.addObject("v");
    assertEquals(List.of("*", "+w", "*"), redirected);
    assertEquals(Set.of("z"), shown.getObjects());
  }

  @Test
  void sortedListFollowsItsSet()
  {
    StaticSetModel<String> set = new StaticSetModel<String>(Spaces.anything, Set.of("m", "c"));
    // The list is sorted ascending by the object itself, so it starts as [c, m].
    SetBasedListModel<String> list = new SetBasedListModel<String>(set, new ThisFunction<String>(Spaces.anything), Comparators.default_ascending);
    List<String> events = new ArrayList<String>();
    list.addObjectListListener(new ObjectListListener<String>()
    {
      public void contentChanged(ObjectListModel<String> source)
      {
        events.add("*");
      }

      public void objectInserted(ObjectListModel<String> source, int index, String object)
      {
        events.add("+" + object + index);
      }

      public void objectRemoved(ObjectListModel<String> source, int index, String object)
      {
        events.add("-" + object + index);
      }
    });
    set.addObject("a");
    set.addObject("z");
    set.removeObject("c");
    // a goes in at index 0, giving [a, c, m]. z goes in at index 3, giving [a, c, m, z]. Removing
    // c happens at index 1, leaving [a, m, z].
    assertEquals(List.of("+a0", "+z3", "-c1"), events);
    assertEquals(List.of("a", "m", "z"), List.of(list.getObject(0), list.getObject(1), list.getObject(2)));
    assertEquals(2, list.getIndex("z"));
  }
}
