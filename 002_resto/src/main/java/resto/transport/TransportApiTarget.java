/*
 * Feign target for TransportApiClient under the name transport_api, whose base URL is taken from a
 * shared AtomicReference.
 */
package resto.transport;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import resto.util.GenericTarget;

public class TransportApiTarget implements GenericTarget<TransportApiClient> {
    private final AtomicReference<String> transportUrlProvider;

    @Override
    public Class<TransportApiClient> type() {
        return TransportApiClient.class;
    }

    @Override
    public String name() {
        return "transport_api";
    }

    @Override
    public String url() {
        // The URL is read on every call, so updates to the shared reference apply to later
        // requests. A null value gives "", but a null reference makes Optional.of throw.
        return Optional.of(transportUrlProvider).map(AtomicReference::get).orElse("");
    }

    public TransportApiTarget(AtomicReference<String> transportUrlProvider) {
        this.transportUrlProvider = transportUrlProvider;
    }
}
