/*
 * Runs one update check: it confirms RMS is running, reads credentials, logs in for a token,
 * fetches fingerprints, reads optional plugin info, asks the transport service for the latest
 * system version and passes the response to the updater when that version differs from the
 * plugin's. Each step ends the check early when its data is missing. The shared Status is reset
 * first, and its current-check and success fields are filled in only as steps succeed. The RMS and
 * transport URLs learned along the way are stored in the shared UrlProvider.
 */
package resto.update;

import java.time.LocalDateTime;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.RmsStartupChecker;
import resto.Status;
import resto.UrlProvider;
import resto.credentials.Credentials;
import resto.credentials.RmsCredentialsProvider;
import resto.fingerprints.Fingerprints;
import resto.fingerprints.RmsFingerprintsClient;
import resto.plugin.PluginInfo;
import resto.plugin.PluginInfoProvider;
import resto.token.RmsTokenClient;
import resto.transport.CheckForUpdateRequest;
import resto.transport.CheckForUpdateResponse;
import resto.transport.TransportApiClient;
import resto.util.ExceptionUtils;

public class NewVersionChecker {
    private static final Logger log = LoggerFactory.getLogger(NewVersionChecker.class);

    private final UrlProvider urlProvider;
    private final RmsCredentialsProvider credentialsProvider;
    private final RmsTokenClient rmsTokenClient;
    private final RmsFingerprintsClient rmsFingerprintsClient;
    private final PluginInfoProvider pluginInfoProvider;
    private final TransportApiClient transportApiClient;
    private final RmsStartupChecker rmsStartupChecker;
    private final Updater updater;
    private final Status status;

    /**
     * lastCheckTime gets the current time, so even an aborted check records when it ran.
     * lastSuccessCheckTime is nulled and set again only once a transport response with a version
     * arrives. The lastSuccess version and update-info fields are left alone, so they keep values
     * from earlier checks.
     */
    private static void resetCheckStatus(final Status status) {
        status.getLastCheckTime().set(LocalDateTime.now());
        status.getLastSuccessCheckTime().set(null);

        status.getLastRmsVersion().set("");
        status.getLastPluginVersion().set("");
        status.getLastUpdateInfo().set("");
    }

    public void check() {
        resetCheckStatus(status);
        log.info("Check RMS started...");
        if (!rmsStartupChecker.checkRmsStarted()) {
            return;
        }

        log.info("Getting credentials from RMS...");
        Credentials credentials = getCredentials();
        if (!checkCredentials(credentials)) {
            return;
        }

        // checkCredentials has already ensured this URL is non-null and non-empty.
        urlProvider.getRmsUrlProvider().set(credentials.getUrl());

        log.info("Getting access token from RMS...");
        String token = getToken(credentials);
        if (!checkToken(token)) {
            return;
        }

        log.info("Getting fingerprints from RMS...");
        Fingerprints fingerprints = getFingerprints(token);
        if (!checkFingerprints(fingerprints)) {
            return;
        }

        // Set only after fingerprints are confirmed non-null, so an early return leaves the
        // current RMS version as the empty string from the reset.
        status.getLastRmsVersion().set(fingerprints.getRmsVersion());
        status.getLastSuccessRmsVersion().set(fingerprints.getRmsVersion());
        urlProvider.getTransportUrlProvider().set(fingerprints.getTransportServiceUrl());

        log.info("Getting plugin info from TransportIntegration...");
        PluginInfo pluginInfo = getPluginInfo();
        if (pluginInfo == null) {
            log.info("Plugin info missing, maybe plugin is down or missing");
        } else {
            log.info("Successfully got plugin info: {}", pluginInfo);
        }

        // Null when no plugin info was obtained; that null is stored in Status and sent in the
        // request as the plugin version.
        String pluginVersion = Optional.ofNullable(pluginInfo).map(PluginInfo::getVersion).orElse(null);

        status.getLastPluginVersion().set(pluginVersion);
        status.getLastSuccessPluginVersion().set(pluginVersion);

        CheckForUpdateRequest request = CheckForUpdateRequest.of(pluginVersion, fingerprints);

        log.info("Checking new version from Transport with request: {}", request);
        CheckForUpdateResponse response = sendUpdateRequest(request);
        // Returning here leaves lastSuccessCheckTime null and lastUpdateInfo empty from the reset.
        if (response == null || response.getLastSystemVersion() == null) {
            log.warn("Can't check new version (no data), end up version checking");
            return;
        }

        log.info("Successfully got new version info: {}", response);

        LocalDateTime checkTime = LocalDateTime.now();
        status.getLastCheckTime().set(checkTime);
        status.getLastSuccessCheckTime().set(checkTime);
        status.getLastUpdateInfo().set(response.getLastSystemVersion());
        status.getLastSuccessUpdateInfo().set(response.getLastSystemVersion());

        // When pluginVersion is null, equals returns false, so a missing plugin takes the update
        // path. For example, a response version of 8.1 against a plugin at 8.1 stops here, while a
        // null plugin version goes on to the URI check.
        if (response.getLastSystemVersion().equals(pluginVersion)) {
            log.info("There is no new version, end up version updating");
        } else {
            // A null or empty package URI blocks the update even though the versions differ.
            if (response.getUpdatePackageUri() == null || response.getUpdatePackageUri().isEmpty()) {
                log.warn("Could not update rms-integration plugin (empty url)");
            } else {
                updater.update(response, pluginInfo);
            }
        }
    }

    /**
     * Always returns a new object, whose fields hold whatever the provider returns and may be
     * null; the URL is validated next.
     */
    private Credentials getCredentials() {
        return new Credentials(credentialsProvider.getUrl(),
                credentialsProvider.getUserName(),
                credentialsProvider.getUserPassword());
    }

    private boolean checkCredentials(Credentials credentials) {
        if (credentials == null) {
            log.warn("No credentials found, end up version checking");
            return false;
        } else if (credentials.getUrl() == null || credentials.getUrl().isEmpty()) {
            log.warn("Rms url is blank, end up version checking");
            return false;
        } else {
            log.info("Successfully got credentials: {}", credentials);
            return true;
        }
    }

    /**
     * Any login exception is logged and turned into null, so checkToken treats a failed login the
     * same as an empty token.
     */
    private String getToken(Credentials credentials) {
        String result = null;
        try {
            result = rmsTokenClient.login(credentials);
        } catch (Exception ex) {
            log.error("Exception occurred while getting token ", ex);
        }
        return result;
    }

    private boolean checkToken(String token) {
        if (token == null || token.isEmpty()) {
            log.warn("Can't get token, end up version checking");
            return false;
        } else {
            // A fixed mask is logged in place of the token value.
            log.info("Successfully got token: {}", "******");
            return true;
        }
    }

    /**
     * No catch here, so an exception from the fingerprints client propagates out of check(),
     * unlike the token, plugin and transport calls. The finally block logs the token out whether
     * or not the fetch succeeds, so the token serves only this one call.
     */
    private Fingerprints getFingerprints(String token) {
        try {
            return rmsFingerprintsClient.getFingerprints(token);
        } finally {
            rmsTokenClient.logout(token);
        }
    }

    private boolean checkFingerprints(Fingerprints fingerprints) {
        if (fingerprints == null) {
            log.warn("Can't get fingerprints, end up version checking");
            return false;
        } else {
            log.info("Successfully got fingerprints {}, {}", fingerprints.getRmsVersion(), fingerprints.getValue());
            return true;
        }
    }

    /**
     * Any exception yields null. Failures caused by a missing instance are not logged, while every
     * other exception is logged as an error.
     */
    private PluginInfo getPluginInfo() {
        PluginInfo pluginInfo = null;
        try {
            pluginInfo = pluginInfoProvider.getPluginInfo();
        } catch (Exception ex) {
            if (!ExceptionUtils.isCausedByInstanceNotFound(ex)) {
                log.error("Exception occurred while getting plugin info", ex);
            }
        }
        return pluginInfo;
    }

    /**
     * Exceptions are logged and turned into a null response, which check() handles by ending the
     * check with a warning.
     */
    private CheckForUpdateResponse sendUpdateRequest(CheckForUpdateRequest request) {
        CheckForUpdateResponse response = null;
        try {
            response = transportApiClient.checkForUpdates(request);
        } catch (Exception ex) {
            log.error("Exception occurred while checking new version", ex);
        }
        return response;
    }

    public NewVersionChecker(final UrlProvider urlProvider,
                             final RmsCredentialsProvider credentialsProvider,
                             final RmsTokenClient rmsTokenClient,
                             final RmsFingerprintsClient rmsFingerprintsClient,
                             final PluginInfoProvider pluginInfoProvider,
                             final TransportApiClient transportApiClient,
                             RmsStartupChecker rmsStartupChecker,
                             final Updater updater,
                             final Status status) {
        this.urlProvider = urlProvider;
        this.credentialsProvider = credentialsProvider;
        this.rmsTokenClient = rmsTokenClient;
        this.rmsFingerprintsClient = rmsFingerprintsClient;
        this.pluginInfoProvider = pluginInfoProvider;
        this.transportApiClient = transportApiClient;
        this.rmsStartupChecker = rmsStartupChecker;
        this.updater = updater;
        this.status = status;
    }

}
