/*
 * Wraps a scheduled thread pool to run tasks repeatedly or once at a given instant, and stops the
 * pool when the ShutdownListener callback fires.
 */
package resto.util;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import resto.ShutdownListener;

public class TaskScheduler implements ShutdownListener {

  private final ScheduledExecutorService executorService;

  public TaskScheduler(int threadPoolSize, ThreadFactory threadFactory) {
    this.executorService =
        Executors.newScheduledThreadPool(threadPoolSize, threadFactory);
  }

  public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, Duration period) {
    Instant startTime = Instant.now();
    // The start time is taken just now, so the delay is zero or slightly negative, which the
    // executor treats as running at once.
    long initialDelay = startTime.toEpochMilli() - System.currentTimeMillis();
    return executorService.scheduleAtFixedRate(
        task,
        initialDelay,
        period.toMillis(),
        TimeUnit.MILLISECONDS
    );
  }

  public void schedule(Runnable task, Instant startTime) {
    // A start time already past runs the task as soon as a pool thread is free.
    long initialDelay = startTime.toEpochMilli() - System.currentTimeMillis();
    executorService.schedule(task, initialDelay, TimeUnit.MILLISECONDS);
  }

  @Override
  public void onShutdown() {
    // shutdownNow interrupts running tasks and drops queued ones.
    executorService.shutdownNow();
  }
}
