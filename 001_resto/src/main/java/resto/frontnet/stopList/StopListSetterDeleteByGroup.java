/*
 * Holds only a group id, which StopListService.processSetter passes to the DAO's group-wide
 * delete; a null group is accepted and passed on unchanged.
 */
package resto.frontnet.stopList;

import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.DataClass;
import resto.db.FrontSourceEntity;
import resto.db.Guid;

@DataClass
@FrontSourceEntity
public class StopListSetterDeleteByGroup extends CachedEntity {
    @Nullable private Guid groupId;

    protected StopListSetterDeleteByGroup() {
    }

    public StopListSetterDeleteByGroup(@Nullable Guid groupId) {
        super(Guid.next());
        this.groupId = groupId;
    }

    public int getItemsCount() {
        return 0;
    }

    /**
     * @return the groupId
     */
    @Nullable
    public Guid getGroupId() {
        return groupId;
    }
}
