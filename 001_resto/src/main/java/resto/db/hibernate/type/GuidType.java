/*
 * Hibernate user type mapping Guid to a uuid column through JDBC Types.OTHER, converting to and
 * from java.util.UUID. Guid is immutable, so isMutable is false and deepCopy, assemble and replace
 * hand back the instance they are given.
 */
package resto.db.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.UUID;

import org.hibernate.usertype.UserType;

import resto.db.Guid;

/**
 * Stores a Guid in a uuid column.
 */
public class GuidType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[]{Types.OTHER};
    }

    @Override
    public Class returnedClass() {
        return Guid.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        // The cast relies on the driver returning java.util.UUID for a uuid column, as the
        // PostgreSQL driver does.
        UUID value = (UUID) rs.getObject(names[0]);
        return value == null ? null : new Guid(value);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        // Passing the UUID with Types.OTHER lets the driver send it as a uuid; null writes SQL
        // NULL.
        st.setObject(index, value == null ? null : ((Guid) value).toUUID(), Types.OTHER);
    }

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) {
        return x.hashCode();
    }

    @Override
    public Object deepCopy(Object value) {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) {
        // Guid implements Serializable, so the cast holds for every Guid value.
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
