/*
 * Saves batches of incoming price lists into a date-keyed table, and blocks product type changes
 * that clash with existing price lists. For each list, updatePriceLists first trims dates and
 * stamps audit info with fixDates, then collects validation errors with checkPriceList, then
 * writes the list. Errors from every list are gathered before it decides whether to return them or
 * throw. checkPriceListsOnProductUpdate works on its own and scans all supplier and independent
 * price lists for the product being changed.
 */
package resto.back.store.pricelist;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.back.timetable.TimeTable;
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.RSL;
import resto.db.EntityManager;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.validate.SimpleValidationInfo;

public class IncomingPriceListServiceHelper {

    public static <T extends AbstractIncomingPriceList<?, ?>> PriceListSaveResult updatePriceLists(
            TimeTable<?, T> priceListTable,
            Collection<T> priceLists,
            boolean deleteItemWithSameDate,
            boolean saveWithErrors) {

        List<String> messages = new ArrayList<String>();

        // Every list is written to the table even when it has errors; the error decision is made
        // only after the whole batch is processed.
        for (T priceList : priceLists) {
            // обрезаем время в датах прайс-листа
            fixDates(priceList);

            // валидируем прайс-лист
            messages.addAll(checkPriceList(priceList));

            // записываем в таблицу TimeTable
            priceListTable.insertOrUpdateItem(priceList, deleteItemWithSameDate);
        }

        // With saveWithErrors set, the messages come back in the result instead of an exception;
        // an empty batch yields a result with no messages.
        if (saveWithErrors || messages.isEmpty())
            return new PriceListSaveResult(messages);

        // The messages from all lists are joined, one per line, into a single displayable error.
        throw new DisplayableException(String.join("\n", messages));
    }

    public static List<String> checkPriceList(AbstractIncomingPriceList<?, ?> priceList) {
        SimpleValidationInfo validationInfo = new SimpleValidationInfo();
        priceList.validate(validationInfo);
        return validationInfo.getErrorsList();
    }

    public static void fixDates(AbstractIncomingPriceList<?, ?> incomingPriceList) {
        final Date dateFrom = incomingPriceList.getDateFrom();
        if (dateFrom != null) {
            // Joda LocalDate drops the time of day, so a date at 14:30 becomes midnight of the
            // same day in the default time zone; null dates are left as they are.
            incomingPriceList.setDateFrom(new LocalDate(dateFrom).toDate());
        }

        final Date dateTo = incomingPriceList.getDateTo();
        if (dateTo != null) {
            incomingPriceList.setDateTo(new LocalDate(dateTo).toDate());
        }

        final User user = TerminalSessionImpl.getUserSafe();
        final Date currDate = new Date();
        incomingPriceList.setModifiedInfo(new OperationInfo(currDate, user));
        // Creation info is set only when none exists yet, so later saves keep the original creator
        // and time while the modification info is refreshed.
        if (incomingPriceList.getCreatedInfo() == null) {
            incomingPriceList.setCreatedInfo(new OperationInfo(currDate, user));
        }
        incomingPriceList.setModifiedInfo(new OperationInfo(currDate, user));
    }

    public static void checkPriceListsOnProductUpdate(Product productToUpdate, @Nullable Product originalProduct){
        // Only a change into a forbidden type is checked; a new product with no original, or an
        // unchanged type, skips the scan.
        final boolean isForbiddenType = originalProduct != null && originalProduct.getType() != productToUpdate.getType() &&
                AbstractIncomingPriceListItem.FORBIDDEN_PRODUCT_TYPES.contains(productToUpdate.getType());
        if (isForbiddenType){
            //проверяем не содержится ли продукт в каком либо прайс-листе
            Collection<AbstractIncomingPriceList<?, ? extends AbstractIncomingPriceListItem>> priceLists =
                    Lists.newArrayList();
            priceLists.addAll(RSL.get(EntityManager.class).getAll(SupplierPriceList.class));
            priceLists.addAll(RSL.get(EntityManager.class).getAll(IndependentPriceList.class));

            for (AbstractIncomingPriceList<?, ? extends  AbstractIncomingPriceListItem> priceList : priceLists){
                for (AbstractIncomingPriceListItem priceListItem : priceList.getItems()){
                    final Product nativeProduct = priceListItem.getNativeProduct();
                    // Throws on the first item whose product has the same id but a type different
                    // from the updated one.
                    if (nativeProduct.getId().equals(productToUpdate.getId()) &&
                            nativeProduct.getType() != productToUpdate.getType())
                        throw DisplayableException.error(RestoServerErrors.ProductTypeCannotBeChangedAsUsedInPriceLists,
                                LocalizationUtil.getEnumName(productToUpdate.getType()));
                }
            }
        }
    }
}
