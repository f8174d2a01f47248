/*
 * Feign client for the RMS auth API: login returns the response body as the token, and logout
 * sends that token as the key parameter.
 */
package resto.token;

import feign.Param;
import feign.RequestLine;

import resto.credentials.Credentials;

public interface RmsTokenClient {
    @RequestLine("GET /api/auth?login={login}&pass={password}")
    String login(@Param("login") String login, @Param("password") String password);

    @RequestLine("GET /api/logout?key={token}")
    void logout(@Param("token") String token);

    /**
     * Unpacks the user and password from Credentials and calls the string overload.
     */
    default String login(Credentials credentials) {
        return login(credentials.getUser(), credentials.getPassword());
    }
}
