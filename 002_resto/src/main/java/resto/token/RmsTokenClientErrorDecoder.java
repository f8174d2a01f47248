/*
 * Turns every error response from a token request into a RuntimeException that names the Feign
 * method key and the response.
 */
package resto.token;

import feign.Response;
import feign.codec.ErrorDecoder;

public class RmsTokenClientErrorDecoder implements ErrorDecoder {
    @Override
    public Exception decode(String methodKey, Response response) {
        return new RuntimeException(String.format("Token request failed. Method: '%s', response: %s", methodKey, response));
    }
}
