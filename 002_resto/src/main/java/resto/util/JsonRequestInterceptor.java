/*
 * Feign interceptor marking every outgoing request's body as JSON through Content-Type.
 */
package resto.util;

import feign.RequestInterceptor;
import feign.RequestTemplate;

public class JsonRequestInterceptor implements RequestInterceptor {

  @Override
  public void apply(RequestTemplate template) {
    template.header("Content-Type", "application/json");
  }
}
