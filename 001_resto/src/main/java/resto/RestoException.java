package resto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An internal server error.
 */
public class RestoException extends RuntimeException {

    public RestoException(@NotNull String message) {
        super(message);
    }

    @NotNull
    public static RestoException format(@NotNull String format, Object... args) {
        // The arguments fill the placeholders by String.format rules, so a lone percent sign in
        // the format throws instead of building the exception.
        return new RestoException(String.format(format, args));
    }

    /**
     * The first throwable of the type in the cause chain, starting with e itself; null when there
     * is none.
     */
    @Nullable
    public static Throwable getCauseOfType(@NotNull Throwable e, @NotNull Class<? extends Throwable> type) {
        // isInstance matches subclasses too, so asking for RuntimeException returns the first
        // unchecked throwable in the chain.
        for (Throwable current = e; current != null; current = current.getCause()) {
            if (type.isInstance(current)) {
                return current;
            }
        }
        return null;
    }
}
