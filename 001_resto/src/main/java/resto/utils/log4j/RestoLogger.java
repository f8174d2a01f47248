package resto.utils.log4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of one class; a level with formatted messages is reached through its field, e.g.
 * {@code LOG.error.format(e, "Failed: %s", name)}.
 */
public class RestoLogger {
    private final Logger logger;

    public final Level error;

    private RestoLogger(Logger logger) {
        this.logger = logger;
        // String.format runs before the level check. The throwable goes to the logger with the
        // formatted message.
        this.error = (e, format, args) -> logger.error(String.format(format, args), e);
    }

    /**
     * The logger of the calling class.
     */
    public static RestoLogger getLogger() {
        // The class that calls getLogger names the logger, so call it from the class that logs.
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new RestoLogger(LoggerFactory.getLogger(caller));
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public interface Level {
        void format(Throwable e, String format, Object... args);
    }
}
