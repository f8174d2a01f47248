package resto.replication;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * An entity that fronts also change: the time and node of its last change decide whether an
 * incoming copy replaces the local one.
 */
public interface WithLocalRevision {
    long getTimestamp();

    void setTimestamp(long timestamp);

    /**
     * Node of the last change; null when the change was made on this server.
     */
    @Nullable
    Guid getTimestampId();

    void setTimestampId(@Nullable Guid timestampId);

    /**
     * Raised by one on each local change.
     */
    int getRevisionPart();

    void setRevisionPart(int revisionPart);
}
