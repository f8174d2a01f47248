/*
 * Request body for the update check: app type, optional plugin version, base component version and
 * fingerprint value, turned into JSON by hand.
 */
package resto.transport;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.fingerprints.Fingerprints;
import resto.util.ConstructorWithoutArgs;
import resto.util.JsonUtils;

@Getter
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class CheckForUpdateRequest {
    @NotNull private String appType;
    @Nullable private String externalSystemVersion;
    @NotNull private String baseComponentVersion;
    @NotNull private String fingerprints;

    /**
     * Leaves every field null; externalSystemVersion keeps its default null.
     */
    @ConstructorWithoutArgs
    private CheckForUpdateRequest() {
        this.appType = null;
        this.baseComponentVersion = null;
        this.fingerprints = null;
    }

    /**
     * appType is always RmsIntegration. The base component version and the fingerprint value both
     * come from the Fingerprints object, and pluginVersion may be null.
     */
    public static CheckForUpdateRequest of(@Nullable String pluginVersion, @NotNull Fingerprints fingerprints) {
        return new CheckForUpdateRequest("RmsIntegration", pluginVersion, fingerprints.getRmsVersion(), fingerprints.getValue());
    }

    /**
     * Writes the four fields in a fixed order, each formatted by JsonUtils.format. It is
     * package-private so TransportApiClient can call it.
     */
    String toJson() {
        return "{\"appType\":" + JsonUtils.format(appType) +
               ",\"externalSystemVersion\":" + JsonUtils.format(externalSystemVersion) +
               ",\"baseComponentVersion\":" + JsonUtils.format(baseComponentVersion) +
               ",\"fingerprints\":" + JsonUtils.format(fingerprints) + "}";
    }
}
