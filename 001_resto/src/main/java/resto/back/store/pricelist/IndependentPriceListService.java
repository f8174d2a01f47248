/*
 * Remote operations for price lists not tied to a supplier, all working on the table under the
 * single KEY_EMPTY key. Saving goes through the shared helper, which trims, validates and writes
 * each list. One variant also stores the default deviation action on the corporation.
 */
package resto.back.store.pricelist;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.RSL;
import resto.db.Guid;
import resto.front.AllowableDeviationAction;
import resto.rpc.RemoteService;

/**
 * Сервис для работы с независимыми прайс-листами
 */
@RemoteService(name = "independentPriceLists")
public class IndependentPriceListService {

    /**
     * Сохранить или обновить прайс-листы и задать действие при отклонении по умолчанию
     * @param priceLists набор прайс-листов
     */
    @Op
    public static PriceListSaveResult updatePriceListWithSettings(
            @Arg("priceLists") Collection<IndependentPriceList> priceLists,
            @Arg("deleteWithSameDate") boolean deleteItemWithSameDate,
            @Arg("saveWithErrors") boolean saveWithErrors,
            @Arg("defaultDeviationAction") AllowableDeviationAction defaultDeviationAction) {

        // Runs first, so if validation errors make the helper throw, the corporation's default
        // deviation action stays unchanged.
        PriceListSaveResult result = IncomingPriceListServiceHelper.updatePriceLists(
                RSL.get(IndependentPriceListTable.class),
                priceLists,
                deleteItemWithSameDate,
                saveWithErrors
        );

        Corporation corporation = CorporationService.getCorporation();
        // The value is stored as given, with no checks here.
        corporation.setDefaultDeviationAction(defaultDeviationAction);

        return result;
    }

    /**
     * Сохранить или обновить прайс-листы
     * @param priceLists набор прайс-листов
     */
    public static PriceListSaveResult updatePriceLists(
            @Arg("priceLists") Collection<IndependentPriceList> priceLists,
            @Arg("deleteWithSameDate") boolean deleteItemWithSameDate,
            @Arg("saveWithErrors") boolean saveWithErrors) {

        // Same save as updatePriceListWithSettings, but it leaves the corporation's deviation
        // setting alone.
        return IncomingPriceListServiceHelper.updatePriceLists(
                RSL.get(IndependentPriceListTable.class),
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
        RSL.get(IndependentPriceListTable.class).deleteItem(priceListId, false);
    }

    /**
     * Возвращает список прайс-листов
     * @return список прайс-листов
     */
    @Op
    public static Collection<IndependentPriceList> getIndependentPriceListsAll() {
        // All independent lists share KEY_EMPTY, so this returns every independent price list in
        // the table.
        return RSL.get(IndependentPriceListTable.class)
                .getAll(IndependentPriceList.KEY_EMPTY);
    }

    @Op
    @Nullable
    public static IndependentPriceList getIndependentPriceListByDate(@Arg("date") Date date) {
        // Returns null when the table has no list for this date under KEY_EMPTY.
        return RSL.get(IndependentPriceListTable.class)
                .getByDate(IndependentPriceList.KEY_EMPTY, date);
    }
}
