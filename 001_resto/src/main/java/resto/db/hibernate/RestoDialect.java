package resto.db.hibernate;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQLDialect;

/**
 * PostgreSQL as the server uses it: Guid columns are uuid, decimal columns keep any scale.
 */
public class RestoDialect extends PostgreSQLDialect {
    public RestoDialect() {
        // Types.OTHER is the SQL type GuidType reports.
        registerColumnType(Types.OTHER, "uuid");
        // No precision or scale given, so the column stores values as they come.
        registerColumnType(Types.NUMERIC, "numeric");
    }
}
