/*
 * Keeps the fixed application version plus mutable run timestamps and last-seen versions that
 * other code updates and the status endpoint reads. Each getter returns the live AtomicReference
 * itself, so callers set values directly, as the initializer does with the startup time, and any
 * thread sees updates without extra locking.
 */
package resto;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the statuses for the integration. Available by "/" endpoint.
 *
 */
public class Status {

    /**
     * Fixed at construction from the version resource read during startup.
     */
    private final String version;

    /**
     * Time fields stay null until set, for example until startup completes.
     */
    private final AtomicReference<LocalDateTime> startupTime = new AtomicReference<>();
    /**
     * Each current field has a success twin, which the status JSON reports as current and success.
     */
    private final AtomicReference<LocalDateTime> lastCheckTime = new AtomicReference<>();
    private final AtomicReference<LocalDateTime> lastSuccessCheckTime = new AtomicReference<>();
    private final AtomicReference<LocalDateTime> lastUpdateTime = new AtomicReference<>();
    private final AtomicReference<LocalDateTime> lastSuccessUpdateTime = new AtomicReference<>();

    /**
     * String fields start as empty strings rather than null, so reads before any check give empty
     * text.
     */
    private final AtomicReference<String> lastRmsVersion = new AtomicReference<>("");
    private final AtomicReference<String> lastSuccessRmsVersion = new AtomicReference<>("");
    private final AtomicReference<String> lastPluginVersion = new AtomicReference<>("");
    private final AtomicReference<String> lastSuccessPluginVersion = new AtomicReference<>("");

    private final AtomicReference<String> lastUpdateInfo = new AtomicReference<>("");
    private final AtomicReference<String> lastSuccessUpdateInfo = new AtomicReference<>("");

    public Status(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public AtomicReference<LocalDateTime> getStartupTime() {
        return startupTime;
    }

    public AtomicReference<LocalDateTime> getLastCheckTime() {
        return lastCheckTime;
    }

    public AtomicReference<LocalDateTime> getLastSuccessCheckTime() {
        return lastSuccessCheckTime;
    }

    public AtomicReference<LocalDateTime> getLastUpdateTime() {
        return lastUpdateTime;
    }

    public AtomicReference<LocalDateTime> getLastSuccessUpdateTime() {
        return lastSuccessUpdateTime;
    }

    public AtomicReference<String> getLastRmsVersion() {
        return lastRmsVersion;
    }

    public AtomicReference<String> getLastSuccessRmsVersion() {
        return lastSuccessRmsVersion;
    }

    public AtomicReference<String> getLastPluginVersion() {
        return lastPluginVersion;
    }

    public AtomicReference<String> getLastSuccessPluginVersion() {
        return lastSuccessPluginVersion;
    }

    public AtomicReference<String> getLastUpdateInfo() {
        return lastUpdateInfo;
    }

    public AtomicReference<String> getLastSuccessUpdateInfo() {
        return lastSuccessUpdateInfo;
    }
}
