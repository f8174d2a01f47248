/*
 * States a version can hold; VersionInfo.create starts every record at NEW.
 */
package resto.version;

public enum VersionStatus {
  NEW,
  SUCCESS,
  FAILED
}
