/*
 * Reads RMS connection details from a JMX MBean on the platform MBean server, found by the object
 * name given at construction. Each getter reads one named attribute, and any lookup failure is
 * rethrown unchecked, except in isStarted, which turns failures into false.
 */
package resto.credentials;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.util.ExceptionUtils;

@Slf4j
public class JmxRmsCredentialsProvider implements RmsCredentialsProvider {

    @NotNull
    private String jmxMBeanName;

    public JmxRmsCredentialsProvider(@NotNull String jmxMBeanName) {
        this.jmxMBeanName = jmxMBeanName;
    }

    @Override
    public boolean isStarted() {
        try {
            return getAttribute(jmxMBeanName, "Started");
        } catch (Exception ex) {
            // Failures the helper reports as caused by a missing instance go unlogged, others are
            // logged, and both yield false.
            if (!ExceptionUtils.isCausedByInstanceNotFound(ex)) {
                log.error("Exception occurred while getting plugin info", ex);
            }
            return false;
        }
    }

    @Nullable
    @Override
    public String getUrl() {
        return getAttribute(jmxMBeanName, "Url");
    }

    @Nullable
    @Override
    public String getUserName() {
        return getAttribute(jmxMBeanName, "UserName");
    }

    @Nullable
    @Override
    public String getUserPassword() {
        return getAttribute(jmxMBeanName, "UserPassword");
    }

    private <Type> Type getAttribute(String beanName, String attributeName) {
        try {
            // The cast is unchecked, so an attribute of another type fails with ClassCastException
            // in the caller, not here.
            return (Type) ManagementFactory
                    .getPlatformMBeanServer()
                    .getAttribute(ObjectName.getInstance(beanName), attributeName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
