package resto.devices.agent;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonElement;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DataClass;
import resto.db.DataClassJson;
import resto.db.Guid;

/**
 * Keeps the tasks of each device agent until the agent takes one, and hands the agent's answer
 * to the task's callback.
 */
public final class AgentQueue {
    /**
     * One queue per process. Tasks live only in memory, so waiting and taken tasks do not survive
     * a restart.
     */
    private static final AgentQueue INSTANCE = new AgentQueue();

    /**
     * Tasks of each agent in the order they were put. Both maps are guarded by this.
     */
    private final Map<Guid, Queue<Pending<?>>> waiting = new HashMap<>();
    /**
     * Keyed by task id. A task leaves this map only when its answer arrives.
     */
    private final Map<Guid, Pending<?>> taken = new HashMap<>();

    private AgentQueue() {
    }

    @NotNull
    public static AgentQueue getInstance() {
        return INSTANCE;
    }

    public synchronized <R> void putTask(@NotNull Guid agentId, @NotNull AgentTask<R> task, @NotNull Callback<? super R> callback) {
        // The fresh task id is what the agent answers under.
        waiting.computeIfAbsent(agentId, id -> new ArrayDeque<>()).add(new Pending<>(Guid.next(), task, callback));
    }

    /**
     * The agent's oldest waiting task, which from now on awaits its answer; null when none waits.
     */
    @Nullable
    public synchronized TakenTask takeTask(@NotNull Guid agentId) {
        Queue<Pending<?>> tasks = waiting.get(agentId);
        Pending<?> next = tasks != null ? tasks.poll() : null;
        if (next == null) {
            return null;
        }
        // Each task is handed out once; a second take gets the next task or null.
        taken.put(next.taskId, next);
        return new TakenTask(next.taskId, next.task);
    }

    /**
     * Gives the callback of the taken task the agent's error, or else its result read as the
     * task's result class.
     */
    public void answerTask(@NotNull Guid taskId, @Nullable JsonElement result, @Nullable String error) {
        Pending<?> pending;
        synchronized (this) {
            // Only the map access is locked. The callback runs outside the lock, so a slow
            // callback does not hold up other agents.
            pending = taken.remove(taskId);
        }
        if (pending == null) {
            // Both unknown ids and a second answer to the same task end here.
            throw RestoException.format("No task %s awaits an answer", taskId);
        }
        pending.answer(result, error);
    }

    private static final class Pending<R> {
        final Guid taskId;
        final AgentTask<R> task;
        final Callback<? super R> callback;

        Pending(Guid taskId, AgentTask<R> task, Callback<? super R> callback) {
            this.taskId = taskId;
            this.task = task;
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        void answer(@Nullable JsonElement result, @Nullable String error) {
            // An error wins over any result sent with it.
            if (error != null) {
                callback.onError(error);
                return;
            }
            // Requires the task's class to fix R; for X extends AgentTask<AgentOkResult>, this
            // gives AgentOkResult.
            Class<?> resultClass = TypeToken.of(task.getClass()).resolveType(AgentTask.class.getTypeParameters()[0]).getRawType();
            // A null result with no error reaches the callback as null.
            callback.onResult((R) DataClassJson.GSON.fromJson(result, resultClass));
        }
    }

    /**
     * A task as its agent takes it: the id to answer it under, its class to tell what it is, and
     * its data.
     */
    @DataClass
    public static final class TakenTask {
        private final Guid taskId;
        /**
         * The full class name, which the agent uses to tell the task's kind.
         */
        private final String taskClass;
        // raw: Gson writes the runtime class's fields only for a field declared as a plain class
        private final AgentTask task;

        /**
         * Built only by takeTask, after the task moved to taken.
         */
        TakenTask(Guid taskId, AgentTask<?> task) {
            this.taskId = taskId;
            this.taskClass = task.getClass().getName();
            this.task = task;
        }
    }
}
