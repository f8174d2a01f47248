package resto.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

  private static DateTimeFormatter formatter = DateTimeFormatter.ISO_DATE_TIME;
  private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  public static String format(String string) {

    // Wraps in quotes, escaping quotes, backslashes and control characters; null yields the
    // literal null.
    return Optional.ofNullable(string).map(gson::toJson).orElse("null");
  }

  public static String format(LocalDateTime time) {

    return Optional.ofNullable(time).map(t -> "\"" + t.format(formatter) + "\"").orElse("null");
  }
}
