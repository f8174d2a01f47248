package resto.back.sales;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A kind of order, such as a delivery through an aggregator.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OrderType extends LocalizableNamePersistedEntity {

    /**
     * This no-argument constructor is for the loader; application code passes the id and name.
     */
    protected OrderType() {
    }

    public OrderType(@NotNull Guid id, @NotNull String name) {
        super(id, name);
    }
}
