package resto;

/**
 * A service that must release its resources when the web application stops.
 */
public interface ShutdownListener {
    /**
     * Runs when the web application stops; release threads, clients and open files here.
     */
    void onShutdown();
}
