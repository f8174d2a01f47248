package resto.caller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method of a remote service that clients call; its arguments are named by @Arg.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Op {
    /**
     * Whether the answer leaves out the entities that the call changed.
     */
    boolean dontSendEntityUpdates() default false;
}
