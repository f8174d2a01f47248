package resto.plugin;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

/**
 * Version and war file path of a deployed plugin instance.
 */
@Getter
@ToString
@AllArgsConstructor
public class PluginInfo {
    /**
     * Either field may be null; callers check before use.
     */
    @Nullable private final String version;
    @Nullable private final String filePath;
}
