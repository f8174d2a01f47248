package resto.config;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.back.store.Store;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A section of the restaurant (a hall, a kitchen...): its default store, and for each cooking
 * place type the section that cooks for it.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class RestaurantSection extends LocalizableNamePersistedEntity {
    @Nullable
    private Store defaultStore;

    /**
     * Cooking place type id to section id: sections load together, so references to them are
     * kept as ids.
     */
    private HashMap<Guid, Guid> cookingPlaceIds = new HashMap<>();

    protected RestaurantSection() {
    }

    public RestaurantSection(@NotNull Guid id, @NotNull String name, @Nullable Store defaultStore,
                             @NotNull Map<CookingPlaceType, RestaurantSection> cookingPlaces) {
        super(id, name);
        this.defaultStore = defaultStore;
        // Only ids are kept, so later changes to the map do not reach the section. A section may
        // also point to one that is not yet loaded.
        cookingPlaces.forEach((type, section) -> cookingPlaceIds.put(type.getId(), section.getId()));
    }

    @Nullable
    public Store getDefaultStore() {
        return defaultStore;
    }

    /**
     * The section that cooks the dishes of the type sold here; null when none is set.
     */
    @Nullable
    public RestaurantSection getCookingPlaceByType(@NotNull CookingPlaceType type) {
        // Looked up by the type's id, so any instance with the same id matches.
        Guid sectionId = cookingPlaceIds.get(type.getId());
        // Resolved from the entity manager on each call. It also gives null when the section id is
        // not held or belongs to another class.
        return sectionId == null ? null : RSL.get(EntityManager.class).get(RestaurantSection.class, sectionId);
    }
}
