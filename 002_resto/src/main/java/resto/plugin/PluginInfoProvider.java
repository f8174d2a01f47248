/*
 * Supplies a PluginInfo built from a version and a file path; implementations read these from JMX
 * or derive them from a fixed version.
 */
package resto.plugin;

public interface PluginInfoProvider {
    PluginInfo getPluginInfo();
}
