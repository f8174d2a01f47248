/*
 * Stop-list item storage backed by Hibernate queries, for contexts other than AEM. Every save or
 * change advances the item's local revision: the listener does it on entity events, and
 * saveOrUpdateStopListItem does it before merging. Deletions leave a DeletedEntity record, so
 * removals can be listed by revision next to the revision-filtered item list.
 */
package resto.frontnet.dao;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoContexts;
import resto.core.ServiceContext;
import resto.db.AbstractObjectEventListener;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.deleted.DeletedEntity;
import resto.db.deleted.DeletedEntityUtils;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.frontnet.stopList.StopListItem;
import resto.replication.RevisionHelper;

/**
 * Версия DAO элементов стоп-листа для работы с БД.
 */
@ServiceContext(RestoContexts.NOT_AEM)
public class DbStopListItemDao implements StopListItemDao {

    public DbStopListItemDao(@NotNull EntityManager entityManager) {
        // Registering the listener here means every create and update event for StopListItem bumps
        // its local revision.
        entityManager.addListener(StopListItem.class, new StopListItemRevisionPartListener());
    }

    @Override
    @NotNull
    public Collection<StopListItem> getAllStopListItems() {
        return TypedCriteria.forClass(StopListItem.class).list();
    }

    @Override
    @NotNull
    public Collection<StopListItem> getAllStopListItems(final int revision) {
        // Only items whose revision matches the filter in HibernateUtil.getAllByRevision are
        // returned.
        return HibernateUtil.getAllByRevision(StopListItem.class, revision);
    }

    @Override
    @NotNull
    public Set<Guid> getDeletedStopListItemIds(final int revision) {
        // The third argument is passed as null, so no extra filter is supplied to the deleted-id
        // lookup.
        return DeletedEntityUtils.listDeletedItemIdsDb(StopListItem.class, revision, null);
    }

    @Override
    @Nullable
    public StopListItem getStopListItemById(@NotNull Guid stopListItemId) {
        // uniqueResult returns the single match, or null when no row has that id, as the @Nullable
        // contract allows.
        return TypedCriteria.forClass(StopListItem.class).add(Entity.ID.isEqualTo(stopListItemId)).uniqueResult();
    }

    @Override
    @NotNull
    public Collection<StopListItem> getStopListItemsBy(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        // All three conditions must hold. Null size or group ids go to isEqualTo unchanged, so
        // what matches for null depends on that criterion.
        return TypedCriteria.forClass(StopListItem.class)
                .add(StopListItem.PRODUCT_ID.isEqualTo(productId))
                .add(StopListItem.PRODUCT_SIZE_ID.isEqualTo(productSizeId))
                .add(StopListItem.GROUP_ID.isEqualTo(groupId))
                .list();
    }

    @Override
    @NotNull
    public Collection<StopListItem> getStopListItemsForGroup(@Nullable Guid groupId) {
        return TypedCriteria.forClass(StopListItem.class)
                .add(StopListItem.GROUP_ID.isEqualTo(groupId))
                .list();
    }

    @Override
    @NotNull
    public Collection<StopListItem> getStopListItemsForNotNullGroup() {
        return TypedCriteria.forClass(StopListItem.class)
                .add(StopListItem.GROUP_ID.isNotNull())
                .list();
    }

    @Override
    public void saveOrUpdateStopListItem(@NotNull StopListItem stopListItem) {
        final StopListItem localStopListItem = HibernateUtil.getById(StopListItem.class, stopListItem.getId());
        // An incoming item is written only when RevisionHelper judges it should replace the stored
        // copy; otherwise the call does nothing.
        if (RevisionHelper.isShouldUpdate(localStopListItem, stopListItem)) {
            // The revision is bumped before merge, so the merged row already holds the new local
            // revision.
            RevisionHelper.updateLocalRevision(stopListItem);
            HibernateSession.get().merge(stopListItem);
        }
    }

    @Override
    public void deleteStopListItem(@NotNull StopListItem stopListItem) {
        final StopListItem existing = HibernateUtil.getById(StopListItem.class, stopListItem.getId());
        // Deleting an item that is not stored is a no-op, and no tombstone is written.
        if (existing != null) {
            // The tombstone is saved before the row is removed. It is built from the passed item,
            // while the session deletes the loaded instance.
            DeletedEntity deleted = new DeletedEntity(stopListItem, null);
            HibernateSession.get().save(deleted);
            HibernateSession.get().delete(existing);
        }
    }

    /**
     * Keeps revisions current for changes that go through the entity manager rather than through
     * this DAO.
     */
    private static class StopListItemRevisionPartListener extends AbstractObjectEventListener<StopListItem> {
        @Override
        public void onCreated(StopListItem stopListItem) {
            RevisionHelper.updateLocalRevision(stopListItem);
        }

        @Override
        public void onUpdating(StopListItem stopListItem) {
            RevisionHelper.updateLocalRevision(stopListItem);
        }
    }
}
