/*
 * Parses the handshake settings XML with SAX, filling a response and a Fingerprints object as
 * elements close. startDocument must run first to create both; each startElement resets the text
 * buffer, characters appends to it, and endElement copies the buffer into the field named by the
 * closing element. The fingerprints are attached to the response only when an r element closes, so
 * result() holds them only after that.
 */
package resto.fingerprints;

import feign.sax.SAXDecoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class HandshakeSettingsHandler extends XMLReaderAdapter implements SAXDecoder.ContentHandlerWithResult<HandshakeSettingsResponse> {

    /**
     * Text of the current element, collected across characters() calls; endElement reads it as the element's content.
     */
    private String value;
    private Fingerprints fingerprints;
    private HandshakeSettingsResponse result;

    HandshakeSettingsHandler() throws SAXException {
    }

    @Override
    public HandshakeSettingsResponse result() {
        return result;
    }

    @Override
    public void startDocument() {
        result = new HandshakeSettingsResponse();
        fingerprints = new Fingerprints();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        value = "";
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Matches on the qualified name, so an element with a namespace prefix falls through
        // unmatched.
        switch (qName) {
            case "status":
                result.setStatus(value);
                return;
            case "correlationId":
                result.setCorrelationId(value);
                return;
            case "rmsVersion": {
                this.fingerprints.setRmsVersion(value);
                return;
            }
            case "timeZoneInMinutes": {
                // Throws NumberFormatException if the text is empty or not a plain integer, for
                // example with surrounding whitespace.
                this.fingerprints.setTimeZoneInMinutes(Integer.parseInt(value));
                return;
            }
            case "transportServiceUrl": {
                this.fingerprints.setTransportServiceUrl(value);
                return;
            }
            case "crmId": {
                this.fingerprints.setCrmId(value);
                return;
            }
            case "hwId": {
                this.fingerprints.setHwId(value);
                return;
            }
            case "installationId": {
                this.fingerprints.setInstallationId(value);
                return;
            }
            case "installationPath": {
                this.fingerprints.setInstallationPath(value);
                return;
            }
            case "r": {
                // The same object is shared, so fingerprint fields set after r closes still reach
                // the response.
                result.setFingerprints(this.fingerprints);
                break;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Appends, as SAX may hand one element's text over in several calls.
        value += new String(ch, start, length);
    }
}
