package resto.front.order.discount.flyer;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.order.RemovalType;

/**
 * A discount given by a flyer; the items it makes free are removed from the order with its
 * removal type, and still count as sold.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class FlyerDiscountType extends LocalizableNamePersistedEntity {
    /**
     * Kept in this type's JSON as the removal type's id, so that removal type must be loaded to
     * read it back.
     */
    @NotNull
    private RemovalType removalType;

    protected FlyerDiscountType() {
    }

    public FlyerDiscountType(@NotNull Guid id, @NotNull String name, @NotNull RemovalType removalType) {
        super(id, name);
        this.removalType = removalType;
    }

    @NotNull
    public RemovalType getRemovalType() {
        return removalType;
    }
}
