package resto.replication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.db.revisions.RevisionDao;

/**
 * The rule by which a copy of an entity changed elsewhere (a front's, say) replaces the local one.
 */
public final class RevisionHelper {

    private RevisionHelper() {
    }

    /**
     * An incoming copy replaces the local one unless it is older: there is no local copy, or the
     * incoming one was changed at the same time or later.
     */
    public static boolean isShouldUpdate(@Nullable WithLocalRevision local, @NotNull WithLocalRevision incoming) {
        // Uses >= so an equal timestamp still replaces. For example, with local 1000, incoming
        // 1000 replaces it and 999 does not.
        return local == null || incoming.getTimestamp() >= local.getTimestamp();
    }

    /**
     * Stamps a change made on this server: the current time, no foreign node, the next part of the
     * local revision and the next global revision.
     */
    public static void updateLocalRevision(@NotNull WithLocalRevision entity) {
        entity.setTimestamp(System.currentTimeMillis());
        // Null marks a change made on this server.
        entity.setTimestampId(null);
        // Counts the local changes; it is raised by one and never reset here.
        entity.setRevisionPart(entity.getRevisionPart() + 1);
        // Only entities with a global revision take the next number from RevisionDao.
        if (entity instanceof WithGlobalRevision) {
            ((WithGlobalRevision) entity).setRevision(RSL.get(RevisionDao.class).nextRevision());
        }
    }
}
