package resto;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.StatusViaSLF4JLoggerFactory;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.spi.ContextAwareBase;

import feign.Client;
import feign.Feign;
import feign.Retryer;
import feign.codec.StringDecoder;
import feign.httpclient.ApacheHttpClient;
import feign.sax.SAXDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.concurrent.ThreadFactory;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.credentials.JmxRmsCredentialsProvider;
import resto.credentials.RmsCredentialsProvider;
import resto.fingerprints.HandshakeSettingsHandler;
import resto.fingerprints.RmsFingerprintsClient;
import resto.fingerprints.RmsFingerprintsErrorDecoder;
import resto.fingerprints.RmsFingerprintsTarget;
import resto.fingerprints.RmsRequestInterceptor;
import resto.plugin.JmxPluginInfoProvider;
import resto.plugin.PluginInfoProvider;
import resto.token.RmsTokenClient;
import resto.token.RmsTokenClientErrorDecoder;
import resto.token.RmsTokenTarget;
import resto.transport.TransportApiClient;
import resto.transport.TransportApiErrorDecoder;
import resto.transport.TransportApiTarget;
import resto.transport.TransportRequestInterceptor;
import resto.update.LockableUpdater;
import resto.update.NewVersionChecker;
import resto.update.NewVersionUpdater;
import resto.update.Updater;
import resto.util.JsonRequestInterceptor;
import resto.util.NamedThreadFactory;
import resto.util.StreamUtils;
import resto.util.TaskScheduler;
import resto.util.TomcatUtils;

/**
 * The RmsIntegrationUpdaterInitializer class initializes the startup flow for the integration with RMS.
 * It responsible for registering services and starting the application.
 */
@WebListener
public class RmsIntegrationUpdaterInitializer implements ServletContextListener {

    private static final Logger log = LoggerFactory.getLogger(RmsIntegrationUpdaterInitializer.class);

    private ContextAwareBase contextAwareBase = new ContextAwareBase();

    /**
     * Invoked when the web application is starting up.
     *
     * @param sce The ServletContextEvent containing the ServletContext that is being initialized.
     */
    public void contextInitialized(ServletContextEvent sce) {
        try {
            ServletContext servletContext = sce.getServletContext();

            // custom log configuration
            initializeLogger(servletContext);

            // Read before the registrations because the Status supplier captures it; a missing
            // version.txt aborts all later setup.
            String version = version();

            // shared layer instances
            RSL.register(Status.class, () -> status(version));
            // Registration order is the dependency order. Each factory below reads earlier entries
            // with RSL.get, so moving a line above what it reads leaves a null dependency.
            RSL.register(RmsCredentialsProvider.class, () -> credentialsProvider(servletContext));
            RSL.register(PluginInfoProvider.class, () -> pluginInfoProvider(servletContext));
            RSL.register(UrlProvider.class, this::urlProvider);
            RSL.register(TaskScheduler.class, this::taskScheduler);
            // The Feign client on the next line wraps this instance, and shutdown closes the same
            // one.
            RSL.register(CloseableHttpClient.class, this::httpClient);
            RSL.register(Client.class, this::feignHttpClient);
            RSL.register(RmsTokenClient.class, this::rmsTokenClient);
            RSL.register(RmsFingerprintsClient.class, this::rmsFingerprintsClient);
            RSL.register(TransportApiClient.class, this::transportApiClient);
            RSL.register(RmsStartupChecker.class, this::rmsStartupChecker);
            RSL.register(NewVersionChecker.class, () -> newVersionChecker(servletContext));

            // application start
            startupBootstrapper().delayStart(3);
            RSL.get(Status.class).getStartupTime().set(LocalDateTime.now());

            log.info("Rms integration updater ({}) is started.", version);

        } catch (Exception e) {
            log.error("Exception occurred while initializing rms integration updater.", e);
        }
    }

    /**
     * Applies only under a virtual host. The shared logback context is reset and reconfigured from
     * log-virtual.xml with the host name as a property, and without the file startup fails.
     */
    private void initializeLogger(ServletContext servletContext) throws IOException, JoranException {
        if (TomcatUtils.isVirtualHost(servletContext)) {
            String virtualHostname = TomcatUtils.getVirtualHostname(servletContext);

            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            JoranConfigurator jc = new JoranConfigurator();
            jc.setContext(context);
            // Reset before the new property and configuration so that only the virtual-host setup
            // stays active.
            context.reset();
            context.putProperty("virtualHostname", virtualHostname);

            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            try (InputStream is = classloader.getResourceAsStream("log-virtual.xml")) {
                if (is == null) {
                    throw new RuntimeException("There is no 'log-virtual.xml' file.");
                }

                jc.doConfigure(is);
            }
        }
    }

    /**
     * Get current version of the application.
     *
     * @return A string representing the version of the application.
     * @throws IOException If an I/O error occurs while reading the version file.
     */
    private String version() throws IOException {
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        try (InputStream is = classloader.getResourceAsStream("version.txt")) {
            if (is == null) {
                throw new RuntimeException("There is no 'version.txt' file.");
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamUtils.copy(is, outputStream);

            // Uses the platform default charset. Any trailing newline in the file is kept in the
            // version string.
            return new String(outputStream.toByteArray());
        }
    }

    /**
     * Invoked when the Web Application is being shut down.
     * Performs cleanup tasks and shuts down components in an orderly manner.
     *
     * @param sce The ServletContextEvent containing the ServletContext that is being destroyed.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        log.info("Shutting down...");
        try {
            // Null checks cover a startup that failed before these services were registered.
            TaskScheduler taskScheduler = RSL.get(TaskScheduler.class);
            if (taskScheduler != null) {
                log.info("Shutting down TaskScheduler.");
                taskScheduler.onShutdown();
            }

            CloseableHttpClient httpClient = RSL.get(CloseableHttpClient.class);
            if (httpClient != null) {
                log.info("Closing HttpClient.");
                httpClient.close();
            }

            log.info("Shutting down. Done!");
        } catch (Exception e) {
            log.error("Exception occurred while shutting down transport plugin.", e);
        } finally {
            // Runs even when shutdown of the services fails, so the logger context is always
            // stopped.
            shutdownLoggerContext();
        }
    }

    /**
     * Shutting down logger-context.
     */
    private void shutdownLoggerContext() {
        ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
        if (iLoggerFactory instanceof LoggerContext) {
            LoggerContext loggerContext = (LoggerContext) iLoggerFactory;
            // Gives the helper the logger context before it writes a status message through it.
            contextAwareBase.setContext(loggerContext);

            StatusViaSLF4JLoggerFactory.addInfo("About to stop " + loggerContext.getClass().getCanonicalName()
                    + " [" + loggerContext.getName() + "]", this);
            loggerContext.stop();
        }
    }

    /**
     * Creates a {@link Status} object.
     *
     * @param version The application version.
     * @return A new {@link Status} object.
     */
    private Status status(String version) {
        return new Status(version);
    }

    /**
     * Creates a {@link RmsCredentialsProvider} for accessing RMS credentials.
     *
     * @param servletContext The ServletContext.
     * @return A RmsCredentialsProvider instance.
     */
    private RmsCredentialsProvider credentialsProvider(ServletContext servletContext) {
        // The virtual server name is added to the JMX name so that each virtual host reads its own
        // MBean.
        String name = TomcatUtils.isVirtualHost(servletContext)
                ? String.format("resto.monitoring:name=transportIntegration,type=TransportIntegration,vserver=%s", servletContext.getVirtualServerName())
                : "resto.monitoring:name=transportIntegration,type=TransportIntegration";

        return new JmxRmsCredentialsProvider(name);
    }

    /**
     * Creates a {@link PluginInfoProvider} for providing information to plugin instance.
     *
     * @param servletContext The ServletContext.
     * @return A PluginInfoProvider instance.
     */
    private PluginInfoProvider pluginInfoProvider(ServletContext servletContext) {
        String name = TomcatUtils.isVirtualHost(servletContext)
                ? String.format("resto:name=pluginInstanceInfo,type=PluginInstanceInfo,vserver=%s", servletContext.getVirtualServerName())
                : "resto:name=pluginInstanceInfo,type=PluginInstanceInfo";

        return new JmxPluginInfoProvider(name);
    }

    /**
     * Creates a {@link UrlProvider}.
     *
     * @return A UrlProvider instance.
     */
    private UrlProvider urlProvider() {
        return new UrlProvider();
    }

    /**
     * Creates a {@link TaskScheduler}.
     *
     * @return A TaskScheduler instance.
     */
    private TaskScheduler taskScheduler() {
        ThreadFactory threadFactory = new NamedThreadFactory("Updater_TaskScheduler");
        // Uses two threads, named for identification in thread dumps.
        return new TaskScheduler(2, threadFactory);
    }

    /**
     * Creates a {@link CloseableHttpClient} for making HTTP requests.
     *
     * @return A CloseableHttpClient instance.
     */
    private CloseableHttpClient httpClient() {
        // Automatic retries are off and each request opens a new connection; the Feign clients
        // likewise use NEVER_RETRY, so a failed call fails once.
        return HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                .build();
    }

    /**
     * Creates a {@link feign.Client} using a {@link CloseableHttpClient}.
     *
     * @return A Feign Client instance.
     */
    private Client feignHttpClient() {
        return new ApacheHttpClient(RSL.get(CloseableHttpClient.class));
    }

    /**
     * Creates a {@link RmsTokenClient} Feign client.
     *
     * @return A RmsTokenClient instance.
     */
    private RmsTokenClient rmsTokenClient() {
        UrlProvider urlProvider = RSL.get(UrlProvider.class);
        // Gets the mutable URL holder rather than a fixed string, so the target sees later changes
        // to the URL.
        return Feign.builder()
                .client(RSL.get(Client.class))
                .retryer(Retryer.NEVER_RETRY)
                .decoder(new StringDecoder())
                .errorDecoder(new RmsTokenClientErrorDecoder())
                .target(new RmsTokenTarget(urlProvider.getRmsUrlProvider()));
    }

    /**
     * Creates a {@link RmsFingerprintsClient} Feign client.
     *
     * @return A RmsFingerprintsClient instance.
     */
    private RmsFingerprintsClient rmsFingerprintsClient() {
        UrlProvider urlProvider = RSL.get(UrlProvider.class);
        // Response bodies are parsed as XML with the handshake-settings SAX handler.
        return Feign.builder()
                .client(RSL.get(Client.class))
                .retryer(Retryer.NEVER_RETRY)
                .decoder(SAXDecoder.builder()
                        .registerContentHandler(HandshakeSettingsHandler.class)
                        .build())
                .errorDecoder(new RmsFingerprintsErrorDecoder())
                .requestInterceptor(new RmsRequestInterceptor())
                .target(new RmsFingerprintsTarget(urlProvider.getRmsUrlProvider()));
    }

    /**
     * Creates a {@link TransportApiClient} Feign client.
     *
     * @return A {@link TransportApiClient} instance.
     */
    private TransportApiClient transportApiClient() {
        UrlProvider urlProvider = RSL.get(UrlProvider.class);
        return Feign.builder()
                .client(RSL.get(Client.class))
                .retryer(Retryer.NEVER_RETRY)
                .decoder(new StringDecoder())
                .requestInterceptor(new JsonRequestInterceptor())
                .requestInterceptor(new TransportRequestInterceptor())
                .errorDecoder(new TransportApiErrorDecoder())
                .target(new TransportApiTarget(urlProvider.getTransportUrlProvider()));
    }

    /**
     * Creates a {@link RmsStartupChecker} for checking if the RMS has started.
     *
     * @return A RmsStartupChecker instance.
     */
    private RmsStartupChecker rmsStartupChecker() {
        RmsCredentialsProvider credentialsProvider = RSL.get(RmsCredentialsProvider.class);
        return new RmsStartupChecker(credentialsProvider);
    }

    /**
     * Creates a {@link NewVersionChecker} for checking and updating to a new version.
     *
     * @param servletContext The ServletContext.
     * @return A NewVersionChecker instance.
     */
    private NewVersionChecker newVersionChecker(ServletContext servletContext) {
        // Reuses the one shared Client, so updater downloads go through the same HTTP client.
        PluginInfoProvider pluginInfoProvider = RSL.get(PluginInfoProvider.class);
        Status status = RSL.get(Status.class);
        Client client = RSL.get(Client.class);

        NewVersionUpdater newVersionUpdater = new NewVersionUpdater(servletContext, pluginInfoProvider, status, client);
        // The updater is wrapped so that updates go through the lockable wrapper.
        Updater updater = new LockableUpdater(newVersionUpdater);

        return new NewVersionChecker(
                RSL.get(UrlProvider.class),
                RSL.get(RmsCredentialsProvider.class),
                RSL.get(RmsTokenClient.class),
                RSL.get(RmsFingerprintsClient.class),
                pluginInfoProvider,
                RSL.get(TransportApiClient.class),
                RSL.get(RmsStartupChecker.class),
                updater,
                status
        );
    }


    /**
     * Creates a {@link StartupBootstrapper} for bootstrapping the application.
     *
     * @return A new StartupBootstrapper instance.
     */
    private StartupBootstrapper startupBootstrapper() {
        // Must run after all registrations, since every dependency is read from RSL.
        TaskScheduler taskScheduler = RSL.get(TaskScheduler.class);
        RmsStartupChecker rmsStartupChecker = RSL.get(RmsStartupChecker.class);
        NewVersionChecker newVersionChecker = RSL.get(NewVersionChecker.class);

        return new StartupBootstrapper(taskScheduler, rmsStartupChecker, newVersionChecker);
    }
}
