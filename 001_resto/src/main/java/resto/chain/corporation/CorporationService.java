package resto.chain.corporation;

import org.jetbrains.annotations.NotNull;

import resto.RSL;
import resto.db.EntityManager;
import resto.db.Guid;

public final class CorporationService {

    private CorporationService() {
    }

    /**
     * The corporation; the first call on an empty database saves a new one.
     */
    @NotNull
    public static Corporation getCorporation() {
        // Only the first corporation that is not deleted is used. If there are several, the
        // manager's iteration order decides which one.
        for (Corporation corporation : RSL.get(EntityManager.class).getAllNotDeletedCopy(Corporation.class)) {
            return corporation;
        }
        // Saved at once so that later calls find it instead of making another.
        Corporation corporation = new Corporation(Guid.next());
        corporation.save();
        return corporation;
    }

    /**
     * This server's place in the corporation: the corporation, which knows the server's
     * department.
     */
    @NotNull
    public static Corporation getRMSCorporatedHierarchy() {
        return getCorporation();
    }
}
