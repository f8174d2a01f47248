package resto.db.revisions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;

/**
 * The server-wide revision counter, a database sequence: each write of an entity takes the next
 * revision.
 */
public class RevisionDao {

    public RevisionDao() {
        // Runs once per DAO in a session of its own. IF NOT EXISTS keeps an existing sequence and
        // its counter.
        HibernateSession.exec(() -> DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(),
                "CREATE SEQUENCE IF NOT EXISTS revision_seq"));
    }

    public int nextRevision() {
        // Runs in the caller's session. A number taken by nextval is not given back on rollback,
        // so revisions can have gaps.
        return (int) query("SELECT nextval('revision_seq')");
    }

    /**
     * The last revision given out, 0 before the first.
     */
    public int getMaxExportableRevision() {
        int[] result = new int[1];
        // Before the first nextval, is_called is false and last_value still holds the start value.
        // For example 1 reads as 0, and after one nextval 1 reads as 1.
        HibernateSession.exec(() -> result[0] = (int) query("SELECT CASE WHEN is_called THEN last_value ELSE 0 END FROM revision_seq"));
        return result[0];
    }

    private static long query(String sql) {
        try (PreparedStatement statement = HibernateSession.getJDBCConnection().prepareStatement(sql);
             ResultSet rows = statement.executeQuery()) {
            // The query always returns one row; its first column is read.
            rows.next();
            return rows.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
