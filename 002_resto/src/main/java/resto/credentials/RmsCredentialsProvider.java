/*
 * Source of the RMS address and login, plus whether that source is started.
 */
package resto.credentials;

import org.jetbrains.annotations.Nullable;

public interface RmsCredentialsProvider {
    boolean isStarted();
    @Nullable String getUrl();
    @Nullable String getUserName();
    @Nullable String getUserPassword();
}
