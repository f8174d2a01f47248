package resto.caller;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.User;

/**
 * The session of the terminal that made the current call. The server's HTTP calls carry no
 * signed-in user, so the user is always unknown.
 */
public final class TerminalSessionImpl {

    private TerminalSessionImpl() {
    }

    /**
     * Now, by the current user.
     */
    @NotNull
    public static OperationInfo getOperationInfo() {
        // The user part is always null, because getUserSafe() never returns a user.
        return new OperationInfo(new Date(), getUserSafe());
    }

    /**
     * The current user, or null where there is none.
     */
    @Nullable
    public static User getUserSafe() {
        return null;
    }

    /**
     * The date of the current operational day's operations: now.
     */
    @NotNull
    public static Date getOpDate() {
        // A new Date on each call, so two calls in one operation may differ by some milliseconds.
        return new Date();
    }
}
