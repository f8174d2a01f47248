package resto.config;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A kind of place where dishes are cooked, such as a kitchen or a bar.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CookingPlaceType extends LocalizableNamePersistedEntity {

    /**
     * Leaves the id and name unset.
     */
    protected CookingPlaceType() {
    }

    /**
     * Both the id and the name are required.
     */
    public CookingPlaceType(@NotNull Guid id, @NotNull String name) {
        super(id, name);
    }
}
