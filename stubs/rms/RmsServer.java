/*
 * Stand-in for the RMS server (the restaurant management server that runs in the same Tomcat as
 * the updater). While deployed it publishes its state and the integration login over JMX as
 * resto.monitoring:name=transportIntegration,type=TransportIntegration (Started, Url, UserName,
 * UserPassword) and serves the calls the updater makes: /api/auth, /api/logout and
 * /api/v3/HandshakeSettingsService.getHandshakeSettings. Settings are context parameters
 * (conf/Catalina/localhost/rms.xml): started, url, userName, userPassword (what it publishes),
 * login, password (the one account /api/auth accepts), rmsVersion, crmId.
 */
package stub.rms;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebListener
@WebServlet("/api/*")
public class RmsServer extends HttpServlet implements ServletContextListener {

    private static final String MBEAN_NAME = "resto.monitoring:name=transportIntegration,type=TransportIntegration";
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final String installationId = UUID.randomUUID().toString();

    public interface TransportIntegrationMBean {
        boolean isStarted();
        String getUrl();
        String getUserName();
        String getUserPassword();
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext context = sce.getServletContext();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        TransportIntegrationMBean bean = new TransportIntegrationMBean() {
            // Started only once Tomcat has started, as the server is not reachable before.
            public boolean isStarted() {
                try {
                    return Boolean.parseBoolean(context.getInitParameter("started"))
                            && "STARTED".equals(server.getAttribute(new ObjectName("Catalina:type=Server"), "stateName"));
                } catch (Exception e) {
                    return false;
                }
            }
            public String getUrl() { return context.getInitParameter("url"); }
            public String getUserName() { return context.getInitParameter("userName"); }
            public String getUserPassword() { return context.getInitParameter("userPassword"); }
        };
        try {
            server.registerMBean(new StandardMBean(bean, TransportIntegrationMBean.class), new ObjectName(MBEAN_NAME));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(MBEAN_NAME));
        } catch (Exception e) {
            sce.getServletContext().log("Cannot unregister " + MBEAN_NAME, e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain;charset=UTF-8");
        if ("/auth".equals(req.getPathInfo())) {
            if (!param("login").equals(req.getParameter("login"))
                    || !param("password").equals(req.getParameter("pass"))) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong login or password");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            resp.getWriter().print(token);
        } else if ("/logout".equals(req.getPathInfo())) {
            if (!tokens.remove(String.valueOf(req.getParameter("key")))) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown key");
            }
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!"/v3/HandshakeSettingsService.getHandshakeSettings".equals(req.getPathInfo())) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!tokens.contains(String.valueOf(req.getParameter("key")))) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown key");
            return;
        }
        // The transport service is the stand-in deployed beside this one, reached the same way.
        String transportUrl = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + "/transport";
        resp.setContentType("application/xml;charset=UTF-8");
        resp.getWriter().print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<r>"
                + element("status", "SUCCESS")
                + element("correlationId", String.valueOf(req.getHeader("X-Resto-CorrelationId")))
                + element("rmsVersion", param("rmsVersion"))
                + element("timeZoneInMinutes", String.valueOf(ZonedDateTime.now().getOffset().getTotalSeconds() / 60))
                + element("transportServiceUrl", transportUrl)
                + element("crmId", param("crmId"))
                + element("hwId", InetAddress.getLocalHost().getHostName())
                + element("installationId", installationId)
                + element("installationPath", System.getProperty("catalina.base"))
                + "</r>");
    }

    private String param(String name) {
        return getServletContext().getInitParameter(name);
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }
}
