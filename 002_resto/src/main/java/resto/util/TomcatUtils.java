package resto.util;

import javax.servlet.ServletContext;

/**
 * Tomcat names a context's server "engine/host"; a host other than "localhost" is a virtual host.
 */
public final class TomcatUtils {

  private static final String DEFAULT_HOST = "localhost";

  private TomcatUtils() {
  }

  public static boolean isVirtualHost(ServletContext servletContext) {
    return !DEFAULT_HOST.equals(getVirtualHostname(servletContext));
  }

  public static String getVirtualHostname(ServletContext servletContext) {
    String serverName = servletContext.getVirtualServerName();
    // No server name counts as the default host; "Catalina/resto.test" gives "resto.test", and a
    // name without '/' is kept whole.
    return serverName == null ? DEFAULT_HOST : serverName.substring(serverName.lastIndexOf('/') + 1);
  }
}
