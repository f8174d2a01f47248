/*
 * Chainable data holder for installation details returned by the handshake.
 */
package resto.fingerprints;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Fingerprints {
    private String transportServiceUrl;
    private String rmsVersion;
    private int timeZoneInMinutes;
    private String crmId;
    private String hwId;
    private String installationId;
    private String installationPath;

    /**
     * Uses only four of the fields, joined by semicolons; a null field prints as "null".
     */
    public String getValue() {
        return String.format("%s;%s;%s;%s", crmId, hwId, installationId, installationPath);
    }
}
