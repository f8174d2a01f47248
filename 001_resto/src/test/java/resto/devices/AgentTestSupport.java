/*
 * Gives device tests one way to start the device-agent program as a separate process, and to wait
 * on agent callbacks through CompletableFuture.
 */
package resto.devices;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import resto.ServerTestSupport;
import resto.db.Guid;
import resto.devices.agent.Callback;

/**
 * Runs the device agent's stand-in (stubs/device-agent) against the test server, and turns
 * callbacks into futures.
 */
public final class AgentTestSupport {

    private AgentTestSupport() {
    }

    /**
     * Starts the server first, because the agent process needs its port. It then runs
     * DeviceAgent.java as a single source file in a new JVM of the same Java installation and
     * classpath, passing the server URL, agent id and both file paths. The caller must destroy the
     * returned Process.
     */
    public static Process startStandIn(Guid agentId, Path printFile, Path weightFile) throws Exception {
        ServerTestSupport.start();
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "stubs/device-agent/DeviceAgent.java",
                "http://127.0.0.1:" + ServerTestSupport.port(), agentId.toString(), printFile.toString(), weightFile.toString())
                .inheritIO().start();
    }

    /**
     * onResult completes the future with the result. onError completes it exceptionally with an
     * IllegalStateException that carries the agent's message. A future completes only once, so a
     * later call has no effect.
     */
    public static <R> Callback<R> into(CompletableFuture<R> future) {
        return new Callback<>() {
            @Override
            public void onResult(R result) {
                future.complete(result);
            }

            @Override
            public void onError(String message) {
                future.completeExceptionally(new IllegalStateException(message));
            }
        };
    }
}
