/*
 * Exercises the updater's failure limits and its single-run lock without a server. A Feign Client
 * lambda stands in for the download: each call bumps downloads and returns a 404, or, once
 * serveWar is set, a minimal war. A ServletContext proxy places the updater's webapp under tmp.
 * The downloads counter is the only thing observed, so each expected count follows from how many
 * attempts the limits still allow. The lock test drives LockableUpdater with latches and sets its
 * start time through reflection.
 */
package resto.update;

import feign.Client;
import feign.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resto.Status;
import resto.transport.CheckForUpdateResponse;
import resto.util.FileUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UpdateRulesTest {

    @TempDir
    Path tmp;

    /**
     * Counts calls to the fake client, so it counts download attempts whether they succeed or
     * fail.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    /**
     * While false, every download fails with a 404.
     */
    private volatile boolean serveWar;

    @AfterEach
    void removeDownloads() {
        // Only files starting with "rms-integration-t" are removed, because every version in these
        // tests starts with "t"; listFiles can give null, which is handled below.
        File[] files = new File(FileUtils.getTempDir()).listFiles((dir, name) -> name.startsWith("rms-integration-t"));
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
    }

    @Test
    void downloadFailuresStopAVersionAfterTenAndAllAfterThirty() {
        NewVersionUpdater updater = updater();

        // Three versions with 11 attempts each: only 10 downloads per version go out, giving 30 in
        // total.
        for (String version : new String[]{"t2.0", "t2.1", "t2.2"}) {
            for (int i = 0; i < 11; i++) {
                updater.update(response(version), null);
            }
        }
        assertEquals(30, downloads.get());

        // After 30 failed downloads, a new version is not even attempted.
        updater.update(response("t2.3"), null);
        assertEquals(30, downloads.get());
    }

    @Test
    void updateFailuresCountApartFromDownloads() throws Exception {
        // The deployed plugin's war is a link to nowhere: the updater cannot put back the missing
        // war, so every update fails right after the download.
        Files.createDirectories(tmp.resolve("webapps/rms-integration"));
        // The link makes the war path exist with no readable file behind it.
        Files.createSymbolicLink(tmp.resolve("webapps/rms-integration.war"), tmp.resolve("missing/rms-integration.war"));
        NewVersionUpdater updater = updater();

        // Eight 404s are download failures: below the per-version limit of 10, and not counted as
        // update failures.
        for (int i = 0; i < 8; i++) {
            updater.update(response("t3.0"), null);
        }
        serveWar = true;
        updater.update(response("t3.1"), null);
        // 8 failed downloads plus 1 successful download for t3.1, whose update then fails.
        assertEquals(9, downloads.get());

        // three failed updates stop a version
        for (int i = 0; i < 4; i++) {
            // Four attempts give three downloads, 9 + 3 = 12; the fourth is refused.
            updater.update(response("t3.2"), null);
        }
        assertEquals(12, downloads.get());

        // nine failed updates stop all versions
        for (String version : new String[]{"t3.3", "t3.3", "t3.3", "t3.4", "t3.4"}) {
            // Five more downloads make 17, and failed updates reach nine: t3.1 once, t3.2 three
            // times, t3.3 three times and t3.4 twice.
            updater.update(response(version), null);
        }
        assertEquals(17, downloads.get());
        // With nine update failures, t3.5 is refused before it downloads.
        updater.update(response("t3.5"), null);
        assertEquals(17, downloads.get());
    }

    @Test
    @SuppressWarnings("unchecked")
    void lockLetsOneUpdateRunAtATime() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger runs = new AtomicInteger();
        // The first run blocks until release is counted down; every later run throws.
        LockableUpdater updater = new LockableUpdater((response, pluginInfo) -> {
            if (runs.incrementAndGet() == 1) {
                running.countDown();
                await(release);
            } else {
                throw new IllegalStateException("update failed");
            }
        });

        Thread first = new Thread(() -> updater.update(response("t1"), null));
        first.start();
        // Waits until the first update is inside the lock before trying a second one.
        running.await();
        // While the lock is held, the call returns at once without running or throwing, so runs
        // stays at 1.
        updater.update(response("t1"), null);
        assertEquals(1, runs.get());

        // once the first update has run for over an hour, the next one starts
        Field startTime = LockableUpdater.class.getDeclaredField("lastUpdateStartTime");
        startTime.setAccessible(true);
        ((AtomicReference<LocalDateTime>) startTime.get(updater)).set(LocalDateTime.now().minusHours(2));
        assertThrows(IllegalStateException.class, () -> updater.update(response("t1"), null));

        release.countDown();
        first.join();
        // After the first run ends, run 3 goes ahead and throws.
        assertThrows(IllegalStateException.class, () -> updater.update(response("t1"), null));
        // a failed update frees the lock too
        assertThrows(IllegalStateException.class, () -> updater.update(response("t1"), null));
        // Four runs: the blocked one, the one after the stale lock, and the two after release.
        assertEquals(4, runs.get());
    }

    private NewVersionUpdater updater() {
        // The updater's own webapp directory sits in tmp/webapps, next to where the plugin war is
        // placed.
        String webapp = tmp.resolve("webapps/updater").toString();
        new File(webapp).mkdirs();
        ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[]{ServletContext.class},
                (proxy, method, args) -> method.getName().equals("getRealPath") ? webapp : null);
        Client client = (request, options) -> {
            downloads.incrementAndGet();
            return serveWar
                    ? Response.builder().status(200).headers(Map.of()).body(war()).build()
                    : Response.builder().status(404).headers(Map.of()).build();
        };
        // The plugin info supplier gives null, and each updater has a fresh Status, so the counts
        // start at zero.
        return new NewVersionUpdater(context, () -> null, new Status("test"), client);
    }

    private static CheckForUpdateResponse response(String version) {
        return new CheckForUpdateResponse("http://127.0.0.1/" + version + ".war", version);
    }

    private static byte[] war() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("WEB-INF/classes/version.txt"));
            // The version file holds the single byte '1'.
            zip.write('1');
        }
        return bytes.toByteArray();
    }

    /**
     * Wraps the checked InterruptedException so that the await can be called inside the updater
     * lambda.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
