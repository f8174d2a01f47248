/*
 * Feign client for the handshake settings call, which posts an empty args document and passes the
 * token as the key query parameter.
 */
package resto.fingerprints;

import feign.Body;
import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.Optional;

public interface RmsFingerprintsClient {

    @RequestLine("POST /api/v3/HandshakeSettingsService.getHandshakeSettings?key={token}")
    @Body("<args></args>")
    @Headers("Content-Type: application/xml")
    HandshakeSettingsResponse getHandshakeSettings(@Param("token") String token);

    default Fingerprints getFingerprints(String token) {
        // Gives null when the response or its fingerprints are null.
        return Optional.ofNullable(getHandshakeSettings(token))
                .map(HandshakeSettingsResponse::getFingerprints)
                .orElse(null);
    }
}
