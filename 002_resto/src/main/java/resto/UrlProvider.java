package resto;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The UrlProvider class provides URLs for the RMS and Transport APIs.
 */
public class UrlProvider {

    /**
     * The default RMS address. Clients keep this holder, so any set() takes effect on their next
     * request.
     */
    private final AtomicReference<String> rmsUrlProvider = new AtomicReference<>("http://localhost:8080");

    /**
     * Gets URL provider for the RMS API.
     *
     * @return An AtomicReference<String> holding the URL for the RMS API.
     */
    public AtomicReference<String> getRmsUrlProvider() {
        return rmsUrlProvider;
    }

    /**
     * The default transport address, shared with the transport client in the same way.
     */
    private final AtomicReference<String> transportUrlProvider = new AtomicReference<>("http://transport.vendor.example");

    /**
     * Gets URL provider for the Transport API.
     *
     * @return An AtomicReference<String> holding the URL for the Transport API.
     */
    public AtomicReference<String> getTransportUrlProvider() {
        return transportUrlProvider;
    }
}
