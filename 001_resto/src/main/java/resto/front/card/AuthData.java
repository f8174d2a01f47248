package resto.front.card;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.front.User;

/**
 * Who authorized an operation at the cash desk (by card).
 */
@Embeddable
public class AuthData {
    /**
     * Stored as the user's id in column authUser, resolved through the entity manager on read.
     * Null when no user is recorded.
     */
    @Nullable
    @Column(name = "authUser")
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User user;

    protected AuthData() {
    }

    public AuthData(@Nullable User user) {
        this.user = user;
    }
}
