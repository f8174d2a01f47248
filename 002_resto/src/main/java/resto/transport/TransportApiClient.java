/*
 * Feign client that posts the update-check JSON to the transport API and parses the reply.
 */
package resto.transport;

import feign.RequestLine;

public interface TransportApiClient {
    @RequestLine("POST /api/externalSystem/check_for_updates")
    String checkForUpdates(final String json);

    /**
     * Serializes the request, sends it as the raw body and parses the string reply with
     * CheckForUpdateResponse.of.
     */
    default CheckForUpdateResponse checkForUpdates(final CheckForUpdateRequest request) {
        String result = checkForUpdates(request.toJson());
        return CheckForUpdateResponse.of(result);
    }
}
