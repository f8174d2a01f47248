package resto.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

public final class DBUtil {

    private DBUtil() {
    }

    /**
     * Runs an update with its parameters and gives the number of rows it changed; an SQL error is
     * thrown unchecked with the SQLException as its cause.
     */
    public static int prepareAndExecuteUpdate(@NotNull Connection connection, @NotNull String sql, Object... parameters) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameters are numbered from 1.
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql, e);
        }
    }

    /**
     * The SQL expression that makes a new uuid.
     */
    @NotNull
    public static String getGuidNewIdFunction(@NotNull Connection connection) {
        // The connection is not consulted; the same expression is always returned.
        return "gen_random_uuid()";
    }

    /**
     * The table of a mapped entity class: its @Table name or its simple name.
     */
    @NotNull
    public static String getTableName(@NotNull Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        // An empty @Table name falls back to the simple class name, not the qualified one.
        return table != null && !table.name().isEmpty() ? table.name() : entityClass.getSimpleName();
    }

    /**
     * Creates the indexes that the class's @TableIndexes declare and the table lacks. On
     * PostgreSQL postgresColumnNames replace columnNames when given, included columns go into
     * INCLUDE, and "clustered" has no counterpart.
     */
    public static void createIndexes(@NotNull Connection connection, @NotNull Class<?> entityClass) {
        TableIndexes indexes = entityClass.getAnnotation(TableIndexes.class);
        if (indexes == null) {
            return;
        }
        String table = getTableName(entityClass);
        for (TableIndex index : indexes.value()) {
            // The default name joins the table and columnNames with underscores, even when
            // postgresColumnNames are used. For example, table Store with columns a and b gives
            // Store_a_b.
            String name = index.name().isEmpty()
                    ? table + "_" + String.join("_", index.columnNames())
                    : index.name();
            String[] columns = index.postgresColumnNames().length > 0 ? index.postgresColumnNames() : index.columnNames();
            // IF NOT EXISTS checks only the name, so an existing index of that name with other
            // columns stays as it is.
            List<String> sql = new ArrayList<>(Arrays.asList(
                    "CREATE", index.unique() ? "UNIQUE INDEX" : "INDEX", "IF NOT EXISTS", name,
                    "ON", table, "(" + String.join(", ", columns) + ")"));
            if (index.includedColumnNames().length > 0) {
                sql.add("INCLUDE (" + String.join(", ", index.includedColumnNames()) + ")");
            }
            // Every index of the class gets the same fill factor.
            sql.add("WITH (fillfactor = " + indexes.fillFactor().getFillFactor() + ")");
            // Each index runs as its own statement, and a failure stops the indexes after it.
            try (Statement statement = connection.createStatement()) {
                statement.execute(String.join(" ", sql));
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot create index " + name, e);
            }
        }
    }
}
