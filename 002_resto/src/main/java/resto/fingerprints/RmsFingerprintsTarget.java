/*
 * Feign target whose base URL is read from a shared AtomicReference on every url() call, so
 * whoever holds the reference can change the RMS address without rebuilding the client.
 */
package resto.fingerprints;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import resto.util.GenericTarget;

public class RmsFingerprintsTarget implements GenericTarget<RmsFingerprintsClient> {
    private final AtomicReference<String> rmsUrlProvider;

    @Override
    public Class<RmsFingerprintsClient> type() {
        return RmsFingerprintsClient.class;
    }

    @Override
    public String name() {
        return "rms_fingerprints";
    }

    @Override
    public String url() {
        // Optional.of throws if the reference itself is null; an unset value falls back to the
        // empty string.
        return Optional.of(rmsUrlProvider)
                .map(AtomicReference::get)
                .orElse("");
    }

    public RmsFingerprintsTarget(AtomicReference<String> rmsUrlProvider) {
        this.rmsUrlProvider = rmsUrlProvider;
    }
}
