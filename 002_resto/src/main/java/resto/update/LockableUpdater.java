package resto.update;

import java.time.LocalDateTime;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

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
    // A semaphore, not a lock, so another thread can free it from an update that has run too long.
    private Semaphore lock = new Semaphore(1);

    @Override
    public void update(@NotNull CheckForUpdateResponse response, @Nullable PluginInfo pluginInfo) {
        final LocalDateTime lastTry = lastUpdateStartTime.get();
        if (lastTry != null && lastTry.plusHours(1).isBefore(LocalDateTime.now())
            && lastUpdateStartTime.compareAndSet(lastTry, null)) {
            // previous update has been running for over an hour
            lock.release();
        }

        // Non-blocking, so concurrent callers skip rather than queue.
        final boolean acquired = lock.tryAcquire();
        if (!acquired) {
            return;
        }

        final LocalDateTime startTime = LocalDateTime.now();
        try {
            // Start time exists only while an update holds the lock; the finally block clears it
            // and frees the lock, unless another call has freed it since.
            lastUpdateStartTime.set(startTime);
            origin.update(response, pluginInfo);
        } finally {
            if (lastUpdateStartTime.compareAndSet(startTime, null)) {
                lock.release();
            }
        }
    }

    public LockableUpdater(final Updater origin) {this.origin = origin;}
}
