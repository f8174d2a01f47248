/*
 * Embeddable record of when an operation happened and which user did it; either part may be null,
 * and the user is stored as a reference through a custom Hibernate type.
 */
package resto.caller;

import java.util.Date;

import javax.persistence.Embeddable;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.front.User;

/**
 * When and by whom an operation was done.
 */
@Embeddable
public class OperationInfo {
    @Nullable
    private Date date;

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User user;

    /**
     * Leaves both values null; kept for the persistence mapping.
     */
    protected OperationInfo() {
    }

    public OperationInfo(@Nullable Date date, @Nullable User user) {
        this.date = date;
        this.user = user;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Nullable
    public User getUser() {
        return user;
    }
}
