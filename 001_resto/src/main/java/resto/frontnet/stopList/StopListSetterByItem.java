/*
 * Carries one stop list item plus a mode saying whether StopListService.processSetter saves or
 * updates it, deletes every item of its product, size and group before saving it, or deletes it.
 * The public constructor gives each setter a fresh Guid.
 */
package resto.frontnet.stopList;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.DataClass;
import resto.db.FrontSourceEntity;
import resto.db.Guid;
import resto.utils.math.Decimal;

/**
 * Класс для сохранения записи стоп-листа.
 */
@DataClass
@FrontSourceEntity
public class StopListSetterByItem extends CachedEntity {
    @NotNull private StopListItem stopListItem;
    @NotNull private StopListSetterByItemMode mode;

    protected StopListSetterByItem() {
        this.stopListItem = null;
        this.mode = null;
    }

    public StopListSetterByItem(@NotNull StopListItem stopListItem, @NotNull StopListSetterByItemMode mode) {
        super(Guid.next());
        this.stopListItem = stopListItem;
        this.mode = mode;
    }

    /**
     * Builds a new SERVER-type item with its own fresh Guid and the amount converted to Decimal,
     * wrapped in save-or-update mode; size and group may be null.
     */
    public static StopListSetterByItem createForSaveOrUpdate(@NotNull Guid productId,
                                                             @Nullable Guid productSizeId,
                                                             @Nullable Guid groupId,
                                                             @NotNull BigDecimal amount) {
        StopListItem sli = new StopListItem(Guid.next(), productId, productSizeId, groupId, Decimal.valueOf(amount),
                StopListItemType.SERVER);

        return new StopListSetterByItem(sli, StopListSetterByItemMode.SAVE_OR_UPDATE_ITEM);
    }

    public int getItemsCount() {
        return 0;
    }

    /**
     * @return the stopListItem
     */
    @NotNull
    public StopListItem getStopListItem() {
        return stopListItem;
    }

    /**
     * @return the mode
     */
    @NotNull
    public StopListSetterByItemMode getMode() {
        return mode;
    }
}
