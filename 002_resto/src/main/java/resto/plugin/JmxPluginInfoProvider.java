/*
 * Builds plugin info by reading the Version and FilePath attributes of one named MBean from the
 * platform MBean server, looked up again on every request.
 */
package resto.plugin;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.jetbrains.annotations.NotNull;

public class JmxPluginInfoProvider implements PluginInfoProvider {
    @NotNull private String jmxMBeanName;

    public JmxPluginInfoProvider(@NotNull final String jmxMBeanName) {
        this.jmxMBeanName = jmxMBeanName;
    }

    @Override
    public PluginInfo getPluginInfo() {
        return new PluginInfo(getAttribute(jmxMBeanName, "Version"), getAttribute(jmxMBeanName, "FilePath"));
    }


    /**
     * The cast is unchecked, so its type comes from the call site. Any failure, such as a
     * malformed name, an unregistered bean or a missing attribute, is rethrown wrapped in a
     * RuntimeException.
     */
    private <Type> Type getAttribute(@NotNull final String beanName, @NotNull final String attributeName) {
        try {
            return (Type) ManagementFactory.getPlatformMBeanServer().getAttribute(ObjectName.getInstance(beanName), attributeName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
