/*
 * Updates the running web application in place: it downloads a new WAR, checks that it is a
 * non-empty zip, and copies it into the deploy folder. It then takes the current WAR out of
 * service by renaming it to a .old file, renames the new file to the application's WAR name, and
 * polls the exploded directory to watch the server undeploy and redeploy. update() runs every step
 * in order and returns at the first failure after logging it. Failures raise per-version and
 * overall download or update counters held in one Versions instance, and once a counter reaches
 * its limit that version, or every version, is marked FAILED and later calls skip it.
 */
package resto.update;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resto.Status;
import resto.plugin.PluginInfo;
import resto.plugin.PluginInfoProvider;
import resto.transport.CheckForUpdateResponse;
import resto.util.DateUtils;
import resto.util.ExceptionUtils;
import resto.util.FileUtils;
import resto.util.StreamUtils;
import resto.util.TomcatUtils;
import resto.version.VersionInfo;
import resto.version.VersionStatus;
import resto.version.Versions;

/**
 * Each update() call blocks its thread for a long time: the undeploy and deploy waits alone can
 * each take up to 10 polls of 60 seconds.
 */
public class NewVersionUpdater implements Updater {
    private static final Logger log = LoggerFactory.getLogger(NewVersionUpdater.class);

    private static final String ARTIFACT_NAME = "rms-integration";
    private static final String DOWNLOAD_SUFFIX = ".downloaded";
    private static final String OLD_VERSION_SUFFIX = ".old";
    private static final String OFF_VERSION_SUFFIX = ".off";

    /**
     * Download failure limits are 10 for one version and 30 across all versions.
     * MAX_FAILED_DOWNLOAD_COUNT also caps the poll loops that wait for undeploy and deploy.
     */
    private static final int MAX_FAILED_DOWNLOAD_COUNT = 10;
    private static final int MAX_OVERALL_FAILED_DOWNLOAD_COUNT = 30;

    /**
     * Limits for failures after a good download (switching off or deploying) are 3 per version and
     * 9 across all versions.
     */
    private static final int MAX_FAILED_UPDATE_COUNT = 3;
    private static final int MAX_OVERALL_FAILED_UPDATE_COUNT = 9;

    /**
     * Pause between polls of the deploy folder, and the single wait after creating a placeholder
     * WAR.
     */
    private static final Duration WAIT_PERIOD = Duration.ofSeconds(60);

    /**
     * Attempt records keyed by version string plus the Versions.ALL_VERSIONS entry. update()
     * creates both entries it needs with getOrCreate before any failure handler looks them up with
     * plain get().
     */
    private final Versions versions = new Versions();

    private final ServletContext servletContext;
    private final PluginInfoProvider pluginInfoProvider;
    /**
     * Shared timestamps: the last attempt time is set on every call, and the last success time
     * only after a verified deploy.
     */
    private final Status status;
    private final Client httpClient;

    @Override
    public void update(@NotNull CheckForUpdateResponse response, @Nullable PluginInfo pluginInfo) {
        // Stamped first, so the attempt time is recorded even when the call returns early below.
        resetUpdateStatus(status);

        // The overall record gates every version: once it is FAILED (30 download or 9 update
        // failures in total), this instance tries nothing further.
        VersionInfo overallVersion = versions.getOrCreate(Versions.ALL_VERSIONS);
        if (overallVersion.getStatus() == VersionStatus.FAILED) {
            log.warn("Overall limit of failed update attempts reached: {}", DateUtils.format(overallVersion.getLastTry()));
            log.info("Restart of tomcat will wipe attempts counters to zero and update process will continue.");
            return;
        }

        // The getOrCreate here is what lets both failure handlers and the success step use plain
        // get() for this version later.
        VersionInfo concreteVersion = versions.getOrCreate(response.getLastSystemVersion());
        if (concreteVersion.getStatus() == VersionStatus.FAILED) {
            log.warn("Skip new version update, because it's failed too many times: {}, {}", concreteVersion.getName(), DateUtils.format(concreteVersion.getLastTry()));
            return;
        }

        String deployPath = getAppDeployPath();
        if (!FileUtils.checkFileExists(deployPath)) {
            log.warn("Unable to find deploy folder '{}', end up updating.", deployPath);
            return;
        }

        // determineVersion returns null when version.txt is absent or empty; map turns that into
        // an empty Optional, so the log shows "none".
        String oldVersion = Optional.of(deployPath).map(this::determineVersion).orElse("none");
        String newVersion = response.getLastSystemVersion();
        log.info("Starting for update: {} -> {}", oldVersion, newVersion);

        String downloadUpdateUrl = response.getUpdatePackageUri();
        log.info("Downloading update from: {}", downloadUpdateUrl);

        // For version 5.1 the WAR is rms-integration-5.1.war, downloaded into the temp dir as
        // rms-integration-5.1.war.downloaded.
        String updateFileName = String.format("%s-%s.war", ARTIFACT_NAME, newVersion);
        String downloadFilePath = FileUtils.getTempDir() + File.separatorChar + updateFileName + DOWNLOAD_SUFFIX;
        // A non-200 status or an I/O error counts against the download counters, not the update
        // ones.
        if (!downloadUpdate(downloadUpdateUrl, downloadFilePath)) {
            handleVersionDownloadFail(response.getLastSystemVersion());
            log.warn("Unable to download update, end up updating");
            return;
        }

        // Rejects bodies that arrived with status 200 but are not a usable archive: the file must
        // exist, be non-empty and open as a zip with entries.
        if (!isWarFile(downloadFilePath)) {
            handleVersionDownloadFail(response.getLastSystemVersion());
            log.warn("Download file isn't WAR file, end up updating");
            return;
        }
        log.info("Update saved to: {}", downloadFilePath);

        log.info("Prepare to deploy to: {}", deployPath);
        // Removes .old rollback copies left by earlier updates, so the switch-off below can
        // usually reuse the plain .old name. A failed delete is only logged and the update goes
        // on.
        if (!cleanOldVersions(deployPath)) {
            log.warn("Unable clean up deploy folder from old version, end up updating");
            // non-critical flow
        }

        // The copy gets a .off name rather than a .war name, and it takes the application's WAR
        // name only through the later rename. A copy failure returns without touching any counter.
        String updateDeployPath = deployPath + File.separatorChar + updateFileName + OFF_VERSION_SUFFIX;
        if (!copyUpdate(downloadFilePath, updateDeployPath)) {
            log.warn("Unable copy update to deploy folder, end up updating");
            return;
        }
        log.info("Update copied to deploy folder: {}", updateDeployPath);

        // Exploded application directory; its presence is how the code tells whether the
        // application is deployed.
        String currentVersionPath = deployPath + File.separatorChar + ARTIFACT_NAME;
        String currentVersionFileName = currentVersionPath + ".war";
        // When neither the directory nor the WAR exists, there is nothing to switch off and the
        // flow goes straight to deploying.
        if (FileUtils.checkFileExists(currentVersionPath) || FileUtils.checkFileExists(currentVersionFileName)) {
            // rename current app

            if (!FileUtils.checkFileExists(currentVersionFileName)) {
                // Only the exploded directory exists, so an empty WAR is created to have a file to
                // rename, followed by one 60-second pause for autodeploy to react. Any failure
                // here, including an interrupted sleep, counts as an update failure.
                try {
                    log.info("Create dumb war file : {}", currentVersionFileName);
                    FileUtils.createEmptyFile(currentVersionFileName);
                    log.info("Waiting autodeploy reaction ({} {})...", WAIT_PERIOD.getSeconds(), "sec");
                    Thread.sleep(WAIT_PERIOD.toMillis());
                } catch (Exception ex) {
                    handleVersionUpdateFail(response.getLastSystemVersion());
                    log.error(String.format("Failed to create missing war file: %s", currentVersionFileName), ex);
                    return;
                }
            }

            log.info("Prepare to switch off current version: {}, {}", oldVersion, currentVersionFileName);
            // Picks a free rollback name, e.g. rms-integration.war.old, or
            // rms-integration.war-1.old when that one still exists.
            String oldVersionFileName = generateOldVersionFileName(currentVersionFileName);

            // Stays true until the exploded directory disappears.
            boolean deployed;
            int tries = 0;

            try {
                // REPLACE_EXISTING only matters if the chosen name appears between the free-name
                // check and the move.
                Files.move(
                        new File(currentVersionFileName).toPath(),
                        new File(oldVersionFileName).toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
                deployed = true;
            } catch (Exception ex) {
                handleVersionUpdateFail(response.getLastSystemVersion());
                log.warn(String.format("Unable to rename file: %s -> %s", currentVersionFileName, oldVersionFileName), ex);
                log.warn("Unable to switch off old version, end up updating");
                return;
            }

            // wait for old version undeploy
            while (deployed && tries < MAX_FAILED_DOWNLOAD_COUNT) {
                // Polls at most 10 times, 60 seconds apart, so the old version has about 10
                // minutes to vanish. The check follows each sleep, so there is always at least one
                // full wait.
                tries++;
                try {
                    log.info("Waiting undeploy ({} {})...", WAIT_PERIOD.getSeconds(), "sec");
                    Thread.sleep(WAIT_PERIOD.toMillis());
                } catch (InterruptedException e) {
                    // keeps the interrupt, so the next waits end at once
                    Thread.currentThread().interrupt();
                }

                if (!FileUtils.checkFileExists(currentVersionPath)) {
                    deployed = false;
                }
            }

            if (deployed) {
                handleVersionUpdateFail(response.getLastSystemVersion());
                log.warn("Old version doesn't undeployed successfully: {}", currentVersionPath);
                log.warn("Unable to switch off old version, end up updating");
                return;
            }

            try {
                // A missing directory is not enough: if the provider still reports a version, the
                // old app is taken as running. An exception is only logged (silently when caused
                // by an instance-not-found), and the switch-off then counts as done.
                PluginInfo currentPluginInfo = pluginInfoProvider.getPluginInfo();
                if (getPluginVersion(currentPluginInfo) != null) {
                    handleVersionUpdateFail(response.getLastSystemVersion());
                    log.warn("Old version doesn't undeployed successfully: {}", currentPluginInfo);
                    log.warn("Unable to switch off old version, end up updating");
                    return;
                }
            } catch (Exception ex) {
                if (!ExceptionUtils.isCausedByInstanceNotFound(ex)) {
                    log.error("Exception occurred while getting plugin info", ex);
                }
            }

            log.info("Old version switched off and saved for rollback: {}", oldVersionFileName);
        }

        log.info("Prepare to deploy new version: {}, {}", newVersion, currentVersionFileName);
        // Any file or directory already at the WAR name blocks the deploy and counts as an update
        // failure; its size, or <DIR>, and its modification time are logged.
        if (FileUtils.checkFileExists(currentVersionFileName)) {
            // that's is bad
            handleVersionUpdateFail(response.getLastSystemVersion());
            {
                File target = new File(currentVersionFileName);
                log.warn("Target already exists: name {}; size {}; modified {};",
                        currentVersionFileName,
                        target.isFile() ? FileUtils.getFileSize(target) : "<DIR>",
                        Instant.ofEpochMilli(target.lastModified()));
            }
            log.warn("Unable to deploy new version, end up updating");
            return;
        } else {
            // File.renameTo reports failure by returning false rather than by throwing.
            if (!new File(updateDeployPath).renameTo(new File(currentVersionFileName))) {
                handleVersionUpdateFail(response.getLastSystemVersion());
                log.warn(
                        "Unable to rename file: {} -> {}",
                        updateDeployPath, currentVersionFileName);
                log.warn("Unable to deploy new version, end up updating");
                return;
            }

            // Mirror of the switch-off wait: polls at most 10 times, 60 seconds apart, until the
            // exploded directory appears.
            boolean undeployed = true;
            int tries = 0;

            // wait for new version deploy
            while (undeployed && tries < MAX_FAILED_DOWNLOAD_COUNT) {
                tries++;
                try {
                    log.info("Waiting deploy ({} {})...", WAIT_PERIOD.getSeconds(), "sec");
                    Thread.sleep(WAIT_PERIOD.toMillis());
                } catch (InterruptedException e) {
                    // keeps the interrupt, so the next waits end at once
                    Thread.currentThread().interrupt();
                }

                if (FileUtils.checkFileExists(currentVersionPath)) {
                    undeployed = false;
                }
            }

            if (undeployed) {
                handleVersionUpdateFail(response.getLastSystemVersion());
                log.warn("New version doesn't deployed successfully: {}", currentVersionPath);
                log.warn("Unable to deploy new version, end up updating");
                return;
            }

            try {
                // The new app must report a version through the provider, and a null version
                // counts as a failed deploy. An exception here is only logged and the flow goes on
                // to record success.
                PluginInfo currentPluginInfo = pluginInfoProvider.getPluginInfo();
                String pluginVersion = getPluginVersion(currentPluginInfo);
                if (pluginVersion == null) {
                    handleVersionUpdateFail(response.getLastSystemVersion());
                    log.warn("Deploy new version failed: {}", "no plugin info found");
                    log.warn("Unable to deploy new version, end up updating");
                    return;
                } else {
                    log.info("Current version: {}", pluginVersion);
                }
            } catch (Exception ex) {
                if (!ExceptionUtils.isCausedByInstanceNotFound(ex)) {
                    log.error("Exception occurred while getting plugin info", ex);
                }
            }

            // One timestamp is shared by both Status fields and the version record.
            LocalDateTime updateTime = LocalDateTime.now();
            status.getLastUpdateTime().set(updateTime);
            status.getLastSuccessUpdateTime().set(updateTime);

            // get() finds the record that getOrCreate made at the start of this call.
            VersionInfo versionInfo = versions.get(newVersion);
            versionInfo.setStatus(VersionStatus.SUCCESS);
            versionInfo.setLastTry(updateTime);

            log.info("New version deployed successfully.");
        }
    }

    /**
     * Counts a download failure against the overall record first, then against the version. An
     * overall record that is already FAILED returns before the version is counted at all. Example:
     * when incTriesToDownload returns 10 for one version, 10 >= 10 marks it FAILED and later
     * update() calls skip it.
     */
    private void handleVersionDownloadFail(String version) {
        {
            VersionInfo overallVersion = versions.get(Versions.ALL_VERSIONS);
            if (overallVersion.getStatus() == VersionStatus.FAILED) {
                return;
            }

            overallVersion.setLastTry(LocalDateTime.now());
            if (overallVersion.incTriesToDownload() >= MAX_OVERALL_FAILED_DOWNLOAD_COUNT) {
                overallVersion.setStatus(VersionStatus.FAILED);
            }
        }

        {
            VersionInfo concreteVersion = versions.get(version);
            if (concreteVersion.getStatus() == VersionStatus.FAILED) {
                return;
            }

            concreteVersion.setLastTry(LocalDateTime.now());
            if (concreteVersion.incTriesToDownload() >= MAX_FAILED_DOWNLOAD_COUNT) {
                concreteVersion.setStatus(VersionStatus.FAILED);
            }
        }
    }

    /**
     * Same scheme as handleVersionDownloadFail but with the update counters: one version is FAILED
     * after 3 update failures and every version after 9 in total. A FAILED overall record again
     * returns before the per-version count.
     */
    private void handleVersionUpdateFail(String version) {
        {
            VersionInfo overallVersion = versions.get(Versions.ALL_VERSIONS);
            if (overallVersion.getStatus() == VersionStatus.FAILED) {
                return;
            }

            overallVersion.setLastTry(LocalDateTime.now());
            if (overallVersion.incTriesToUpdate() >= MAX_OVERALL_FAILED_UPDATE_COUNT) {
                overallVersion.setStatus(VersionStatus.FAILED);
            }
        }

        {
            VersionInfo versionInfo = versions.get(version);
            if (versionInfo.getStatus() == VersionStatus.FAILED) {
                return;
            }

            versionInfo.setLastTry(LocalDateTime.now());
            if (versionInfo.incTriesToUpdate() >= MAX_FAILED_UPDATE_COUNT) {
                versionInfo.setStatus(VersionStatus.FAILED);
            }
        }
    }

    /**
     * Sets only the attempt time; the success time keeps its earlier value.
     */
    private void resetUpdateStatus(Status status) {
        status.getLastUpdateTime().set(LocalDateTime.now());
    }

    /**
     * Reads the first line of WEB-INF/classes/version.txt inside the exploded directory. Returns
     * null when the file is missing, empty, starts with an empty line, or cannot be read.
     */
    private String determineVersion(String deployPath) {
        String versionFile = deployPath
                + File.separator + ARTIFACT_NAME
                + File.separator + "WEB-INF"
                + File.separator + "classes"
                + File.separator + "version.txt";

        File file = new File(versionFile);
        if (!(file.exists() && file.isFile())) {
            return null;
        }

        try {
            return Optional.of(Files.readAllLines(file.toPath()))
                    .filter(lines -> !lines.isEmpty())
                    .map(lines -> lines.get(0))
                    .filter(version -> !version.isEmpty())
                    .orElse(null);
        } catch (Exception ex) {
            log.error(String.format("Unable to determine plugin version from: %s", versionFile), ex);
            return null;
        }
    }

    /**
     * Null for a null PluginInfo or a null version, so callers treat both as no version running.
     */
    @Nullable
    private String getPluginVersion(@Nullable PluginInfo pluginInfo) {
        return Optional.ofNullable(pluginInfo)
                .map(PluginInfo::getVersion)
                .orElse(null);
    }

    /**
     * Sends a bodiless GET with no headers and 30-second connect and read timeouts, and streams
     * the body straight to filePath. Only status 200 writes the file; any other status returns
     * false and leaves filePath as it was.
     */
    private boolean downloadUpdate(@NotNull String updateUrl, @NotNull String filePath) {
        try {
            Request request = Request.create(
                    "GET",
                    updateUrl,
                    Collections.emptyMap(),
                    new byte[]{},
                    StandardCharsets.UTF_8);

            Request.Options connectionConfig =
                    new Request.Options(
                            30_000,
                            30_000);

            // Try-with-resources closes the response and its body on every path, including the
            // early non-200 return.
            try (Response response = httpClient.execute(request, connectionConfig)) {
                if (response.status() != 200) {
                    return false;
                }

                try (Response.Body body = response.body();
                     InputStream in = body.asInputStream();
                     OutputStream out = new FileOutputStream(filePath)) {
                    StreamUtils.copy(in, out);
                }
            }

            return true;
        } catch (IOException e) {
            log.error(String.format("Error occurred while download new version: %s -> %s", updateUrl, filePath), e);
            return false;
        }
    }

    /**
     * new ZipFile throws for data that is not a zip archive, and the catch turns that into false.
     */
    private boolean isWarFile(@NotNull String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists() || Files.size(file.toPath()) == 0) {
                return false;
            }

            try (ZipFile zip = new ZipFile(file)) {
                return zip.size() != 0;
            }
        } catch (Exception e) {
            log.error(String.format("Error occurred while check WAR file: %s", filePath), e);
            return false;
        }
    }

    @Nullable
    private String getAppDeployPath() {
        // The deploy folder is the parent of this application's real path. It is accepted only on
        // a virtual host or when it ends with webapps; otherwise the result is null.
        boolean isVirtualHost = TomcatUtils.isVirtualHost(servletContext);
        return Optional.of(servletContext)
                .map(c -> c.getRealPath("."))
                .map(File::new)
                .map(File::getAbsoluteFile)
                .map(File::getParent)
                .filter(path -> isVirtualHost
                        || path.endsWith("webapps")
                        || path.endsWith("webapps" + File.pathSeparator))
                .orElse(null);
    }

    /**
     * A folder that cannot be listed, or that has no .old files, counts as clean. allMatch stops
     * at the first failed delete, so any later .old files are left in place.
     */
    private boolean cleanOldVersions(@NotNull String deployPath) {
        File[] files = new File(deployPath).listFiles();
        if (files == null) {
            return true;
        }

        List<File> oldVersions = findOldVersions(files);
        if (oldVersions.isEmpty()) {
            return true;
        }

        String oldVersionNames = oldVersions.stream()
                .map(File::getName)
                .collect(Collectors.joining(", "));

        log.info("Cleaning up old versions: {}", oldVersionNames);

        return oldVersions.stream()
                .allMatch(this::verboseDelete);
    }

    @NotNull
    private List<File> findOldVersions(@NotNull File[] files) {
        // Only regular files ending in .old are picked; directories with that suffix are kept.
        return Arrays.stream(files)
                .filter(File::isFile)
                .filter(this::matchOldVersion)
                .collect(Collectors.toList());
    }

    private boolean matchOldVersion(@NotNull File file) {
        return file.getName().endsWith(OLD_VERSION_SUFFIX);
    }

    private boolean verboseDelete(@NotNull File file) {
        boolean result = file.delete();
        if (!result) {
            log.error("Old version file not deleted: {}", file.getName());
        }
        return result;
    }

    /**
     * Copies rather than moves, so the downloaded file stays in the temp dir.
     */
    private boolean copyUpdate(@NotNull String from, @NotNull String to) {
        try {
            FileUtils.copy(new File(from), new File(to));
            return true;
        } catch (IOException e) {
            log.error("Error occurred while copy update file to deploy folder", e);
            return false;
        }
    }

    /**
     * Counts up from 1 until a name is free. The counter goes before the .old suffix, so the
     * result still matches the cleanup filter.
     */
    private String generateOldVersionFileName(String currentVersionFile) {
        String switchOffVersionFile = currentVersionFile + OLD_VERSION_SUFFIX;
        int i = 0;
        while (FileUtils.checkFileExists(switchOffVersionFile)) {
            switchOffVersionFile = currentVersionFile + "-" + (++i) + OLD_VERSION_SUFFIX;
        }
        return switchOffVersionFile;
    }

    public NewVersionUpdater(
            final ServletContext servletContext,
            final PluginInfoProvider pluginInfoProvider,
            final Status status,
            final Client httpClient
    ) {
        this.servletContext = servletContext;
        this.pluginInfoProvider = pluginInfoProvider;
        this.status = status;
        this.httpClient = httpClient;
    }
}
