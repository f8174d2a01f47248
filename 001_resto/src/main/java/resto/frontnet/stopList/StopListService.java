/*
 * Serves the stop list (items keyed by product, optional size and optional group, each with an
 * amount and a type) to fronts and applies changes to it through StopListItemDao, which every
 * method fetches from RSL. Fronts read it incrementally by revision, setter entities are applied
 * by mode, and amounts are set, summed, removed or merged per key. Setting a key always deletes
 * its existing items before saving one new item, so a key set this way holds a single item. A
 * "stop list item added" event fires only when a set replaced nothing, and a "removed" event fires
 * only when a delete actually removed something.
 */
package resto.frontnet.stopList;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.javatuples.Triplet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.RSL;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.revisions.RevisionDao;
import resto.event.FrontEvents;
import resto.front.CafeSetup;
import resto.frontnet.dao.StopListItemDao;
import resto.frontnet.dto.StopListUpdateDto;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.exceptions.EnumNotImplementedException;
import resto.utils.math.Decimal;

@RemoteService(name = "stopList")
public class StopListService {
    /**
     * Turning group mode on passes a null group to the group-scoped delete; turning it off deletes
     * every item whose group is not null.
     */
    public static void onUseStopListForGroupChanged(boolean useStopListForGroup) {
        if (useStopListForGroup) {
            RSL.get(StopListItemDao.class).deleteAllStopListItems(null);
        } else {
            RSL.get(StopListItemDao.class).deleteAllStopListItemsForNotNullGroup();
        }
    }

    public static boolean isUseStopListForGroup() {
        return CafeSetup.getCafe().isUseStopListForGroup();
    }

    @Op(dontSendEntityUpdates = true)
    @UsesDB(requiresSync = false)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static StopListUpdateDto getStopListUpdate(@Arg("knownRevision") int knownRevision) {
        // A negative revision asks for everything: with -1 all items are returned and no deleted
        // ids, while with 5 the DAO's items and deleted ids for revision 5 are returned.
        boolean isFullUpdate = knownRevision < 0;
        // The max exportable revision is read before the items and is sent as the revision this
        // update reaches.
        int revisionTo = RSL.get(RevisionDao.class).getMaxExportableRevision();
        StopListUpdateDto result = new StopListUpdateDto(revisionTo, isFullUpdate);

        Collection<StopListItem> items = isFullUpdate ?
                RSL.get(StopListItemDao.class).getAllStopListItems() :
                RSL.get(StopListItemDao.class).getAllStopListItems(knownRevision);
        result.getCurrentStopListItems().addAll(items);
        // Deleted ids go only into incremental updates, because a full update already lists every
        // current item.
        if (knownRevision >= 0) {
            result.getDeletedStopListItemIds().addAll(
                    RSL.get(StopListItemDao.class).getDeletedStopListItemIds(knownRevision));
        }

        return result;
    }

    public static void processSetter(@NotNull StopListSetterByItem setter) {
        StopListItemDao dao = RSL.get(StopListItemDao.class);
        switch (setter.getMode()) {
            case SAVE_OR_UPDATE_ITEM:
                dao.saveOrUpdateStopListItem(setter.getStopListItem());
                break;
            case REPLACE_ALL_WITH_ITEM:
                StopListItem item = setter.getStopListItem();
                // All items with the same product, size and group are removed first, so the saved
                // item is the only one left for that key.
                dao.deleteStopListItemsBy(item.getProductId(), item.getProductSizeId(), item.getGroupId());
                dao.saveOrUpdateStopListItem(setter.getStopListItem());
                break;
            case DELETE_ITEM:
                dao.deleteStopListItemIfExists(setter.getStopListItem());
                break;
            default:
                // Any mode without a case here is rejected instead of being silently ignored.
                throw new EnumNotImplementedException(setter.getMode());
        }
    }

    public static void processSetter(@NotNull StopListSetterDeleteByKey setter) {
        StopListItemDao dao = RSL.get(StopListItemDao.class);
        dao.deleteStopListItemsBy(setter.getProductId(), setter.getProductSizeId(), setter.getGroupId());
    }

    public static void processSetter(@NotNull StopListSetterDeleteByGroup setter) {
        StopListItemDao dao = RSL.get(StopListItemDao.class);
        dao.deleteAllStopListItems(setter.getGroupId());
    }

    /**
     * Common amounts are the ones stored with a null group.
     */
    public static void setCommonAmount(@NotNull Guid productId, @Nullable Guid productSizeId, @NotNull BigDecimal productAmount, @NotNull StopListItemType type) {
        setAmount(productId, productSizeId, null, productAmount, type);
    }

    public static void setAmount(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId, @NotNull BigDecimal productAmount, @NotNull StopListItemType type) {
        // Converts the amount to Decimal and stamps the item with the current terminal session's
        // operation info.
        setAmount(productId, productSizeId, groupId, Decimal.valueOf(productAmount), type, TerminalSessionImpl.getOperationInfo());
    }

    private static void setAmount(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId, @NotNull Decimal productAmount, @NotNull StopListItemType type, @Nullable OperationInfo operationInfo) {
        // The delete result tells whether the key was already on the stop list, and it decides
        // whether the added event fires below.
        boolean anyDeleted = RSL.get(StopListItemDao.class).deleteStopListItemsBy(productId, productSizeId, groupId);
        // Each call creates a fresh Guid, so a replaced item never keeps its old id.
        StopListItem newItem = new StopListItem(Guid.next(), productId, productSizeId, groupId, productAmount, type);
        newItem.setModifiedInfo(operationInfo);
        RSL.get(StopListItemDao.class).saveOrUpdateStopListItem(newItem);
        if (!anyDeleted) {
            FrontEvents.stopListItemAdded(RSL.get(EntityManager.class).getStrict(Product.class, productId));
        }
    }

    @Nullable
    public static BigDecimal getCommonAmount(@NotNull Guid productId, @Nullable Guid productSizeId) {
        return getAmount(productId, productSizeId, null);
    }

    /**
     * Если элементы стоп-листа не найдены - возвращает null
     */
    @Nullable
    public static BigDecimal getAmount(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        // The items for the key are summed; for example, amounts 2 and 3 give 5. Returning null
        // when there are none keeps "not on the stop list" apart from a zero amount.
        Collection<StopListItem> items = RSL.get(StopListItemDao.class)
                .getStopListItemsBy(productId, productSizeId, groupId);
        if (items.isEmpty()) {
            return null;
        } else {
            return items.stream().map(StopListItem::getAmount).reduce(Decimal.ZERO, Decimal::add).toBigDecimal();
        }
    }

    public static void removeFromStopList(@NotNull Guid productId, @Nullable Guid productSizeId) {
        removeFromStopList(productId, productSizeId, null);
    }

    public static void removeFromStopList(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        // The removed event fires only when at least one item was deleted, so removing an absent
        // key is silent.
        if (RSL.get(StopListItemDao.class).deleteStopListItemsBy(productId, productSizeId, groupId)) {
            FrontEvents.stopListItemRemoved(RSL.get(EntityManager.class).getStrict(Product.class, productId));
        }
    }

    public static void mergeStopListItems() {
        Map<Triplet<Guid, Guid, Guid>, List<StopListItem>> itemsByKey = RSL.get(StopListItemDao.class)
                .getAllStopListItems().stream()
                .collect(Collectors.groupingBy(sli -> Triplet.with(sli.getProductId(), sli.getProductSizeId(), sli.getGroupId())));
        for (Map.Entry<Triplet<Guid, Guid, Guid>, List<StopListItem>> entry : itemsByKey.entrySet()) {
            if (entry.getValue().size() == 1) {
                continue;
            }
            // Only infos with a date are compared, and the newest one is copied as a new
            // OperationInfo with the same date and user; if none has a date, the current session's
            // info is used.
            Optional<OperationInfo> latestModifiedInfo = entry.getValue().stream()
                    .map(StopListItem::getModifiedInfo)
                    .filter(Objects::nonNull)
                    .filter(oi -> oi.getDate() != null)
                    .max(Comparator.comparing(OperationInfo::getDate));
            OperationInfo mergeOperationInfo = latestModifiedInfo
                    .map(operationInfo -> new OperationInfo(operationInfo.getDate(), operationInfo.getUser()))
                    .orElseGet(TerminalSessionImpl::getOperationInfo);

            // For example, two items with amounts 1 and 4 under one key become a single S_MERGER
            // item of 5 carrying the later date. Because setAmount deletes existing items first,
            // no added event fires here.
            Decimal totalAmount = entry.getValue().stream().map(StopListItem::getAmount).reduce(Decimal.ZERO, Decimal::add);
            setAmount(entry.getKey().getValue0(), entry.getKey().getValue1(), entry.getKey().getValue2(), totalAmount,
                    StopListItemType.S_MERGER, mergeOperationInfo);
        }
    }
}
