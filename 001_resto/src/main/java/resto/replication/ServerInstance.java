package resto.replication;

/**
 * What this server is: a restaurant's own server, or a chain server above restaurants.
 */
public final class ServerInstance {
    /**
     * Volatile, so a value set at start is seen by every thread.
     */
    private static volatile boolean chain;

    private ServerInstance() {
    }

    public static boolean isChain() {
        return chain;
    }

    public static void setChain(boolean chain) {
        ServerInstance.chain = chain;
    }
}
