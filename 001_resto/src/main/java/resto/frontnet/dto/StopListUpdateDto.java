/*
 * Carries the result of one stop-list unload: the revision it reached, whether it was a full
 * update, the current items and the IDs of deleted items. Both collections start empty and are
 * created with the object. Callers fill them through the getters, which return the live mutable
 * ArrayList and HashSet. The object itself only sets the two scalar fields, and only in its
 * constructors.
 */
package resto.frontnet.dto;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.util.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontnet.stopList.StopListItem;
import resto.utils.collect.CollectionsUtil;

/**
 * Данные выгрузки стоп-листов
 */
@DataClass
public class StopListUpdateDto {

    /**
     * Ревизия, до которой выполнена выгрузка
     */
    private final int revisionTo;
    /**
     * Список актуальных элементов стоп-листа
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Collection<StopListItem> currentStopListItems = new ArrayList<>();
    /**
     * Список ID удаленных элементов стоп-листа
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Set<Guid> deletedStopListItemIds = new HashSet<>();
    /**
     * Флаг полной выгрузки стоп листов
     */
    private final boolean fullUpdate;
    /**
     * Default state for the no-arg constructor: a full update with revisionTo set to -1.
     */
    @ConstructorWithoutArgs
    public StopListUpdateDto() {
        this.revisionTo = -1;
        fullUpdate = true;
    }

    /**
     * The collections stay empty here, so callers must add items and deleted IDs after
     * construction.
     */
    public StopListUpdateDto(int revisionTo, boolean fullUpdate) {
        this.revisionTo = revisionTo;
        this.fullUpdate = fullUpdate;
    }

    public int getRevisionTo() {
        return revisionTo;
    }

    @org.jetbrains.annotations.NotNull
    public Collection<StopListItem> getCurrentStopListItems() {
        // Returns the field itself, not a copy, so adding to the result changes this DTO.
        return currentStopListItems;
    }

    @org.jetbrains.annotations.NotNull
    public Set<Guid> getDeletedStopListItemIds() {
        // Returns the field itself, so callers add deleted IDs straight into this set.
        return deletedStopListItemIds;
    }

    public boolean isFullUpdate() {
        return fullUpdate;
    }

    @Override
    public String toString() {
        // Current items go through CollectionsUtil.tryGetSize rather than being printed, while the
        // deleted ID set is added as the set itself.
        return MoreObjects.toStringHelper(this)
                .add("revisionTo", revisionTo)
                .add("fullUpdate", fullUpdate)
                .add("currentStopListItems", CollectionsUtil.tryGetSize(currentStopListItems))
                .add("deletedStopListItemIds", deletedStopListItemIds)
                .toString();
    }
}
