/*
 * Stand-in for the vendor's transport service, which tells the updater the newest rms-integration
 * plugin version and serves its war. It holds the plugin wars in a folder (context parameter
 * warFolder, set in conf/Catalina/localhost/transport.xml); a war's version is the text of its
 * WEB-INF/classes/version.txt. POST /api/externalSystem/check_for_updates compares the request's
 * externalSystemVersion with the newest war and answers {lastSystemVersion, updatePackageUri};
 * GET /api/externalSystem/download/{war name} serves the war.
 */
package stub.transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/api/externalSystem/*")
public class TransportService extends HttpServlet {

    private static final Pattern VERSION = Pattern.compile("\"externalSystemVersion\"\\s*:\\s*(null|\"([^\"]*)\")");

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!"/check_for_updates".equals(req.getPathInfo())) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Matcher matcher = VERSION.matcher(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!matcher.find()) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No externalSystemVersion");
            return;
        }
        String pluginVersion = matcher.group(2);

        File newest = null;
        String newestVersion = null;
        for (File war : wars()) {
            String version = version(war);
            if (version != null && (newestVersion == null || compare(version, newestVersion) > 0)) {
                newest = war;
                newestVersion = version;
            }
        }

        String uri = null;
        if (newest != null && (pluginVersion == null || compare(newestVersion, pluginVersion) > 0)) {
            uri = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
                    + req.getContextPath() + "/api/externalSystem/download/" + newest.getName();
        }
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().print("{\"lastSystemVersion\":" + quote(newestVersion) + ",\"updatePackageUri\":" + quote(uri) + "}");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = String.valueOf(req.getPathInfo());
        for (File war : wars()) {
            if (path.equals("/download/" + war.getName())) {
                resp.setContentType("application/octet-stream");
                resp.setContentLengthLong(war.length());
                Files.copy(war.toPath(), resp.getOutputStream());
                return;
            }
        }
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private File[] wars() {
        File[] wars = new File(getServletContext().getInitParameter("warFolder")).listFiles((dir, name) -> name.endsWith(".war"));
        return wars == null ? new File[0] : wars;
    }

    private static String version(File war) {
        try (ZipFile zip = new ZipFile(war)) {
            ZipEntry entry = zip.getEntry("WEB-INF/classes/version.txt");
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Compares dotted versions number by number, e.g. 1.10.0 is newer than 1.9.2. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value + "\"";
    }
}
