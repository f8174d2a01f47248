/*
 * Runs the updater webapp end to end inside one JVM, the way Tomcat would host it on the virtual
 * host resto.test. A loopback HttpServer stands in for RMS auth, handshake and logout, for the
 * transport's check_for_updates and for the plugin war download. It records every requested path,
 * and its replies are driven by volatile static fields. The credentials MBean reads those same
 * fields, while a background thread mimics autodeploy by registering or removing the plugin MBean
 * as webapps/rms-integration.war appears or disappears. The tests must run in @Order sequence
 * because they share this static state: start in @BeforeAll, then checks, an update, the status
 * JSON and finally shutdown. Each test restores any field it changes for the tests after it.
 */
package resto;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.plugin.PluginInfoProvider;
import resto.update.NewVersionChecker;
import resto.util.FileUtils;
import resto.util.TaskScheduler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The webapp's jobs as Tomcat runs them, on a virtual host: RMS and the transport service are
 * answered by an HTTP server on 127.0.0.1, the credentials and plugin MBeans live in this JVM, and
 * a thread plays Tomcat's autodeploy of webapps/rms-integration.war.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RmsIntegrationUpdaterTest {

    /**
     * Shape of the credentials MBean registered under CREDENTIALS; its started flag, url and
     * password come from the volatile fields below, so a test can break one piece at a time
     * between checks.
     */
    public interface TransportIntegrationMBean {
        boolean isStarted();
        String getUrl();
        String getUserName();
        String getUserPassword();
    }

    /**
     * Shape of the plugin MBean that the autodeploy thread registers under PLUGIN, reporting the
     * version unpacked from the war.
     */
    public interface PluginInstanceInfoMBean {
        String getVersion();
        String getFilePath();
    }

    /**
     * Tomcat's "engine/host" form; the host part, resto.test, is what the log file name in logFile
     * ends with.
     */
    private static final String VSERVER = "Catalina/resto.test";
    private static final String TOKEN = "token-1";
    /**
     * The %s is filled with baseUrl, so the transportServiceUrl in the handshake points back at
     * this same test server.
     */
    private static final String HANDSHAKE = "<?xml version=\"1.0\"?>\n<r>\n <status>SUCCESS</status>\n"
            + " <rmsVersion>8.4</rmsVersion>\n <timeZoneInMinutes>180</timeZoneInMinutes>\n"
            + " <transportServiceUrl>%s/transport</transportServiceUrl>\n <crmId>crm</crmId>\n <hwId>hw</hwId>\n"
            + " <installationId>inst</installationId>\n <installationPath>C:\\rms</installationPath>\n</r>";
    /**
     * No update offered: lastSystemVersion equals the deployed 1.0.0 and there is no package uri.
     */
    private static final String NO_UPDATE = "{\"lastSystemVersion\":\"1.0.0\",\"updatePackageUri\":null}";
    private static final MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
    /**
     * Both names carry vserver=VSERVER, matching the virtual server name the ServletContext proxy
     * reports.
     */
    private static final ObjectName CREDENTIALS = name("resto.monitoring:name=transportIntegration,type=TransportIntegration,vserver=" + VSERVER);
    private static final ObjectName PLUGIN = name("resto:name=pluginInstanceInfo,type=PluginInstanceInfo,vserver=" + VSERVER);

    @TempDir
    static Path tmp;
    static File webapps;
    static HttpServer server;
    static String baseUrl;
    static Thread autodeploy;
    static ServletContext context;
    /**
     * A single instance is kept so that the shutdown test destroys the same context that
     * startWebapp initialized.
     */
    static final RmsIntegrationUpdaterInitializer initializer = new RmsIntegrationUpdaterInitializer();
    static Status status;

    // what the fake RMS and transport answer, and what they were asked
    static volatile boolean started = true;
    static volatile String rmsUrl;
    static volatile String password = "secret";
    static volatile String handshake;
    static volatile String transportReply = NO_UPDATE;
    static final byte[] newWar = war("1.1.0");
    /**
     * Synchronized because the server's handler threads add paths while test threads clear and
     * copy the list.
     */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static volatile String transportRequest;
    static volatile String transportCorrelationId;
    static volatile String rmsCorrelationId;

    @BeforeAll
    static void startWebapp() throws Exception {
        // Port 0 lets the OS choose a free port; the real port is read back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Every path is recorded before dispatch, including ones that end in 401 or 404.
            requests.add(path);
            int code = 200;
            byte[] reply = new byte[0];
            switch (path) {
                case "/rms/api/auth":
                    // Only the admin/secret login is accepted; a 401 is sent with an empty body.
                    code = "login=admin&pass=secret".equals(query) ? 200 : 401;
                    reply = code == 200 ? TOKEN.getBytes(StandardCharsets.UTF_8) : reply;
                    break;
                case "/rms/api/logout":
                    code = ("key=" + TOKEN).equals(query) ? 200 : 401;
                    break;
                case "/rms/api/v3/HandshakeSettingsService.getHandshakeSettings":
                    // The header is captured before the key is checked, so the correlation id is
                    // recorded even on a 401.
                    rmsCorrelationId = exchange.getRequestHeaders().getFirst("X-Resto-CorrelationId");
                    code = ("key=" + TOKEN).equals(query) ? 200 : 401;
                    reply = handshake.getBytes(StandardCharsets.UTF_8);
                    break;
                case "/transport/api/externalSystem/check_for_updates":
                    transportCorrelationId = exchange.getRequestHeaders().getFirst("correlationId");
                    transportRequest = new String(body, StandardCharsets.UTF_8);
                    reply = transportReply.getBytes(StandardCharsets.UTF_8);
                    break;
                case "/plugin.war":
                    reply = newWar;
                    break;
                default:
                    code = 404;
            }
            // A length of -1 tells HttpServer there is no response body; 0 would instead mean a
            // chunked body.
            exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        rmsUrl = baseUrl + "/rms";
        handshake = String.format(HANDSHAKE, baseUrl);

        // The credentials MBean must be registered before contextInitialized, which reads it
        // during startup.
        mbeans.registerMBean(new StandardMBean(new TransportIntegrationMBean() {
            public boolean isStarted() { return started; }
            public String getUrl() { return rmsUrl; }
            public String getUserName() { return "admin"; }
            public String getUserPassword() { return password; }
        }, TransportIntegrationMBean.class), CREDENTIALS);

        webapps = tmp.resolve("webapps").toFile();
        File updaterDir = new File(webapps, "rms-integration-updater");
        assertTrue(updaterDir.mkdirs());
        // The plugin starts at version 1.0.0, the version the status and the first check report.
        Files.write(webapps.toPath().resolve("rms-integration.war"), war("1.0.0"));
        autodeploy = new Thread(RmsIntegrationUpdaterTest::autodeploy);
        autodeploy.setDaemon(true);
        autodeploy.start();
        // Startup waits for the first deploy, so that the plugin MBean already exists when the
        // webapp reads the plugin version.
        waitFor(() -> mbeans.isRegistered(PLUGIN));

        // catalina.base points at tmp, so the webapp's log ends up in tmp/logs, where logFile
        // looks for it.
        System.setProperty("catalina.base", tmp.toString());
        // The proxy answers only these two methods and returns null for all others; getRealPath
        // gives updaterDir whatever path is asked.
        context = proxy(ServletContext.class, (p, method, args) -> switch (method.getName()) {
            case "getVirtualServerName" -> VSERVER;
            case "getRealPath" -> updaterDir.getPath();
            default -> null;
        });
        initializer.contextInitialized(new ServletContextEvent(context));
        status = RSL.get(Status.class);
        // the bootstrapper's first check, 3 seconds after the start
        waitFor(() -> status.getLastSuccessCheckTime().get() != null);
    }

    @AfterAll
    static void stop() throws Exception {
        // The autodeploy thread is stopped first; its loop treats the interrupt as the end of the
        // test.
        autodeploy.interrupt();
        autodeploy.join();
        server.stop(0);
        for (ObjectName name : List.of(CREDENTIALS, PLUGIN)) {
            if (mbeans.isRegistered(name)) {
                mbeans.unregisterMBean(name);
            }
        }
        System.clearProperty("catalina.base");
        // Removes the 1.1.0 download that the update test leaves behind in the shared temp
        // directory.
        new File(FileUtils.getTempDir(), "rms-integration-1.1.0.war.downloaded").delete();
    }

    @Test
    @Order(1)
    void startLogsToTheVirtualHostFileAndChecksOnTheScheduler() throws IOException {
        assertEquals("1.0.0", status.getVersion());
        assertNotNull(status.getStartupTime().get());
        // The log file name comes from the host part of VSERVER, which is what makes this a
        // per-virtual-host log.
        assertTrue(Files.readString(logFile()).contains("Rms integration updater (1.0.0) is started."));
        // the scheduled check carries one correlation id to both servers
        assertEquals(36, transportCorrelationId.length());
        assertEquals(transportCorrelationId, rmsCorrelationId);
    }

    @Test
    @Order(2)
    void checkSendsPluginVersionAndFingerprintsToTransport() {
        // The logout is sent before the transport call, so the RMS session is closed even if the
        // transport fails.
        assertEquals(List.of("/rms/api/auth", "/rms/api/v3/HandshakeSettingsService.getHandshakeSettings",
                "/rms/api/logout", "/transport/api/externalSystem/check_for_updates"), check());

        JsonObject request = JsonParser.parseString(transportRequest).getAsJsonObject();
        assertEquals("RmsIntegration", request.get("appType").getAsString());
        assertEquals("1.0.0", request.get("externalSystemVersion").getAsString());
        assertEquals("8.4", request.get("baseComponentVersion").getAsString());
        // crmId;hwId;inst;C:\rms, taken from HANDSHAKE; the backslash must survive JSON escaping.
        assertEquals("crm;hw;inst;C:\\rms", request.get("fingerprints").getAsString());
        // Quoting inst checks that quotes inside a fingerprint are escaped in the request and read
        // back intact.
        handshake = String.format(HANDSHAKE, baseUrl).replace("inst<", "\"inst\"<");
        check();
        request = JsonParser.parseString(transportRequest).getAsJsonObject();
        assertEquals("crm;hw;\"inst\";C:\\rms", request.get("fingerprints").getAsString());
        handshake = String.format(HANDSHAKE, baseUrl);

        assertNotNull(status.getLastSuccessCheckTime().get());
        assertEquals("8.4", status.getLastRmsVersion().get());
        assertEquals("1.0.0", status.getLastPluginVersion().get());
        // Taken from NO_UPDATE's lastSystemVersion; because it equals the plugin version, no
        // update runs.
        assertEquals("1.0.0", status.getLastUpdateInfo().get());
        // the plugin is the newest already
        assertNull(status.getLastUpdateTime().get());
    }

    @Test
    @Order(3)
    void checkStopsAtTheFirstMissingPiece() {
        // With the integration reported as not started, the check ends before any request is sent.
        started = false;
        assertEquals(List.of(), failedCheck());
        started = true;

        // An empty RMS url also ends the check before any request is sent.
        rmsUrl = "";
        assertEquals(List.of(), failedCheck());
        rmsUrl = baseUrl + "/rms";

        // The 401 from auth ends the check, so neither the handshake nor the logout is sent.
        password = "wrong";
        assertEquals(List.of("/rms/api/auth"), failedCheck());
        password = "secret";

        // A root other than <r> gives no fingerprints; the session is still logged out, but the
        // transport is never called.
        handshake = "<?xml version=\"1.0\"?><result><status>ERROR</status></result>";
        assertEquals(List.of("/rms/api/auth", "/rms/api/v3/HandshakeSettingsService.getHandshakeSettings",
                "/rms/api/logout"), failedCheck());
        handshake = String.format(HANDSHAKE, baseUrl);

        // A reply with a uri but no lastSystemVersion still reaches all four paths, yet the check
        // counts as failed.
        transportReply = "{\"updatePackageUri\":\"" + baseUrl + "/plugin.war\"}";
        assertEquals(4, failedCheck().size());
        // The RMS version from the handshake is kept even though the check as a whole failed.
        assertEquals("8.4", status.getLastRmsVersion().get());
        assertEquals("", status.getLastUpdateInfo().get());
        assertNull(status.getLastUpdateTime().get());
        transportReply = NO_UPDATE;
    }

    @Test
    @Order(4)
    void updateReplacesThePluginThroughAutodeploy() throws Exception {
        // Offers 1.1.0, with the package served from this server's /plugin.war.
        transportReply = "{\"lastSystemVersion\":\"1.1.0\",\"updatePackageUri\":\"" + baseUrl + "/plugin.war\"}";
        check();

        assertNotNull(status.getLastSuccessUpdateTime().get());
        assertEquals("1.1.0", status.getLastSuccessUpdateInfo().get());
        // The deployed war now holds exactly the served bytes, and the previous war is kept beside
        // it as .old.
        assertArrayEquals(newWar, Files.readAllBytes(webapps.toPath().resolve("rms-integration.war")));
        assertTrue(new File(webapps, "rms-integration.war.old").isFile());
        // This version comes from the MBean the autodeploy thread registered after unpacking the
        // new war, so it shows 1.1.0 was deployed.
        assertEquals("1.1.0", RSL.get(PluginInfoProvider.class).getPluginInfo().getVersion());
    }

    @Test
    @Order(5)
    void statusAnswersJson() throws IOException {
        StringWriter body = new StringWriter();
        String[] contentType = new String[1];
        // Captures what the servlet writes and the content type it sets; every other method
        // returns null.
        HttpServletResponse response = proxy(HttpServletResponse.class, (p, method, args) -> switch (method.getName()) {
            case "getWriter" -> new PrintWriter(body);
            case "setContentType" -> contentType[0] = (String) args[0];
            default -> null;
        });
        // A quote and a backslash in the value check that the controller escapes its JSON.
        status.getLastRmsVersion().set("8.4 \"C:\\rms\"");
        // doGet is given a null request, so the status output depends on the response alone.
        new StatusController().doGet(null, response);

        assertEquals("application/json", contentType[0]);
        JsonObject json = JsonParser.parseString(body.toString()).getAsJsonObject();
        assertEquals("1.0.0", json.get("version").getAsString());
        assertEquals("8.4 \"C:\\rms\"", json.getAsJsonObject("rmsVersion").get("current").getAsString());
        assertEquals(status.getLastPluginVersion().get(), json.getAsJsonObject("pluginVersion").get("success").getAsString());
        assertEquals(status.getLastUpdateInfo().get(), json.getAsJsonObject("updateVersion").get("current").getAsString());
        // The success time is written in a form LocalDateTime.parse reads back to the stored
        // value.
        assertEquals(status.getLastSuccessUpdateTime().get(), LocalDateTime.parse(json.getAsJsonObject("updateRun").get("success").getAsString()));
    }

    @Test
    @Order(6)
    void shutdownStopsSchedulerHttpClientAndLogging() throws IOException {
        initializer.contextDestroyed(new ServletContextEvent(context));

        TaskScheduler scheduler = RSL.get(TaskScheduler.class);
        // After shutdown the scheduler rejects new tasks instead of queueing them.
        assertThrows(RejectedExecutionException.class, () -> scheduler.schedule(() -> { }, Instant.now()));
        // The closed HTTP client throws IllegalStateException as soon as it is used.
        assertThrows(IllegalStateException.class, () -> RSL.get(CloseableHttpClient.class).execute(new HttpGet(rmsUrl)));
        LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Shutdown detaches every appender from the root logger, yet the last message has already
        // reached the file.
        assertFalse(logging.getLogger(Logger.ROOT_LOGGER_NAME).iteratorForAppenders().hasNext());
        assertTrue(Files.readString(logFile()).contains("Shutting down. Done!"));

        try {
            // Logback is reconfigured from its defaults so that anything running later in this JVM
            // can still log.
            new ContextInitializer(logging).autoConfig();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a check as the scheduler does and gives the paths the servers were asked. */
    private static List<String> check() {
        // Cleared first so the returned copy holds only this check's paths; a copy is returned
        // because the list is shared.
        requests.clear();
        // The check runs synchronously on the test thread, so every request it makes has finished
        // on return.
        RSL.get(NewVersionChecker.class).check();
        return new ArrayList<>(requests);
    }

    private static List<String> failedCheck() {
        List<String> paths = check();
        // A failed check still stamps lastCheckTime but resets lastSuccessCheckTime, which the
        // startup and successful checks had set.
        assertNotNull(status.getLastCheckTime().get());
        assertNull(status.getLastSuccessCheckTime().get());
        return paths;
    }

    /** Deploys webapps/rms-integration.war when it appears and undeploys it when it goes, as Tomcat does. */
    private static void autodeploy() {
        Path war = webapps.toPath().resolve("rms-integration.war");
        Path dir = webapps.toPath().resolve("rms-integration");
        Path versionFile = dir.resolve("WEB-INF/classes/version.txt");
        try {
            while (true) {
                // Deploys when the war exists but is not yet unpacked: it extracts version.txt and
                // registers the plugin MBean with its contents.
                if (Files.isRegularFile(war) && !Files.exists(dir)) {
                    Files.createDirectories(versionFile.getParent());
                    try (ZipFile zip = new ZipFile(war.toFile())) {
                        Files.copy(zip.getInputStream(zip.getEntry("WEB-INF/classes/version.txt")), versionFile);
                    }
                    String version = Files.readString(versionFile);
                    mbeans.registerMBean(new StandardMBean(new PluginInstanceInfoMBean() {
                        public String getVersion() { return version; }
                        public String getFilePath() { return war.toString(); }
                    }, PluginInstanceInfoMBean.class), PLUGIN);
                } else if (!Files.exists(war) && Files.exists(dir)) {
                    // Undeploys when the war is gone but the unpacked directory remains.
                    mbeans.unregisterMBean(PLUGIN);
                    try (Stream<Path> files = Files.walk(dir)) {
                        // Reverse path order puts children before their parents, so each directory
                        // is already empty when it is deleted.
                        files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
                    }
                }
                // Polls every 100 ms, so a replaced war is noticed within about a tenth of a
                // second.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // test over
        } catch (Exception e) {
            // Any other failure ends the thread; it is not restarted.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A minimal war whose only entry is the version file that autodeploy reads.
     */
    private static byte[] war(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("WEB-INF/classes/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Path logFile() {
        // Named after the host part of VSERVER, under catalina.base/logs.
        return tmp.resolve("logs/rms-integration-updater-resto.test.log");
    }

    private static ObjectName name(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Waits at most 300 × 100 ms, about 30 seconds, then asserts once more so that a timeout
        // fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
