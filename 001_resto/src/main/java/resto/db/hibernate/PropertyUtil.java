package resto.db.hibernate;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class PropertyUtil {
    /**
     * Values per query, well below the number of parameters a statement may have.
     */
    private static final int PART_SIZE = 1000;

    private PropertyUtil() {
    }

    /**
     * Runs the query for each part of the values and joins the results.
     */
    @NotNull
    public static <V, R> List<R> split1(@NotNull Collection<V> values, @NotNull Function<List<V>, List<R>> query) {
        List<R> result = new ArrayList<>();
        // 2500 values run three queries of 1000, 1000 and 500, with results in part order. Empty
        // values run no query and give an empty list.
        for (List<V> part : Iterables.partition(values, PART_SIZE)) {
            result.addAll(query.apply(part));
        }
        return result;
    }
}
