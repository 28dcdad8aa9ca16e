package torn.omea.gui.functions;

/**
 * The same result for every object.
 */
public class FixedFunction<O, V> extends DynamicFunction<O, V>
{
  private final V value;

  public FixedFunction(V value)
  {
    // Null is allowed and gives null for every object.
    this.value = value;
  }

  public V getResult(O object)
  {
    return value;
  }
}
