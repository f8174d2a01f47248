package resto.devices.agent;

import org.jetbrains.annotations.NotNull;

/**
 * Gets the agent's answer to a queued task: its result, or the error the agent reported.
 */
public interface Callback<R> {

    /**
     * May get null when the agent sent no result.
     */
    void onResult(R result);

    /**
     * For a task, called instead of onResult, never both.
     */
    void onError(@NotNull String message);
}
