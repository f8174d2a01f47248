package resto.devices.agent;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.db.Guid;

/**
 * A task for one device of a device agent; the agent answers it with an R.
 */
@DataClass
public abstract class AgentTask<R> {

    /**
     * The device as its agent knows it; the agent's id is the queue key.
     */
    private Guid deviceId;

    /**
     * For deserialization.
     */
    protected AgentTask() {
    }

    protected AgentTask(@NotNull Guid deviceId) {
        this.deviceId = deviceId;
    }
}
