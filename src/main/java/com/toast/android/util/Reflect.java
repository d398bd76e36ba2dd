package com.toast.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflection helpers for classes and methods that may be missing at run time. */
public final class Reflect {
  private Reflect() {}

  /**
   * Class.forName also initialises the class, so its static initialisers run here.
   */
  public static Class<?> getClass(String className) throws ClassNotFoundException {
    return Class.forName(className);
  }

  public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
      throws NoSuchMethodException {
    // Finds public methods only, inherited ones included.
    return clazz.getMethod(name, parameterTypes);
  }

  /** Calls the public no-argument method {@code name} of {@code clazz} on {@code target}. */
  public static Object invoke(Class<?> clazz, Object target, String name)
      throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    return getMethod(clazz, name).invoke(target);
  }

  /**
   * Exceptions thrown by the method arrive wrapped in InvocationTargetException. For a static
   * method, target is null.
   */
  public static Object invoke(Object target, Method method, Object... args)
      throws InvocationTargetException, IllegalAccessException {
    return method.invoke(target, args);
  }
}
