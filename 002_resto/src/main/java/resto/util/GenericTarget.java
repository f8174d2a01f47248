package resto.util;

import feign.Request;
import feign.RequestTemplate;
import feign.Target;

/**
 * Feign target that reads its base url at each request, so the url may change after the client
 * is built.
 */
public interface GenericTarget<T> extends Target<T> {

  @Override
  default Request apply(RequestTemplate input) {
    // Only a path not already starting with "http" gets the base url, read fresh from url() on
    // each request.
    if (input.url().indexOf("http") != 0) {
      input.insert(0, url());
    }
    return input.request();
  }
}
