/*
 * Turns failed Feign responses into exceptions: a 401 becomes retryable, carrying the body text as
 * its message, and any other status a plain RuntimeException naming the method and response.
 */
package resto.fingerprints;

import feign.Response;
import feign.RetryableException;
import feign.codec.ErrorDecoder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import resto.util.StreamUtils;

public class RmsFingerprintsErrorDecoder implements ErrorDecoder {

    @Override
    public Exception decode(String methodKey, Response response) {
        String message = getMessage(response);

        if (response.status() == 401) {
            // A null retry-after date leaves the timing of the retry to the Feign retryer.
            return new RetryableException(message, null);
        }

        return new RuntimeException(String.format("Request failed. Method: '%s', response: %s", methodKey, response));
    }

    private String getMessage(Response response) {
        String message = "";
        // Any read failure, including a null body, is swallowed and leaves the message empty.
        try (InputStream is = response.body().asInputStream()) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamUtils.copy(is, outputStream);
            // Decoded with the platform default charset.
            message = new String(outputStream.toByteArray());
        } catch (Exception e) { }

        return message;
    }
}
