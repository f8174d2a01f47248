package resto.front;

import resto.db.Guid;

/**
 * A cash session of a cash desk.
 */
public interface ICafeSession {

    Guid getId();

    /**
     * The session's number at its cash desk.
     */
    int getNumber();
}
