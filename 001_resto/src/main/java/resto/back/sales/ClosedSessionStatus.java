package resto.back.sales;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Whether the back office has accepted a closed cash session.
 */
public enum ClosedSessionStatus implements EnumeratedAsString {
    /**
     * A closed session is either accepted or unaccepted; there is no third status.
     */
    ACCEPTED,
    UNACCEPTED
}
