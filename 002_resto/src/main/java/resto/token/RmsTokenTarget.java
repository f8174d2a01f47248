/*
 * Feign target for RmsTokenClient under the name rms_auth, whose base URL is read from a shared
 * AtomicReference.
 */
package resto.token;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import resto.util.GenericTarget;

public class RmsTokenTarget implements GenericTarget<RmsTokenClient> {
    private final AtomicReference<String> rmsUrlProvider;

    @Override
    public Class<RmsTokenClient> type() {
        return RmsTokenClient.class;
    }

    @Override
    public String name() {
        return "rms_auth";
    }

    /**
     * The reference is read on each call, so later changes to it take effect. A null value gives
     * "", but a null reference makes Optional.of throw.
     */
    @Override
    public String url() {
        return Optional.of(rmsUrlProvider).map(AtomicReference::get).orElse("");
    }

    public RmsTokenTarget(AtomicReference<String> rmsUrlProvider) {
        this.rmsUrlProvider = rmsUrlProvider;
    }
}
