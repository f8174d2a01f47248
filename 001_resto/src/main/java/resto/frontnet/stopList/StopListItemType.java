package resto.frontnet.stopList;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Тип элемента стоп-листа.
 */
@DataClassEntityField
public enum StopListItemType implements EnumeratedAsString {

    /**
     * Names are stored as strings in a column of MAX_LENGTH characters, so every name must fit in
     * 10.
     */
    FRONT,

    SERVER,

    S_MERGER,

    S_UPDATER,

    S_JSP,
    ;

    // максимальная длина имени типа в столбце БД
    public static final int MAX_LENGTH = 10;
}
