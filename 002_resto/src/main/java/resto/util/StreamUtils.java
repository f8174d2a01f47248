package resto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

  private StreamUtils() {
  }

  /**
   * Copies the rest of the input to the output; neither stream is closed.
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    // Reads at most 8 KB per pass and writes only the bytes actually read.
    byte[] buffer = new byte[8192];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }
}
