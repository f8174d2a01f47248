/*
 * Keeps each entity of a class as one JSON text in a table of its own, working through the JDBC
 * connection of the thread's Hibernate session instead of a Hibernate mapping. createTable makes
 * the four-column table, load parses every row's data back into the class, write upserts on the
 * id, and remove deletes by id.
 */
package resto.db.loaders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.DBUtil;
import resto.db.DataClassJson;
import resto.db.hibernate.HibernateSession;

/**
 * Entities kept whole as JSON, one table per class (id, revision, deleted, data); the entities
 * they refer to are stored as ids.
 */
public class PersistedEntityLoader extends EntityLoader {

    /**
     * The table name comes from DBUtil.getTableName, the same call load, write and remove make, so
     * all four agree on the table; IF NOT EXISTS lets the call repeat without error.
     */
    public static void createTable(@NotNull Connection connection, @NotNull Class<?> entityClass) {
        DBUtil.prepareAndExecuteUpdate(connection, "CREATE TABLE IF NOT EXISTS " + DBUtil.getTableName(entityClass)
                + " (id uuid PRIMARY KEY, revision integer NOT NULL, deleted boolean NOT NULL, data text NOT NULL)");
    }

    @NotNull
    @Override
    public List<? extends CachedEntity> load(@NotNull Class<?> entityClass) {
        List<CachedEntity> result = new ArrayList<>();
        // Only the data column is read and there is no WHERE clause, so rows with deleted = true
        // are returned too.
        try (PreparedStatement statement = HibernateSession.getJDBCConnection().prepareStatement(
                "SELECT data FROM " + DBUtil.getTableName(entityClass));
             ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                result.add((CachedEntity) DataClassJson.GSON.fromJson(rows.getString(1), entityClass));
            }
        } catch (SQLException e) {
            // A failed query or row read surfaces as an unchecked exception wrapping the
            // SQLException.
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public void write(@NotNull CachedEntity entity) {
        // ON CONFLICT (id) turns an insert of an id that already has a row into an update of its
        // other three columns from the offered values (excluded), so write needs no lookup first.
        DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(),
                "INSERT INTO " + DBUtil.getTableName(entity.getClass()) + " (id, revision, deleted, data) VALUES (?, ?, ?, ?)"
                        + " ON CONFLICT (id) DO UPDATE SET revision = excluded.revision, deleted = excluded.deleted, data = excluded.data",
                entity.getId().toUUID(), entity.getRevision(), entity.isDeleted(), DataClassJson.GSON.toJson(entity));
    }

    @Override
    public void remove(@NotNull CachedEntity entity) {
        // Deleting an id that has no row changes nothing and raises no error.
        DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(),
                "DELETE FROM " + DBUtil.getTableName(entity.getClass()) + " WHERE id = ?", entity.getId().toUUID());
    }
}
