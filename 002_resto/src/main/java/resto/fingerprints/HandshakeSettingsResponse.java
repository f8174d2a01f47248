/*
 * Result of the handshake call: status, correlation id and the parsed fingerprints.
 */
package resto.fingerprints;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class HandshakeSettingsResponse {
    private String status;
    private String correlationId;
    private Fingerprints fingerprints;
}
