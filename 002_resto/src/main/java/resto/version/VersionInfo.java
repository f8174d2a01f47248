/*
 * Mutable record of one named version: how many download and update attempts were made, when the
 * last try happened and its status. create starts a record at zero tries, with no last try and
 * status NEW.
 */
package resto.version;

import java.time.LocalDateTime;

public class VersionInfo {

  private String name;
  private int triesToDownload;
  private int triesToUpdate;
  /**
   * Null until set, as records from create have no try yet.
   */
  private LocalDateTime lastTry;
  private VersionStatus status;

  public static VersionInfo create(String name) {
    return new VersionInfo(name, 0, 0, null, VersionStatus.NEW);
  }

  /**
   * Pre-increment returns the count after adding one, so a fresh record returns 1.
   */
  public int incTriesToDownload() {
    return ++triesToDownload;
  }

  /**
   * Same as the download counter: returns the new count, starting from 1.
   */
  public int incTriesToUpdate() {
    return ++triesToUpdate;
  }

  public String getName() {
    return name;
  }

  public int getTriesToDownload() {
    return triesToDownload;
  }

  public int getTriesToUpdate() {
    return triesToUpdate;
  }

  public LocalDateTime getLastTry() {
    return lastTry;
  }

  public VersionStatus getStatus() {
    return status;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTriesToDownload(int triesToDownload) {
    this.triesToDownload = triesToDownload;
  }

  public void setTriesToUpdate(int triesToUpdate) {
    this.triesToUpdate = triesToUpdate;
  }

  public void setLastTry(LocalDateTime lastTry) {
    this.lastTry = lastTry;
  }

  public void setStatus(VersionStatus status) {
    this.status = status;
  }

  /**
   * Fields are stored exactly as given, with no checks on counts or null values.
   */
  public VersionInfo(
      String name,
      int triesToDownload,
      int triesToUpdate,
      LocalDateTime lastTry,
      VersionStatus status) {

    this.name = name;
    this.triesToDownload = triesToDownload;
    this.triesToUpdate = triesToUpdate;
    this.lastTry = lastTry;
    this.status = status;
  }
}
