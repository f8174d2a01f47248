/*
 * Holds the product, optional size and optional group key that StopListService.processSetter hands
 * to the DAO to delete every stop list item matching that key. The public constructor assigns a
 * fresh Guid, and null size or group are passed to the delete as they are.
 */
package resto.frontnet.stopList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.DataClass;
import resto.db.FrontSourceEntity;
import resto.db.Guid;

/**
 * Класс для удаления записей стоп-листа по продукту, размеру и группе.
 */
@DataClass
@FrontSourceEntity
public class StopListSetterDeleteByKey extends CachedEntity {
    @NotNull private Guid productId;
    @Nullable private Guid productSizeId;
    @Nullable private Guid groupId;

    protected StopListSetterDeleteByKey() {
        this.productId = null;
    }

    public StopListSetterDeleteByKey(@NotNull Guid productId, @Nullable Guid productSizeId, @Nullable Guid groupId) {
        super(Guid.next());
        this.productId = productId;
        this.productSizeId = productSizeId;
        this.groupId = groupId;
    }

    public int getItemsCount() {
        return 0;
    }

    /**
     * @return the productId
     */
    @NotNull
    public Guid getProductId() {
        return productId;
    }

    /**
     * @return the productSizeId
     */
    @Nullable
    public Guid getProductSizeId() {
        return productSizeId;
    }

    /**
     * @return the groupId
     */
    @Nullable
    public Guid getGroupId() {
        return groupId;
    }
}
