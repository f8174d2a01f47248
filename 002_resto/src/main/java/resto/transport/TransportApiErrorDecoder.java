/*
 * Turns every error response from the transport API into a RuntimeException that carries the Feign
 * method key and the response.
 */
package resto.transport;

import feign.Response;
import feign.codec.ErrorDecoder;

public class TransportApiErrorDecoder implements ErrorDecoder {
    @Override
    public Exception decode(String methodKey, Response response) {
        return new RuntimeException(String.format("Request to Transport API failed. Method: '%s', response: %s", methodKey, response));
    }
}
