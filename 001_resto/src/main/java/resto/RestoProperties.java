/*
 * Reads the server's settings from a properties file, or from the classpath resource, into one
 * Properties object, and turns single keys into typed values on each getter call. Nothing is
 * checked at load, so a bad or missing value fails only when its getter is first called.
 */
package resto;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoContexts;

/**
 * The server's settings, from resto.properties.
 */
public class RestoProperties {
    @NotNull
    private final Properties properties;

    public RestoProperties(@NotNull Properties properties) {
        this.properties = properties;
    }

    /**
     * The settings of the file, or of resto.properties on the classpath when the path is null.
     */
    @NotNull
    public static RestoProperties load(Path file) throws IOException {
        Properties properties = new Properties();
        if (file != null) {
            // The file is read as UTF-8 text, whereas Properties.load from a stream, used for the
            // classpath copy, reads ISO-8859-1.
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } else {
            try (InputStream in = RestoProperties.class.getClassLoader().getResourceAsStream("resto.properties")) {
                properties.load(in);
            }
        }
        return new RestoProperties(properties);
    }

    public boolean isFrontBalancesAutoUpdate() {
        // A missing key or any text but "true" in any case gives false.
        return Boolean.parseBoolean(properties.getProperty("front-balances-auto-update"));
    }

    @NotNull
    public RestoContexts getContext() {
        // Defaults to NOT_AEM when the key is absent; a name that is not a constant of
        // RestoContexts throws IllegalArgumentException.
        return RestoContexts.valueOf(properties.getProperty("context", RestoContexts.NOT_AEM.name()));
    }

    public boolean isChain() {
        return Boolean.parseBoolean(properties.getProperty("chain"));
    }

    public int getPort() {
        // There is no default: a missing or non-numeric port throws NumberFormatException, which
        // start meets only when creating the HTTP server, after all the database work.
        return Integer.parseInt(properties.getProperty("port"));
    }

    public String getDbUrl() {
        return properties.getProperty("db.url");
    }

    public String getDbUser() {
        return properties.getProperty("db.user");
    }

    public String getDbPassword() {
        // The password defaults to empty, unlike the user and URL, which are null when absent.
        return properties.getProperty("db.password", "");
    }
}
