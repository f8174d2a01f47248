package resto.frontnet.stopList;

import resto.db.DataClassEntityField;

/**
 * Mode работы с записью стоп-листа
 */
@DataClassEntityField
public enum StopListSetterByItemMode {
    /**
     * Сохранить переданную запись - обновить или сохранить новую.
     */
    SAVE_OR_UPDATE_ITEM,
    /**
     * Удалить все записи позиции (по productId, productSizeId и groupId переданной записи),
     * и после - сохранить новую запись.
     */
    REPLACE_ALL_WITH_ITEM,

    /**
     * удалить запись стоп-листа
     */
    DELETE_ITEM;
}
