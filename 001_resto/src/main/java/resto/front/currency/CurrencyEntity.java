/*
 * A currency kept as JSON by PersistedEntityLoader in a table of its own, with its id and name
 * passed to LocalizableNamePersistedEntity.
 */
package resto.front.currency;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A currency payments can be taken in.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CurrencyEntity extends LocalizableNamePersistedEntity {

    protected CurrencyEntity() {
    }

    public CurrencyEntity(@NotNull Guid id, @NotNull String name) {
        super(id, name);
    }
}
