package resto.update;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.plugin.PluginInfo;
import resto.transport.CheckForUpdateResponse;

/**
 * Lets only one update run at a time; a call made while another is running returns at once and
 * does nothing.
 */
public class LockableUpdater implements Updater {
    private final Updater origin;

    private AtomicReference<LocalDateTime> lastUpdateStartTime = new AtomicReference<>();
    private ReentrantLock lock = new ReentrantLock();

    @Override
    public void update(@NotNull CheckForUpdateResponse response, @Nullable PluginInfo pluginInfo) {
        final LocalDateTime lastTry = lastUpdateStartTime.get();
        if (lastTry != null && lastTry.plusHours(1).isBefore(LocalDateTime.now())) {
            // previous update has been running for over an hour
            lock.unlock();
            lastUpdateStartTime.set(null);
        }

        // Non-blocking, so concurrent callers skip rather than queue.
        final boolean acquired = lock.tryLock();
        if (!acquired) {
            return;
        }

        try {
            // Start time exists only while an update holds the lock; the finally block always
            // clears it.
            lastUpdateStartTime.set(LocalDateTime.now());
            origin.update(response, pluginInfo);
        } finally {
            lock.unlock();
            lastUpdateStartTime.set(null);
        }
    }

    public LockableUpdater(final Updater origin) {this.origin = origin;}
}
