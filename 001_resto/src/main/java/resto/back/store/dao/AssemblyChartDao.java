package resto.back.store.dao;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RSL;
import resto.back.store.AssemblyChart;
import resto.back.store.Product;
import resto.db.EntityManager;

/**
 * Finds the assembly charts of products among those the entity manager holds.
 */
public class AssemblyChartDao {

    public AssemblyChartDao() {
    }

    /**
     * The product's chart valid at the date: the latest one dated on or before it; null when the
     * product has none by then.
     */
    @Nullable
    public AssemblyChart getByDate(@NotNull Product product, @NotNull Date date) {
        AssemblyChart result = null;
        // Scans every chart that is not deleted on each call, so the cost grows with the charts of
        // all products.
        for (AssemblyChart chart : RSL.get(EntityManager.class).getAllNotDeletedCopy(AssemblyChart.class)) {
            // A chart dated exactly on the date counts. Of two charts with the same date, the
            // first one found wins, because only a strictly later date replaces it.
            if (product.equals(chart.getProduct()) && !chart.getDateFrom().after(date)
                    && (result == null || chart.getDateFrom().after(result.getDateFrom()))) {
                result = chart;
            }
        }
        return result;
    }
}
