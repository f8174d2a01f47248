/*
 * Keeps version records by name, creating a fresh NEW record on first getOrCreate lookup.
 */
package resto.version;

import java.util.HashMap;
import java.util.Map;

public class Versions {

  public static final String ALL_VERSIONS = "ALL_VERSIONS";

  private Map<String, VersionInfo> versions = new HashMap<>();

  public VersionInfo get(String versionName) {
    // Unknown names return null; unlike getOrCreate, this never adds an entry.
    return versions.get(versionName);
  }

  public VersionInfo getOrCreate(String versionName) {
    return versions.computeIfAbsent(versionName, VersionInfo::create);
  }
}
