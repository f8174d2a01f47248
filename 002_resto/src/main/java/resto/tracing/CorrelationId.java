package resto.tracing;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

/**
 * Correlation id of one traced run. The short id, its first eight characters, is what the log
 * context holds.
 */
@Getter
@EqualsAndHashCode
public class CorrelationId {
    public static final CorrelationId EMPTY = new CorrelationId("");

    @NotNull private final String id;

    public CorrelationId(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getShortId() {
        // Ids of eight characters or fewer come back whole; a 36-character id gives its first
        // eight.
        return id.length() > 8 ? id.substring(0, 8) : id;
    }
}
