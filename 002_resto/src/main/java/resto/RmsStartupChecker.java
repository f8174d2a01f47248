package resto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.credentials.RmsCredentialsProvider;

/**
 * The RmsStartupChecker class checks whether the RMS has started.
 */
public class RmsStartupChecker {

    private static final Logger log = LoggerFactory.getLogger(RmsStartupChecker.class);

    private final RmsCredentialsProvider credentialsProvider;

    /**
     * Checks whether the RMS has started.
     *
     * @return true if RMS is started, otherwise false.
     */
    public boolean checkRmsStarted() {
        // A null start state counts as not started.
        if (!Boolean.TRUE.equals(credentialsProvider.isStarted())) {
            log.warn("RMS doesn't started yet");

            return false;
        }

        // When this returns false the caller schedules another attempt.
        return true;
    }

    /**
     * Constructor for RmsStartupChecker.
     *
     * @param credentialsProvider The RMS credentials provider to check the RMS startup status.
     */
    public RmsStartupChecker(RmsCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}
