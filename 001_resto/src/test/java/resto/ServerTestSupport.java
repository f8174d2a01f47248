package resto;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import resto.core.RestoContexts;
import resto.db.AsyncEntityManager;
import resto.frontnet.dao.DbStopListItemDao;
import resto.frontnet.dao.LoadedStopListItemDao;
import resto.frontnet.dao.StopListItemDao;

/**
 * Starts the server's wiring once per test JVM, as RestoServer.main does, on an emptied database
 * resto_test and a free port.
 */
public final class ServerTestSupport {
    /**
     * The system property resto.test.db names another database, for runs side by side.
     */
    public static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("resto.test.db", "resto_test");

    /**
     * Non-null once started, which makes start run only once.
     */
    private static HttpServer server;

    private ServerTestSupport() {
    }

    public static synchronized void start() throws Exception {
        // Later calls from other test classes reuse the running server.
        if (server != null) {
            return;
        }
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // Drops every object in the public schema, so each run starts from an empty database.
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        }
        Properties properties = new Properties();
        // The packaged settings, with the database and port replaced for the test.
        properties.load(ServerTestSupport.class.getClassLoader().getResourceAsStream("resto.properties"));
        properties.setProperty("db.url", DB_URL);
        // Port 0 lets the system pick a free port; port() reads the one picked.
        properties.setProperty("port", "0");
        server = RestoServer.start(new RestoProperties(properties));
    }

    public static int port() {
        // Valid only after start.
        return server.getAddress().getPort();
    }

    public static Connection connect() throws SQLException {
        // Opens a new connection on each call; callers close it.
        return DriverManager.getConnection(DB_URL, "postgres", "");
    }

    /**
     * Calls an operation; gives the status and the answer, e.g. "200 {...}".
     */
    public static String call(String service, String op, String json) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port() + "/services/" + service + "/" + op))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        // A new client for each call. Error statuses come back as text rather than as exceptions.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return response.statusCode() + " " + response.body();
    }

    /**
     * Registers the stop-list DAO of the mode, as the start does for the configured one.
     */
    public static void useStopListDao(RestoContexts context) {
        AsyncEntityManager entityManager = RSL.get(AsyncEntityManager.class);
        // AEM selects the loaded DAO; any other context gets the database one.
        RSL.register(StopListItemDao.class, () -> context == RestoContexts.AEM
                ? new LoadedStopListItemDao(entityManager) : new DbStopListItemDao(entityManager));
    }
}
