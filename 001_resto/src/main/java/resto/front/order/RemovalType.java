package resto.front.order;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A reason for removing an item from an order; with writeoff the item's products are written off.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class RemovalType extends LocalizableNamePersistedEntity {
    /**
     * Kept inside the JSON data, not in a column of its own. Tells whether a removal of this type
     * writes the products off.
     */
    private boolean writeoff;

    protected RemovalType() {
    }

    public RemovalType(@NotNull Guid id, @NotNull String name, boolean writeoff) {
        super(id, name);
        this.writeoff = writeoff;
    }

    public boolean isWriteoff() {
        return writeoff;
    }
}
