package resto.credentials;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jetbrains.annotations.Nullable;

/**
 * RMS address and login as read from the credentials provider; any part may be null.
 */
@Getter
@AllArgsConstructor
public class Credentials {
    /**
     * Any of the three may be null, so callers check each before use.
     */
    @Nullable private final String url;
    @Nullable private final String user;
    @Nullable private final String password;

    /**
     * The password is masked, since the credentials are written to the log.
     */
    @Override
    public String toString() {
        // A null password stays null, so the log still tells a missing password from a set one.
        return String.format("Credentials(url=%s, user=%s, password=%s)", url, user, password == null ? null : "******");
    }
}
