package resto.replication;

/**
 * An entity numbered by the server-wide revision of its last change, so that changes after a
 * revision can be exported.
 */
public interface WithGlobalRevision {
    /**
     * RevisionHelper sets this from RevisionDao on each local change.
     */
    int getRevision();

    void setRevision(int revision);
}
