package resto.back.sales;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * Something that belongs to a cash session.
 */
public interface SessionBase {

    /**
     * The cash session's id; null when it belongs to none.
     */
    @Nullable
    Guid getSessionId();
}
