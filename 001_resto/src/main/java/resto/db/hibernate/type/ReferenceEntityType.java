package resto.db.hibernate.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import resto.RSL;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * Stores a cached entity as its id in a uuid column and reads it back from the entity manager.
 */
public class ReferenceEntityType extends GuidType {

    @Override
    public Class returnedClass() {
        return CachedEntity.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        UUID value = (UUID) rs.getObject(names[0]);
        // A null column stays a null reference. Otherwise the entity is looked up by id in the
        // entity manager, so it must already be loaded there.
        return value == null ? null : RSL.get(EntityManager.class).get(CachedEntity.class, new Guid(value));
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        // Only the entity's id is stored. A null reference is written as SQL null.
        st.setObject(index, value == null ? null : ((CachedEntity) value).getId().toUUID(), Types.OTHER);
    }
}
