/*
 * Gives plugin info for a fixed version, with the file path derived from that version.
 */
package resto.plugin;

import java.io.File;

import resto.util.FileUtils;

public class StaticPluginInfoProvider implements PluginInfoProvider {
    public static final StaticPluginInfoProvider DEFAULT = new StaticPluginInfoProvider("0.0.1");
    private final String version;

    @Override
    public PluginInfo getPluginInfo() {
        // The temp dir string is joined to "deploy" with no separator added. For version 0.0.1 the
        // path ends in deploy, the separator, then transport-integration-0.0.1.war.
        String temp = FileUtils.getTempDir() + "deploy" + File.separator;
        return new PluginInfo(version, temp + "transport-integration-" + version + ".war");
    }

    public StaticPluginInfoProvider(final String version) {
        this.version = version;
    }
}
