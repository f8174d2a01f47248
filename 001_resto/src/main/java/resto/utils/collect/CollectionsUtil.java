package resto.utils.collect;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public final class CollectionsUtil {

    private CollectionsUtil() {
    }

    /**
     * The size of the collection, or null for a null collection.
     */
    @Nullable
    public static Integer tryGetSize(@Nullable Collection<?> collection) {
        // Null tells a missing collection from an empty one, which gives 0.
        return collection == null ? null : collection.size();
    }
}
