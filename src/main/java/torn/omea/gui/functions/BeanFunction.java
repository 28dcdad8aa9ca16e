/*
 * Function whose value is the result of a public no-argument method, found by name on the bean
 * class. The constructor looks the method up once and throws IllegalArgumentException if it is
 * missing. getResult calls it by reflection, and any reflective failure, including an exception
 * thrown by the getter and wrapped in InvocationTargetException, becomes a NO_ACCESS
 * ResultUnavailableException.
 */
package torn.omea.gui.functions;

import java.lang.reflect.Method;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

/**
 * The value of a public no-argument method (a bean getter) of the object.
 */
public class BeanFunction<O, V> extends StaticFunction<O, V>
{
  private final Method method;

  public BeanFunction(Class<O> beanClass, String methodName)
  {
    super(Spaces.javaClass(beanClass));
    try
    {
      method = beanClass.getMethod(methodName);
    }
    catch (NoSuchMethodException e)
    {
      throw new IllegalArgumentException(beanClass.getName() + " has no method " + methodName, e);
    }
  }

  public V getResult(O object) throws ResultUnavailableException
  {
    try
    {
      return (V) method.invoke(object);
    }
    catch (ReflectiveOperationException | IllegalArgumentException e)
    {
      throw new ResultUnavailableException(ResultUnavailableException.Variant.NO_ACCESS, e);
    }
  }
}
