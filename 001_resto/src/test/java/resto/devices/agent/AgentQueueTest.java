/*
 * Drives AgentQueue from both ends. The test puts tasks for one agent id in process, then takes
 * and answers them through the deviceAgent HTTP operations. It checks the order in which tasks are
 * handed out, that other agents get none of them, how an error or a result reaches the task's
 * callback, and that an answered task is not answered again.
 */
package resto.devices.agent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.ServerTestSupport;
import resto.db.Guid;
import resto.devices.AgentTestSupport;
import resto.front.print.PrinterOpenDrawerTask;
import resto.front.scale.ScaleWeightResult;
import resto.front.scale.ScaleWeightTask;
import resto.utils.math.Decimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentQueueTest {

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    void agentTakesOnlyItsTasksInOrderAndEachAnswerReachesItsCallbackOnce() throws Exception {
        Guid agentId = Guid.next();
        Guid deviceId = Guid.next();
        CompletableFuture<ScaleWeightResult> weighed = new CompletableFuture<>();
        CompletableFuture<AgentOkResult> opened = new CompletableFuture<>();
        // Queues the weighing first and the drawer opening second, both for the same agent.
        AgentQueue.getInstance().putTask(agentId, new ScaleWeightTask(deviceId), AgentTestSupport.into(weighed));
        AgentQueue.getInstance().putTask(agentId, new PrinterOpenDrawerTask(deviceId), AgentTestSupport.into(opened));

        // An agent with another id gets "200 null", so it sees none of agentId's tasks.
        assertEquals("200 null", take(Guid.next()));
        // Tasks come out in the order they were put. The third take finds the queue empty.
        // substring(4) strips the "200 " status.
        JsonObject weightTask = JsonParser.parseString(take(agentId).substring(4)).getAsJsonObject();
        JsonObject drawerTask = JsonParser.parseString(take(agentId).substring(4)).getAsJsonObject();
        assertEquals("200 null", take(agentId));
        assertEquals(ScaleWeightTask.class.getName(), weightTask.get("taskClass").getAsString());
        assertEquals(deviceId.toString(), weightTask.getAsJsonObject("task").get("deviceId").getAsString());

        // Answering the second task first is allowed. A timeout of zero means the error must
        // already be on the future when answerTask returns.
        assertEquals("200 null", answer(drawerTask, "\"error\": \"drawer jammed\""));
        ExecutionException error = assertThrows(ExecutionException.class, () -> opened.get(0, TimeUnit.SECONDS));
        assertEquals("drawer jammed", error.getCause().getMessage());
        // the result is read as the task's result class
        assertEquals("200 null", answer(weightTask, "\"result\": {\"weight\": 1.5}"));
        assertEquals(Decimal.valueOf(new BigDecimal("1.5")), weighed.get(0, TimeUnit.SECONDS).getWeight());
        // The weighing task was already answered, so a second answer is refused with 500.
        assertTrue(answer(weightTask, "\"result\": {}").startsWith("500 "));
    }

    private static String take(Guid agentId) throws Exception {
        return ServerTestSupport.call("deviceAgent", "takeTask", "{\"agentId\": \"" + agentId + "\"}");
    }

    /**
     * Inserts taskId as its JSON text exactly as the task carried it, so its form is kept whatever
     * type it has.
     */
    private static String answer(JsonObject task, String answer) throws Exception {
        return ServerTestSupport.call("deviceAgent", "answerTask", "{\"taskId\": " + task.get("taskId") + ", " + answer + "}");
    }
}
