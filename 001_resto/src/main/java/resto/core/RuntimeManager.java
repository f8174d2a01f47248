package resto.core;

/**
 * Tells whether the server has finished starting.
 */
public class RuntimeManager {
    /**
     * Volatile so other threads see the change without locking. It is never reset.
     */
    private volatile boolean started;

    public boolean isStarted() {
        return started;
    }

    public void setStarted() {
        started = true;
    }
}
