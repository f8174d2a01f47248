package resto;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.tracing.TraceUtils;
import resto.update.NewVersionChecker;
import resto.util.DateUtils;
import resto.util.NextAttemptDelaySupplier;
import resto.util.TaskScheduler;

/**
 * The StartupBootstrapper class bootstraps the application for the integration with RMS.
 * It handles the process of checking for the availability of the RMS and scheduling tasks accordingly.
 */
public class StartupBootstrapper {

    private static final Logger log = LoggerFactory.getLogger(StartupBootstrapper.class);

    /**
     * Sets both the fixed interval between version checks and the bound handed to the retry-delay
     * supplier.
     */
    private static final Duration CHECK_DURATION = Duration.ofMinutes(30);
    private final Supplier<Long> nextDelaySupplier = new NextAttemptDelaySupplier(CHECK_DURATION);
    private final TaskScheduler taskScheduler;
    private final RmsStartupChecker rmsStartupChecker;
    private final NewVersionChecker newVersionChecker;


    /**
     * Checks for the availability of RMS.
     * If RMS is not started, it delays the startup attempt and schedules the next attempt accordingly.
     * If RMS is started, it schedules additional tasks.
     */
    private void startApplication() {
        log.info("Check RMS started...");
        if (!rmsStartupChecker.checkRmsStarted()) {
            // Retries until RMS is up, each attempt with the next delay from the supplier; there
            // is no limit on attempts.
            delayStart(nextDelaySupplier.get());
        } else {
            startSchedulerTasks();
        }
    }

    /**
     * Delays the startup of certain actions by scheduling them with a delay.
     *
     * @param startupDelaySeconds The delay in seconds after which the action should be executed.
     */
    void delayStart(long startupDelaySeconds) {
        log.info("Startup delayed by {} seconds", startupDelaySeconds);
        Instant nextStartTime = Instant.now().plusSeconds(startupDelaySeconds);
        taskScheduler.schedule(this::startApplication, nextStartTime);
    }

    /**
     * Starts the application by scheduling tasks.
     * Specifically, it schedules a task to check for new versions.
     */
    private void startSchedulerTasks() {
        // Version checks start only after RMS is reported started, then repeat every 30 minutes.
        taskScheduler.scheduleAtFixedRate(this::checkForNewVersion, CHECK_DURATION);
    }

    /**
     * Task that delegates the responsibility to {@link NewVersionChecker#check()} to check for new versions.
     * Handles any exceptions that may occur during the check.
     */
    private void checkForNewVersion() {
        // Computed before the check, so the logged time is this run's start plus 30 minutes; for a
        // 10:00 run it logs 10:30.
        LocalDateTime nextCheckTime = LocalDateTime.now().plusSeconds(CHECK_DURATION.getSeconds());

        try {
            //for every new version check create new traceId
            TraceUtils.set(TraceUtils.getNew());
            newVersionChecker.check();
        } catch (Exception e) {
            log.error("Error while checking for new version", e);
        } finally {
            log.info("Schedule next check at: {}", DateUtils.format(nextCheckTime));
            TraceUtils.clean();
        }
    }

    /**
     * Constructor for StartupBootstrapper.
     *
     * @param taskScheduler       The TaskScheduler for scheduling tasks.
     * @param rmsStartupChecker   The RmsStartupChecker for checking RMS availability.
     * @param newVersionChecker   The NewVersionChecker for checking to new version.
     */
    public StartupBootstrapper(TaskScheduler taskScheduler, RmsStartupChecker rmsStartupChecker, NewVersionChecker newVersionChecker) {
        this.taskScheduler = taskScheduler;
        this.rmsStartupChecker = rmsStartupChecker;
        this.newVersionChecker = newVersionChecker;
    }
}
