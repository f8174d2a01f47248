package resto.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An operation that fronts may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VisibleForFront {
    /**
     * Has no default, so every front operation must state its mode.
     */
    ImpersonationMode impersonationMode();

    /**
     * Whether a front may call the operation on behalf of another user.
     */
    enum ImpersonationMode {
        /**
         * The front may act for another user.
         */
        ALLOWED
    }
}
