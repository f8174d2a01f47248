package resto.devices.agent;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.db.Guid;
import resto.rpc.RemoteService;

/**
 * The device agents' way to the AgentQueue: an agent takes its next task and posts its answer.
 */
@RemoteService(name = "deviceAgent")
public class DeviceAgentService {

    /**
     * The agent's next task, null when none waits.
     */
    @Op(dontSendEntityUpdates = true)
    @Nullable
    public static AgentQueue.TakenTask takeTask(@Arg("agentId") Guid agentId) {
        // Taking moves the task to awaiting an answer, so no other call receives it.
        return AgentQueue.getInstance().takeTask(agentId);
    }

    /**
     * The answer to a taken task: its result (JSON of the task's result class), or the error the
     * agent met.
     */
    @Op(dontSendEntityUpdates = true)
    public static void answerTask(@Arg("taskId") Guid taskId, @Arg("result") @Nullable JsonElement result,
                                  @Arg("error") @Nullable String error) {
        // Throws for an unknown task id or one already answered.
        AgentQueue.getInstance().answerTask(taskId, result, error);
    }
}
