/*
 * Stand-in for the rms-integration plugin, the webapp that the updater replaces. While deployed it
 * publishes resto:name=pluginInstanceInfo,type=PluginInstanceInfo over JMX with its Version (the
 * text of its own WEB-INF/classes/version.txt) and FilePath (its war), and it unregisters the
 * MBean when undeployed. The run script builds it in two versions.
 */
package stub.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class PluginWebapp implements ServletContextListener {

    private static final String MBEAN_NAME = "resto:name=pluginInstanceInfo,type=PluginInstanceInfo";

    public interface PluginInstanceInfoMBean {
        String getVersion();
        String getFilePath();
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ServletContext context = sce.getServletContext();
        try (InputStream in = context.getResourceAsStream("/WEB-INF/classes/version.txt")) {
            String version = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            String filePath = new File(context.getRealPath("/")).getPath() + ".war";
            PluginInstanceInfoMBean bean = new PluginInstanceInfoMBean() {
                public String getVersion() { return version; }
                public String getFilePath() { return filePath; }
            };
            ManagementFactory.getPlatformMBeanServer()
                    .registerMBean(new StandardMBean(bean, PluginInstanceInfoMBean.class), new ObjectName(MBEAN_NAME));
            context.log("rms-integration " + version + " started");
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
}
