/*
 * Declares the single operation that applies an update described by a check-for-update response.
 */
package resto.update;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.plugin.PluginInfo;
import resto.transport.CheckForUpdateResponse;

public interface Updater {
    void update(@NotNull CheckForUpdateResponse updateResponse, @Nullable PluginInfo pluginInfo);
}
