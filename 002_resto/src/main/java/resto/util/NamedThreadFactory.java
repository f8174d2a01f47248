package resto.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its daemon threads after a prefix and a counter, e.g. "Updater_TaskScheduler-1".
 */
public class NamedThreadFactory implements ThreadFactory {

  private final String name;
  private final AtomicInteger counter = new AtomicInteger();

  public NamedThreadFactory(String name) {
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable task) {
    // The atomic counter gives concurrent calls distinct names, numbered from 1.
    Thread thread = new Thread(task, name + "-" + counter.incrementAndGet());
    // Daemon, so these threads never hold up JVM exit.
    thread.setDaemon(true);
    return thread;
  }
}
