package resto.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method that reads the database; requiresSync says whether it needs the data synchronized
 * with the other servers first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UsesDB {
    /**
     * Defaults to true; set it to false for reads that may skip synchronization.
     */
    boolean requiresSync() default true;
}
