/*
 * Finds bean-style accessors by reflection and invokes them with exceptions made unchecked. The
 * lookups build a "get", "is" or "set" name from the slot. They then scan the class's public
 * methods, inherited ones included, for the first whose name, parameter and return types fit. Only
 * boolean, int and long are boxed on the way, and a miss throws RuntimeException.
 */
package torn.omea.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

  private ReflectionUtils() {
  }

  public static Method getGetter(final Class objectClass, final String slot, final Class clazz) {
    // Boolean and boolean slots look for is..., others for get...; e.g. slot "active" with
    // Boolean.class gives "isActive", and the return type must fit into clazz.
    return searchForMethod(getMethodName(slot, clazz != Boolean.class && clazz != boolean.class ? "get" : "is"), objectClass,
      clazz, null);
  }

  public static Method getSetter(final Class objectClass, final String slot, final Class clazz) {
    // Passing void.class as the return type admits only setters declared void.
    return searchForMethod(getMethodName(slot, "set"), objectClass, void.class, clazz);
  }

  public static Object invoke(final Method method, final Object target, final Object[] params) {
    try {
      return method.invoke(target, params);
    } catch (InvocationTargetException e) {
      // Runtime exceptions from the invoked method are rethrown unchanged; checked exceptions and
      // errors are wrapped.
      final Throwable ex = e.getTargetException();
      if (ex instanceof RuntimeException) {
        throw (RuntimeException) ex;
      }
      throw new RuntimeException(e.getTargetException());
    } catch (Exception e) {
      throw new RuntimeException("Cannot invoke " + method + '(' + params + ')', e);
    }
  }

  private static String getMethodName(final String slot, final String prefix) {
    final StringBuilder name = new StringBuilder(slot.length() + prefix.length());
    name.append(prefix);
    final char[] characters = slot.toCharArray();
    name.append(Character.toUpperCase(characters[0])).append(characters, 1, characters.length - 1);
    return name.toString();
  }

  private static Method searchForMethod(final String name, final Class objectClass, final Class returnType,
    final Class parameterType) {
    Method method;
    final Method[] allMethods = objectClass.getMethods();
    for (int i = 0; i < allMethods.length; i++) {
      method = allMethods[i];
      if (method.getName().equals(name)) {
        final Class[] parameters = method.getParameterTypes();
        // With no parameter type only zero-argument methods match; otherwise there must be exactly
        // one parameter assignable to parameterType. The first match in getMethods order, which is
        // unspecified, wins.
        if ((parameterType == null && parameters.length == 0 || parameterType != null && parameters.length == 1
          && isAssignable(parameterType, parameters[0])) && isAssignable(returnType, method.getReturnType())) {
          return method;
        }
      }
    }
    throw new RuntimeException("There is no such method: " + returnType.getName() + ' ' + name + '(' + parameterType + ")\n"
      + "in class " + objectClass.getName());
  }

  @SuppressWarnings({ "SimplifiableIfStatement" })
  private static boolean isAssignable(final Class c1, final Class c2) {
    // Boxes c2 only when c1 is a reference and c2 is primitive, e.g. c1 Object with c2 long checks
    // Long; a primitive c1 needs exactly the same primitive.
    if (c1.isPrimitive() || !c2.isPrimitive()) {
      return c1.isAssignableFrom(c2);
    } else {
      return c1.isAssignableFrom(getWrapperClass(c2));
    }
  }

  private static Class getWrapperClass(final Class c2) {
    if (c2 == boolean.class) {
      return Boolean.class;
    } else if (c2 == int.class) {
      return Integer.class;
    } else if (c2 == long.class) {
      return Long.class;
    } else {
      throw new IllegalStateException("ReflectionUtils.getWrapperClass");
    }
  }
}
