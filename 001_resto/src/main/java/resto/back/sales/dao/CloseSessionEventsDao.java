package resto.back.sales.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.CloseSessionEvent;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;

/**
 * Reads the records of cash sessions, in the session open on the thread.
 */
public class CloseSessionEventsDao {

    public CloseSessionEventsDao() {
    }

    /**
     * The records of the sessions with these ids, read-only; sessions without one are left out.
     */
    @NotNull
    public List<CloseSessionEvent> getBySessionIds(@NotNull Collection<Guid> sessionIds) {
        // The ids go to the query in parts, each part as one IN restriction, and the results of
        // all the parts form the returned list.
        return PropertyUtil.split1(sessionIds,
                part -> TypedCriteria.forClass(CloseSessionEvent.class).add(CloseSessionEvent.SESSION_ID.isIn(part)).list());
    }
}
