/*
 * Static file helpers: temp directory lookup, existence checks, creating empty files,
 * human-readable file sizes and copying one file into another.
 */
package resto.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

  private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

  /**
   * Throwing here keeps even reflective callers from making an instance.
   */
  private FileUtils() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }

  @NotNull
  public static String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }

  public static boolean checkFileExists(@Nullable String file) {
    return file != null && new File(file).exists();
  }

  public static void createEmptyFile(String file) {
    try {
      var warFile = new File(file);
      // With WRITE and CREATE but no TRUNCATE_EXISTING, a missing file is created empty, while an
      // existing file keeps its contents because zero bytes are written.
      Files.write(
          warFile.toPath(),
          new byte[0],
          StandardOpenOption.WRITE,
          StandardOpenOption.CREATE
      );
    } catch (IOException ex) {
      // Wrapping as UncheckedIOException lets callers skip a throws clause.
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Returns the size of the file in human-readable form.
   *
   * @param file whose size is requested.
   * @return The formatted size, or an empty string if the file cannot be accessed.
   */
  public static String getFileSize(@NotNull File file) {
    String result = "";
    try {
      long size = Files.size(file.toPath());
      result = formatBytesCount(size);
    } catch (Exception e) {
      log.error(String.format("Error occurred while access file: %s", file), e);
    }
    return result;
  }

  private static String formatBytesCount(long bytes) {
    int unit = 1024;
    if (bytes < unit) {
      return bytes + " B";
    }
    // The exponent is the floor of log base 1024, so 1536 bytes gives about 1.058, which becomes
    // exp 1.
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    // Index exp-1 picks the prefix, so exp 1 gives "Ki", and 1536 bytes prints as "1.5 KiB"; the
    // largest long reaches exp 6, "Ei".
    String pre = "KMGTPE".charAt(exp - 1) + "i";
    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }

  public static void copy(File from, File to) throws IOException {
    try (
        var in = Files.newInputStream(from.toPath());
        var out = Files.newOutputStream(to.toPath())) {
      // Try-with-resources closes both streams even if the copy throws; newOutputStream with no
      // options creates or truncates the target.
      StreamUtils.copy(in, out);
    }
  }
}
