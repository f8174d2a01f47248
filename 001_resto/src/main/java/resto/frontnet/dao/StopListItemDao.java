package resto.frontnet.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.frontnet.stopList.StopListItem;

/**
 * Интерфейс для DAO {@link StopListItem}
 */
public interface StopListItemDao {

    /**
     * Вернуть актуальные элементы стоп-листа
     *
     * @return коллекция актуальных элементов стоп-листа
     */
    @NotNull
    Collection<StopListItem> getAllStopListItems();

    /**
     * Вернуть все элементы стоп-листа с ревизией более стартовой
     *
     * @param startRevision ревизия
     * @return коллекция элементов стоп-листа с ревизией более стартовой
     */
    @NotNull
    Collection<StopListItem> getAllStopListItems(int startRevision);

    /**
     * Вернуть ID удаленных элементов стоп-листа с ревизией более стартовой
     *
     * @param startRevision ревизия
     * @return набор ID удаленных элементов стоп-листа с ревизией более стартовой
     */
    @NotNull
    Set<Guid> getDeletedStopListItemIds(int startRevision);

    /**
     * Вернуть элемент стоп-листа по его ID
     *
     * @param id ID
     * @return элемент стоп-листа с указанным ID или {@code null}, если его нет
     */
    @Nullable
    StopListItem getStopListItemById(@NotNull Guid id);

    /**
     * Вернуть элементы стоп-листа по ID продукта, ID порции и ID группы
     *
     * @param productId     ID продукта элементов стоп-листа
     * @param productSizeId ID порции продукта элементов стоп-листа
     * @param groupId       ID группы элементов стоп-листа
     * @return коллекция элементов стоп-листа с указанным ID продукта, порции продукта
     * и ID группы
     */
    @NotNull
    Collection<StopListItem> getStopListItemsBy(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId);

    /**
     * Вернуть элементы стоп-листов по ID группы
     *
     * @param groupId ID группы элементов стоп-листов
     * @return коллекция элементов стоп-листов
     */
    @NotNull
    Collection<StopListItem> getStopListItemsForGroup(@Nullable Guid groupId);

    /**
     * Вернуть все элементы стоп-листа с не {@code null} группой
     *
     * @return коллекция элементов стоп-листа с группой
     */
    @NotNull
    Collection<StopListItem> getStopListItemsForNotNullGroup();

    /**
     * Сохранить или обновить элемент стоп-листа.
     *
     * @param stopListItem элемент стоп-листа
     */
    void saveOrUpdateStopListItem(@NotNull StopListItem stopListItem);

    /**
     * Удалить элемент стоп-листа
     *
     * @param stopListItem элемент стоп-листа
     */
    void deleteStopListItem(@NotNull StopListItem stopListItem);

    /**
     * Удалить элемент стоп-листа, если элемент с его ID существует
     *
     * @param stopListItem элемент стоп-листа
     */
    default void deleteStopListItemIfExists(@NotNull StopListItem stopListItem) {
        // The lookup goes by the id of the given item, but the delete gets the given instance, not
        // the loaded one, so the caller's copy must carry the same id as the stored row.
        final StopListItem existingItem = getStopListItemById(stopListItem.getId());
        if (existingItem != null) {
            deleteStopListItem(stopListItem);
        }
    }

    /**
     * Удалить все элементы стоп-листа указанной группы
     *
     * @param groupId ID группы
     */
    default void deleteAllStopListItems(@Nullable Guid groupId) {
        final Collection<StopListItem> items = getStopListItemsForGroup(groupId);
        // Copy the result first, because deleting while iterating the DAO's own collection could
        // change it under the loop; a null group id selects the items with no group, per the
        // interface contract.
        for (StopListItem item : new ArrayList<>(items)) {
            deleteStopListItem(item);
        }
    }

    /**
     * Удалить все элементы стоп-листов с группой
     */
    default void deleteAllStopListItemsForNotNullGroup() {
        final Collection<StopListItem> items = getStopListItemsForNotNullGroup();
        // Iterate a copy, for the same reason as above: each delete may change the collection
        // returned by the DAO.
        for (StopListItem item : new ArrayList<>(items)) {
            deleteStopListItem(item);
        }
    }

    /**
     * Удалить элементы стоп-листа по ID продукта, ID порции и ID группы
     *
     * @return {@code true}, если хотя бы один элемент был удален
     */
    default boolean deleteStopListItemsBy(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        // The result is copied before the loop so deletes do not change what is being iterated; an
        // empty match returns false and deletes nothing.
        final Collection<StopListItem> stopListItems = new ArrayList<>(getStopListItemsBy(productId, productSizeId, groupId));
        if (stopListItems.isEmpty()) {
            return false;
        }

        for (StopListItem item : stopListItems) {
            deleteStopListItem(item);
        }
        return true;
    }
}
