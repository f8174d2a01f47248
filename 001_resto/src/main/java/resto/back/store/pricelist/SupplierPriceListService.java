/*
 * Remote operations for supplier price lists, which the table keys by the supplier user. Saving
 * and deletion go through the shared helper and the table. Reads first load the supplier by id,
 * then ask the table for that supplier's lists, either for all dates or for one date across
 * several suppliers.
 */
package resto.back.store.pricelist;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.RSL;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;
import resto.rpc.RemoteService;

/**
 * Сервис для работы с прайс-листами поставщиков
 */
@RemoteService(name = "supplierPriceLists")
public class SupplierPriceListService {


    /**
     * Сохранить или обновить прайс-листы
     * @param priceLists набор прайс-листов
     */
    @Op
    public static PriceListSaveResult updatePriceLists(
            @Arg("priceLists") Collection<SupplierPriceList> priceLists,
            @Arg("deleteWithSameDate") boolean deleteItemWithSameDate,
            @Arg("saveWithErrors") boolean saveWithErrors) {

        // Trims, validates and writes each list, and throws on errors unless saveWithErrors is
        // set.
        return IncomingPriceListServiceHelper.updatePriceLists(
                RSL.get(SupplierPriceListTable.class),
                priceLists,
                deleteItemWithSameDate,
                saveWithErrors
        );
    }

    /**
     * Удалить прайс-лист с идентификатором priceListId из базы
     * @param priceListId идентификатор прайс-листа
     */
    @Op
    public static void deletePriceList(@Arg("priceListId") Guid priceListId) {
        RSL.get(SupplierPriceListTable.class).deleteItem(priceListId, false);
    }

    /**
     * Возвращает список прайс-листов поставщика
     * @param supplierId идентификатор поставщика
     * @return  список прайс-листов поставщика
     */
    @Op
    public static Collection<SupplierPriceList> getSupplierPriceLists(@Arg("supplierId") Guid supplierId) {
        // The supplier is loaded with getStrict before the table query, because the table is keyed
        // by the User object rather than its id.
        User supplier = RSL.get(EntityManager.class).getStrict(User.class, supplierId);
        return RSL.get(SupplierPriceListTable.class).getAll(supplier);
    }

    @Nullable
    private static SupplierPriceList getBySupplierAndDate(Guid supplierId, Date date, SupplierPriceListTable priceListTable) {
        User supplier = RSL.get(EntityManager.class).getStrict(User.class, supplierId);
        // Returns null when the supplier has no list for that date.
        return priceListTable.getByDate(supplier, date);
    }

    @Op
    @NotNull
    public static Collection<SupplierPriceList> getBySuppliersAndDate(@Arg("supplierIds") Collection<Guid> supplierIds,
                                                                      @Arg("date") Date date) {
        // A set, so a price list found again for a repeated supplier id is kept once; an empty id
        // collection gives an empty set, never null.
        Collection<SupplierPriceList> priceLists = new HashSet<>();
        // Fetched once and reused for every supplier in the loop.
        SupplierPriceListTable priceListTable = RSL.get(SupplierPriceListTable.class);

        for (Guid supplierId : supplierIds) {
            // Suppliers with no list for the date are skipped instead of adding null.
            CollectionUtils.addIgnoreNull(priceLists, getBySupplierAndDate(supplierId, date, priceListTable));
        }

        return priceLists;
    }
}
