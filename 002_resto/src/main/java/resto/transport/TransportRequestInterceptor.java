/*
 * Adds the current thread's full correlation id as a correlationId header on each transport
 * request.
 */
package resto.transport;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import resto.tracing.TraceUtils;

public class TransportRequestInterceptor implements RequestInterceptor {
    @Override
    public void apply(RequestTemplate template) {
        // With no id set for this thread, TraceUtils.get() gives EMPTY, and EMPTY's id is sent.
        template.header("correlationId", TraceUtils.get().getId());
    }
}
