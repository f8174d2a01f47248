/*
 * In-memory stop-list storage for AEM mode, reading from a memory entity manager. Two indexed
 * views, one by group and one by the product/size/group triple, are registered in the constructor
 * and serve the keyed lookups. Other reads go straight to the manager. Revision-based queries are
 * supported only for a negative revision, which returns everything. Saves and deletes mirror the
 * database version: revision checks, then save or update, and a DeletedEntity tombstone on delete.
 */
package resto.frontnet.dao;

import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.javatuples.Triplet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoContexts;
import resto.core.ServiceContext;
import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.deleted.DeletedEntity;
import resto.frontnet.stopList.StopListItem;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IndexedView;
import resto.replication.RevisionHelper;

/**
 * Версия DAO элементов стоп-листа для работы в режиме AEM.
 */
@ServiceContext(RestoContexts.AEM)
public class LoadedStopListItemDao implements StopListItemDao {

    @NotNull
    private final EntityManager entityManager;
    /**
     * Both views are keyed by getter values and sorted by entity id; they answer the group and
     * triple lookups without a full scan.
     */
    private final IndexedView<StopListItem, Guid, Guid> indexByGroup;
    private final IndexedView<StopListItem, Triplet<Guid, Guid, Guid>, Guid> indexByProductSizeGroup;

    public LoadedStopListItemDao(@NotNull AbstractMemoryEntityManager entityManager) {
        // Key is the group id, so items with a null group form their own bucket under a null key.
        indexByGroup = new DefaultIndexedView<>(
                "StopListItem_group",
                StopListItem::getGroupId,
                IndexHashingStrategy.EQUALITY,
                Predicates.alwaysTrue(),
                Entity.FUNCTION_ID, Ordering.natural(),
                Entity.FUNCTION_ID, Ordering.natural()
        );
        // Composite key of product, size and group. getStopListItemsBy must build its key in the
        // same order to hit it.
        indexByProductSizeGroup = new DefaultIndexedView<>(
                "StopListItem_productSizeGroup",
                stopListItem -> Triplet.with(stopListItem.getProductId(), stopListItem.getProductSizeId(), stopListItem.getGroupId()),
                IndexHashingStrategy.EQUALITY,
                Predicates.alwaysTrue(),
                Entity.FUNCTION_ID, Ordering.natural(),
                Entity.FUNCTION_ID, Ordering.natural()
        );
        this.entityManager = entityManager;
        // The lookups below rely on these registrations; the views exist only inside this DAO.
        entityManager.addIndexedView(StopListItem.class, indexByGroup);
        entityManager.addIndexedView(StopListItem.class, indexByProductSizeGroup);
    }

    @NotNull
    @Override
    public Collection<StopListItem> getAllStopListItems() {
        return entityManager.getAll(StopListItem.class);
    }

    @NotNull
    @Override
    public Collection<StopListItem> getAllStopListItems(final int revision) {
        // A negative revision is taken as a request for the full set; for example, -1 returns
        // every item, while 0 or any positive value throws.
        if (revision < 0) {
            return getAllStopListItems();
        } else {
            throw new NotImplementedException("in-memory revision update request not implemented");
        }
    }

    @NotNull
    @Override
    public Set<Guid> getDeletedStopListItemIds(final int revision) {
        // Throws for every revision value, since deleted ids are not tracked in memory.
        throw new NotImplementedException("in-memory revision update request not implemented");
    }

    @Nullable
    @Override
    public StopListItem getStopListItemById(@NotNull Guid stopListItemId) {
        return entityManager.get(StopListItem.class, stopListItemId);
    }

    @NotNull
    @Override
    public Collection<StopListItem> getStopListItemsBy(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        // The key uses the same field order as the index function. For example, (p, null, g) asks
        // for items of product p with no size in group g.
        return indexByProductSizeGroup.getAll(Triplet.with(productId, productSizeId, groupId));
    }

    @NotNull
    @Override
    public Collection<StopListItem> getStopListItemsForGroup(@Nullable Guid groupId) {
        return indexByGroup.getAll(groupId);
    }

    @NotNull
    @Override
    public Collection<StopListItem> getStopListItemsForNotNullGroup() {
        // No index covers non-null groups, so this scans all items and keeps those with a group
        // id.
        return entityManager.getAll(StopListItem.class)
                .stream()
                .filter(stopListItem -> stopListItem.getGroupId() != null)
                .collect(Collectors.toList());
    }

    @Override
    public void saveOrUpdateStopListItem(@NotNull StopListItem stopListItem) {
        final StopListItem localStopListItem = entityManager.get(StopListItem.class, stopListItem.getId());
        // The stored copy decides the outcome: no write when RevisionHelper rejects the incoming
        // item.
        if (RevisionHelper.isShouldUpdate(localStopListItem, stopListItem)) {
            RevisionHelper.updateLocalRevision(stopListItem);
            // Chooses save for an item the manager does not hold yet, and update for a known one.
            if (localStopListItem == null) {
                stopListItem.save();
            } else {
                stopListItem.update();
            }
        }
    }

    @Override
    public void deleteStopListItem(@NotNull StopListItem stopListItem) {
        // No lookup is made first; a tombstone is saved and then the item is deleted through its
        // own methods.
        final DeletedEntity deletedEntity = new DeletedEntity(stopListItem, null);
        deletedEntity.save();
        stopListItem.delete();
    }
}
