/*
 * Carries only a device identifier to the agent, as a task whose result type is AgentOkResult.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.AgentTask;

@DataClass
public class PrinterOpenDrawerTask extends AgentTask<AgentOkResult> {

    /**
     * для стандартных сериализаторов
     */
    protected PrinterOpenDrawerTask() {
    }

    public PrinterOpenDrawerTask(Guid deviceId) {
        super(deviceId);
    }
}
