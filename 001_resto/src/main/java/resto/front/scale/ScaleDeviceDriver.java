package resto.front.scale;

import resto.db.DataClass;
import resto.devices.agent.AgentQueue;
import resto.devices.agent.Callback;

/**
 * Driver of a scale that its device agent reads.
 */
@DataClass
public class ScaleDeviceDriver {

    /**
     * Queues a weight task for the device's agent; the callback gets the weight.
     */
    public void getWeight(Callback<? super ScaleWeightResult> callback, ScaleDevice device) {
        // The agent's id picks the queue; the task carries the device's id, which names the scale
        // to read.
        AgentQueue.getInstance().putTask(device.getAgentId(), new ScaleWeightTask(device.getDeviceId()), callback);
    }

    /**
     * Always true, since the scale is read through its agent.
     */
    public boolean isAgentDriver() {
        return true;
    }
}
