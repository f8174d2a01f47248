package resto.devices;

import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.Callback;
import resto.front.print.DeviceTestKind;

/**
 * A device served by a device agent: the agent with agentId knows it as deviceId and drives it
 * through the driver's tasks.
 *
 * @param <D> the driver; a concrete class, since the device is kept as JSON
 */
public abstract class AgentDevice<D> extends CachedEntity {

    private Guid agentId;

    private Guid deviceId;

    /**
     * Stored inside the device's JSON, read back as the type argument the subclass fixes.
     */
    private D driver;

    private String friendlyName;

    /**
     * For deserialization.
     */
    protected AgentDevice() {
    }

    /**
     * The device always gets a fresh id of its own, separate from deviceId, which belongs to the
     * agent's numbering.
     */
    protected AgentDevice(@NotNull Guid agentId, @NotNull Guid deviceId, @NotNull D driver, String friendlyName) {
        super(Guid.next());
        this.agentId = agentId;
        this.deviceId = deviceId;
        this.driver = driver;
        this.friendlyName = friendlyName;
    }

    public Guid getAgentId() {
        return agentId;
    }

    public Guid getDeviceId() {
        return deviceId;
    }

    public D getDriver() {
        return driver;
    }

    /**
     * Checks the device through its agent; the callback gets the agent's answer.
     */
    public abstract void executeDeviceTest(Callback<AgentOkResult> callback, DeviceTestKind testKind);

    /**
     * Whether the device works through its agent.
     */
    public abstract boolean isAgentDevice();

    public abstract String getDeviceName();

    /**
     * Detaches the device from what it serves and keeps it, marked deleted.
     */
    public abstract void detachAndMarkDeleted();
}
