/*
 * Keeps a correlation id for the current thread. The short id lives in the SLF4J MDC, and a static
 * map turns it back into the full CorrelationId. get(request) pulls an id from an incoming request
 * or creates one, set installs it, get() reads it back, and clean removes both the MDC key and the
 * map entry. A set with no matching clean leaves its entry in the map.
 */
package resto.tracing;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class TraceUtils {
    private static final Logger log = LoggerFactory.getLogger(TraceUtils.class);
    private static final String CORRELATION_NAME = "correlationId";
    /**
     * Maps the short id stored in MDC to the full correlation id; shared by all threads, so
     * synchronized.
     */
    private static final Map<String, CorrelationId> shortToIdMapping = Collections.synchronizedMap(new HashMap<>());

    @NotNull
    public static CorrelationId getNew() {
        return new CorrelationId(generateId());
    }

    @NotNull
    public static CorrelationId get(@NotNull final HttpServletRequest request) {
        // Lookup order is the correlationId query parameter, then the X-Resto-CorrelationId
        // header, then a correlationId cookie. The first non-null value wins, and if none is found
        // a random UUID is made.
        String correlationId = request.getParameter(CORRELATION_NAME);
        if (correlationId == null) {
            correlationId = request.getHeader("X-Resto-CorrelationId");
        }
        if (correlationId == null && request.getCookies() != null) {
            correlationId = Arrays.stream(request.getCookies()).filter(c -> c.getName().equals(CORRELATION_NAME)).map(Cookie::getValue).findFirst().orElse(null);
        }
        return (correlationId == null) ? new CorrelationId(generateId()) : new CorrelationId(correlationId);
    }

    @NotNull
    public static CorrelationId get() {
        String shortCorrelationId = MDC.get(CORRELATION_NAME);
        // Returns EMPTY when the MDC holds no short id or the map has no entry for it.
        return shortToIdMapping.getOrDefault(shortCorrelationId, CorrelationId.EMPTY);
    }

    public static void set(@NotNull final CorrelationId correlation) {
        // EMPTY is never stored, so the thread keeps whatever id it had before.
        if (correlation.equals(CorrelationId.EMPTY)) return;
        String existedShortId = MDC.get(CORRELATION_NAME);
        if (existedShortId != null) {
            CorrelationId existedCorrelation = shortToIdMapping.get(existedShortId);
            // A different id already on this thread is logged and its map entry removed before the
            // new one is stored. Setting an equal id again just rewrites the same entry.
            if (existedCorrelation != null && !existedCorrelation.equals(correlation)) {
                log.warn(String.format("Replace existed correlationId with new one: '%s', '%s'", existedCorrelation.getId(), correlation.getId()));
                shortToIdMapping.remove(existedCorrelation.getShortId());
            }
        }
        shortToIdMapping.put(correlation.getShortId(), correlation);
        MDC.put(CORRELATION_NAME, correlation.getShortId());
    }

    public static void clean() {
        String shortCorrelationId = MDC.get(CORRELATION_NAME);
        if (shortCorrelationId != null) {
            // The map entry is removed before the MDC key, so the static map drops ids that are no
            // longer in use.
            CorrelationId correlation = shortToIdMapping.remove(shortCorrelationId);
            log.debug(String.format("Cleanup correlationId '%s'", correlation.getId()));
            MDC.remove(CORRELATION_NAME);
        }
    }

    @NotNull
    private static String generateId() {
        return UUID.randomUUID().toString();
    }
}
