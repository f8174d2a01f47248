package resto.front.scale;

import resto.db.DataClass;
import resto.db.Guid;
import resto.devices.agent.AgentTask;

/**
 * Asks the agent for the weight its scale shows.
 */
@DataClass
public class ScaleWeightTask extends AgentTask<ScaleWeightResult> {

    /**
     * For deserialization.
     */
    protected ScaleWeightTask() {
    }

    /**
     * The device id names the scale whose weight is asked for.
     */
    public ScaleWeightTask(Guid deviceId) {
        super(deviceId);
    }
}
