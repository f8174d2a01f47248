/*
 * Decodes RMS handshake XML the way the webapp's Feign client does, through a SAXDecoder with
 * HandshakeSettingsHandler registered, and parses transport JSON through
 * CheckForUpdateResponse.of. The handshake helper wraps an XML string in a status-200 Feign
 * response and returns the decoded HandshakeSettingsResponse, so each test only supplies a body.
 * The tests pin down which root element yields fingerprints, how element text with entities or no
 * content is read, how a bad time zone fails, and what survives from unknown, truncated or
 * non-JSON transport replies.
 */
package resto;

import feign.Response;
import feign.sax.SAXDecoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import resto.fingerprints.Fingerprints;
import resto.fingerprints.HandshakeSettingsHandler;
import resto.fingerprints.HandshakeSettingsResponse;
import resto.transport.CheckForUpdateResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The RMS handshake XML, decoded as the webapp's Feign client does, and the transport's JSON.
 */
class RepliesParsingTest {

    @Test
    void handshakeXmlGivesFingerprintsOnlyInsideR() throws IOException {
        // A complete SUCCESS reply under the <r> root, carrying every field the fingerprints are
        // built from.
        HandshakeSettingsResponse response = handshake("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<r>\n  <status>SUCCESS</status>\n  <correlationId>c-1</correlationId>\n"
                + "  <rmsVersion>8.4.6021.0</rmsVersion>\n  <timeZoneInMinutes>-120</timeZoneInMinutes>\n"
                + "  <transportServiceUrl>http://127.0.0.1:8080/transport</transportServiceUrl>\n"
                + "  <crmId>1001</crmId>\n  <hwId>host</hwId>\n  <installationId>id-1</installationId>\n"
                + "  <installationPath>/opt/rms</installationPath>\n</r>\n");
        assertEquals("SUCCESS", response.getStatus());
        assertEquals("c-1", response.getCorrelationId());
        Fingerprints fingerprints = response.getFingerprints();
        assertEquals("8.4.6021.0", fingerprints.getRmsVersion());
        assertEquals(-120, fingerprints.getTimeZoneInMinutes());
        assertEquals("http://127.0.0.1:8080/transport", fingerprints.getTransportServiceUrl());
        // The value joins crmId, hwId, installationId and installationPath with ';' in that order,
        // giving "1001;host;id-1;/opt/rms".
        assertEquals("1001;host;id-1;/opt/rms", fingerprints.getValue());

        // Under an <error> root the status is still read, but no fingerprints are built, even
        // though rmsVersion is present.
        response = handshake("<error><status>UNAUTHORIZED</status><rmsVersion>8.4</rmsVersion></error>");
        assertEquals("UNAUTHORIZED", response.getStatus());
        assertNull(response.getFingerprints());

        // timeZoneInMinutes is parsed as an integer; the NumberFormatException for "UTC" escapes
        // decode rather than being swallowed.
        assertThrows(NumberFormatException.class, () -> handshake("<r><timeZoneInMinutes>UTC</timeZoneInMinutes></r>"));
    }

    @Test
    void handshakeXmlGivesEachElementItsWholeText() throws IOException {
        // The &amp; entity splits the version text, since SAX may hand an element's characters
        // over in several pieces; the test checks that the pieces are joined into one value.
        Fingerprints fingerprints = handshake("<r><rmsVersion>8.4&amp;beta.1</rmsVersion>"
                + "<transportServiceUrl>http://127.0.0.1:8080/transport</transportServiceUrl><crmId></crmId>"
                + "<hwId>host</hwId><installationId>id-1</installationId><installationPath>/opt</installationPath></r>")
                .getFingerprints();
        assertEquals("8.4&beta.1", fingerprints.getRmsVersion());
        // An empty <crmId></crmId> gives an empty first part, so the value starts with ';' instead
        // of dropping the field.
        assertEquals(";host;id-1;/opt", fingerprints.getValue());
    }

    @Test
    void updateJsonKeepsWhatItCouldRead() {
        // The unknown "other" field, holding a nested object and array, is skipped without losing
        // the fields after it.
        CheckForUpdateResponse response = CheckForUpdateResponse.of(
                "{\"other\":{\"a\":[1,2]},\"lastSystemVersion\":\"1.1.0\",\"updatePackageUri\":\"http://127.0.0.1/p.war\"}");
        assertEquals("1.1.0", response.getLastSystemVersion());
        assertEquals("http://127.0.0.1/p.war", response.getUpdatePackageUri());

        response = CheckForUpdateResponse.of("{\"lastSystemVersion\":\"1.1.0\",\"updatePackageUri\":null}");
        assertEquals("1.1.0", response.getLastSystemVersion());
        assertNull(response.getUpdatePackageUri());

        // In truncated JSON, the version read before the cut is kept and the unfinished uri stays
        // null; no exception is thrown.
        response = CheckForUpdateResponse.of("{\"lastSystemVersion\":\"1.1.0\",\"updatePackageUri\":");
        assertEquals("1.1.0", response.getLastSystemVersion());
        assertNull(response.getUpdatePackageUri());

        // A body that is not JSON at all yields an object equal to a default-constructed one.
        assertEquals(new CheckForUpdateResponse(), CheckForUpdateResponse.of("<html>Bad gateway</html>"));
    }

    private static HandshakeSettingsResponse handshake(String xml) throws IOException {
        SAXDecoder decoder = SAXDecoder.builder().registerContentHandler(HandshakeSettingsHandler.class).build();
        // Empty headers and a UTF-8 body are enough for the decoder; status 200 routes the body to
        // the content handler.
        Response response = Response.builder().status(200).headers(Map.of()).body(xml, StandardCharsets.UTF_8).build();
        return (HandshakeSettingsResponse) decoder.decode(response, HandshakeSettingsResponse.class);
    }
}
