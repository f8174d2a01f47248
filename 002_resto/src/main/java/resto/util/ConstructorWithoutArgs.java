package resto.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the constructor without arguments that serializers and the persistence layer use.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface ConstructorWithoutArgs {
  /**
   * Whether the .NET counterpart of the class makes this constructor public.
   */
  boolean publicInSharp() default false;
}
