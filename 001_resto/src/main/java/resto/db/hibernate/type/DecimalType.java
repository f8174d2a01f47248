/*
 * Hibernate user type mapping Decimal to a NUMERIC column. It takes the remaining UserType methods
 * from GuidType: equality, hashing, and returning values unchanged from deepCopy and replace, so
 * Decimal is handled as immutable.
 */
package resto.db.hibernate.type;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import resto.utils.math.Decimal;

/**
 * Stores a Decimal in a numeric column.
 */
public class DecimalType extends GuidType {

    @Override
    public int[] sqlTypes() {
        return new int[]{Types.NUMERIC};
    }

    @Override
    public Class returnedClass() {
        return Decimal.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        // SQL NULL comes back as null rather than as a wrapped value.
        BigDecimal value = rs.getBigDecimal(names[0]);
        return value == null ? null : Decimal.valueOf(value);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        st.setBigDecimal(index, value == null ? null : ((Decimal) value).toBigDecimal());
    }
}
