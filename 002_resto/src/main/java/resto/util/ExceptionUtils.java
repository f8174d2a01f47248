/*
 * Walks an exception's cause chain looking for any instance of a given type, with a shortcut for
 * InstanceNotFoundException.
 */
package resto.util;

import javax.management.InstanceNotFoundException;

import org.jetbrains.annotations.NotNull;

public class ExceptionUtils {

  public static boolean isCausedByInstanceNotFound(@NotNull Throwable e) {
    return hasCause(e, InstanceNotFoundException.class);
  }

  public static <Type extends Exception> boolean hasCause(
      @NotNull Throwable e, @NotNull Class<Type> clazz) {
    Throwable current = e;
    while (current != null) {
      // The starting exception is checked first, and isInstance also matches subclasses; reaching
      // a null cause ends the search with false.
      if (clazz.isInstance(current)) {
        return true;
      }
      current = current.getCause();
    }
    return false;
  }
}
