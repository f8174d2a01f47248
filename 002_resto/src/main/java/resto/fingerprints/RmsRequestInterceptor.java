/*
 * Adds fixed protocol headers and the current trace id as correlation id to every RMS request.
 */
package resto.fingerprints;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import resto.tracing.TraceUtils;

public class RmsRequestInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate template) {
        template.header("X-Resto-Protocol-Version", "6.3.1136.0");
        template.header("X-Resto-Protocol-Changes", "ApiV3");
        // Read per request, so the header follows whatever TraceUtils.get returns at that moment.
        template.header("X-Resto-CorrelationId", TraceUtils.get().getId());
    }
}
