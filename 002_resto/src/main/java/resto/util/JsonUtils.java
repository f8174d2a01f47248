package resto.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

public class JsonUtils {

  private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;

  public static String format(String string) {

    // Wraps in quotes without escaping, so a string containing quotes or backslashes yields
    // invalid JSON; null yields the literal null.
    return Optional.ofNullable(string).map(s -> "\"" + s + "\"").orElse("null");
  }

  public static String format(LocalDateTime time) {

    return Optional.ofNullable(time).map(t -> "\"" + t.format(formatter) + "\"").orElse("null");
  }
}
