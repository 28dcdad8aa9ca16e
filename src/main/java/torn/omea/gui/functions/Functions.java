/*
 * Static factories for ObjectFunctionModel. The derived functions are anonymous StaticFunction
 * subclasses that compute from other functions and call dependOn on every source, so their
 * listeners hear of the sources' changes.
 */
package torn.omea.gui.functions;

import java.text.Format;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.ObjectSetModel;

public class Functions
{
  /**
   * For each object, the result of the first function whose parameter space holds it.
   */
  public static <O, V> ObjectFunctionModel<O, V> compound(final ObjectFunctionModel... functions)
  {
    final ObjectSpace[] spaces = new ObjectSpace[functions.length];
    // The spaces are read once to build the compound's union space, but getResult asks each
    // function's space again on every call.
    for (int i = 0; i < functions.length; i++) spaces[i] = functions[i].getParameterSpace();
    DynamicFunction<O, V> compound = new StaticFunction<O, V>(Spaces.union(spaces))
    {
      public V getResult(O object) throws ResultUnavailableException
      {
        // Order matters: when spaces overlap, the earliest function wins, e.g. compound(f, g) on
        // an object valid for both returns f's result; an object outside every space gives
        // NOT_EXIST.
        for (ObjectFunctionModel function : functions)
          if (function.getParameterSpace().isValid(object)) return (V) function.getResult(object);
        throw new ResultUnavailableException(ResultUnavailableException.Variant.NOT_EXIST);
      }
    };
    // Every source is followed, so a change in any of them is reported by the compound, even for
    // objects that another function answers.
    for (ObjectFunctionModel function : functions) compound.dependOn(function);
    return compound;
  }

  public static OmeaToObjectFunctionConverter converter(ObjectSetModel<OmeaObjectId> objects, OmeaContext context)
  {
    return new OmeaToObjectFunctionConverter(objects, context);
  }

  public static <O, V> ObjectFunctionModel<O, V> fixed(V value)
  {
    return new FixedFunction<O, V>(value);
  }

  public static <O> ObjectFunctionModel fixedNull()
  {
    return new FixedFunction<O, Object>(null);
  }

  /**
   * The function's results formatted as text; null stays null.
   */
  public static <O> ObjectFunctionModel<O, String> format(final ObjectFunctionModel<O, ?> function, final Format format)
  {
    DynamicFunction<O, String> formatted = new StaticFunction<O, String>(function.getParameterSpace())
    {
      public String getResult(O object) throws ResultUnavailableException
      {
        Object value = function.getResult(object);
        // A null value returns before format is called, so the Format never receives null.
        return value == null ? null : format.format(value);
      }
    };
    formatted.dependOn(function);
    return formatted;
  }

  public static <O> ObjectFunctionModel<O, O> same(Class<O> objectClass)
  {
    return new ThisFunction<O>(Spaces.javaClass(objectClass));
  }

  public static <O> ObjectFunctionModel<O, String> toString(final ObjectFunctionModel<O, ?> function)
  {
    DynamicFunction<O, String> text = new StaticFunction<O, String>(function.getParameterSpace())
    {
      public String getResult(O object) throws ResultUnavailableException
      {
        Object value = function.getResult(object);
        // As in format, a null value stays null instead of becoming text.
        return value == null ? null : value.toString();
      }
    };
    text.dependOn(function);
    return text;
  }
}
