/*
 * Holds the result of an update check, an update package URI and the last system version, read
 * from the server's JSON with Gson's streaming JsonReader.
 */
package resto.transport;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckForUpdateResponse {
    private static final Logger log = LoggerFactory.getLogger(CheckForUpdateResponse.class);
    private String updatePackageUri;
    private String lastSystemVersion;

    // Parses the response by hand; JSON null values leave the fields unset.
    public static CheckForUpdateResponse of(@NotNull String json) {
        CheckForUpdateResponse result = new CheckForUpdateResponse();
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            // Malformed JSON raises an IOException, which is logged. The result filled in so far
            // is still returned, with unread fields left null.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("updatePackageUri")) {
                    // Peeking first sends a JSON null to nextNull rather than nextString, so the
                    // field is not set.
                    JsonToken token = reader.peek();
                    if (token.equals(JsonToken.NULL)) {
                        reader.nextNull();
                    } else {
                        result.setUpdatePackageUri(reader.nextString());
                    }
                } else if (name.equals("lastSystemVersion")) {
                    JsonToken token = reader.peek();
                    if (token.equals(JsonToken.NULL)) {
                        reader.nextNull();
                    } else {
                        result.setLastSystemVersion(reader.nextString());
                    }
                } else {
                    // Unknown properties of any shape are skipped, so extra fields in the response
                    // do not stop parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            log.error("Cannot parse json: {}", json, e);
        }
        // Example: {"updatePackageUri":null,"lastSystemVersion":"7.1","x":[1]} gives a null URI
        // and lastSystemVersion 7.1.
        return result;
    }
}
