package resto.util;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Supplier of the delay before the next attempt.
 *
 * <p>The base value (max duration in minutes) doubles every five attempts
 * and is capped at the max duration in seconds.
 */
public class NextAttemptDelaySupplier implements Supplier<Long> {

  private final Duration maxDuration;
  /**
   * Not synchronized; one supplier should serve a single caller.
   */
  private int iteration = 0;

  public NextAttemptDelaySupplier(Duration maxDuration) {
    this.maxDuration = maxDuration;
  }

  @Override
  public Long get() {
    return get(++iteration);
  }

  long get(int iteration) {
    // Minutes double every five attempts: with ten minutes, attempts 1 to 4 give 10, attempts 5 to
    // 9 give 20.
    long duration = maxDuration.toMinutes() * (int) Math.pow(2, iteration / 5);
    // Capped at the duration's seconds, so ten minutes never exceeds 600.
    return Math.min(duration, maxDuration.getSeconds());
  }
}
