/*
 * Checks that a unique index over a set model maps each value of a dynamic function back to its
 * object. It also checks that the index follows changes reported by the function and by the set.
 */
package torn.omea.gui.models;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.sets.StaticSetModel;

class UniqueIndexTest
{
  @Test
  void findsTheObjectByItsCurrentValue()
  {
    Map<String, String> codes = new HashMap<String, String>(Map.of("id1", "alpha", "id2", "beta"));
    DynamicFunction<String, String> code = new DynamicFunction<String, String>()
    {
      public String getResult(String object) throws ResultUnavailableException
      {
        // id3 starts with no code, so the index has to cope with objects whose value is
        // unavailable. That is why gamma finds nothing until id3 is given a code below.
        if (!codes.containsKey(object)) throw new ResultUnavailableException(ResultUnavailableException.Variant.UNAVAILABLE);
        return codes.get(object);
      }
    };
    StaticSetModel<String> objects = new StaticSetModel<String>(Spaces.anything, Set.of("id1", "id2", "id3"));
    UniqueIndex<String, String> index = new UniqueIndex<String, String>(objects, code, Spaces.javaClass(String.class));
    assertEquals("id1", index.getObjectForValue("alpha"));
    assertNull(index.getObjectForValue("gamma"));

    codes.put("id1", "delta");
    // The map change reaches the index through this notice. Afterwards alpha no longer finds id1,
    // and delta does.
    code.objectChanged("id1");
    assertNull(index.getObjectForValue("alpha"));
    assertEquals("id1", index.getObjectForValue("delta"));

    codes.put("id3", "gamma");
    code.objectChanged("id3");
    assertEquals("id3", index.getObjectForValue("gamma"));

    // Removing id2 from the set also drops its value beta from the index.
    objects.removeObject("id2");
    assertNull(index.getObjectForValue("beta"));
  }
}
