/*
 * A persisted scale attached to a device agent and bound to one terminal. Weight reads go to the
 * driver together with the device itself, and the device test is simply one weight read.
 */
package resto.front.scale;

import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.AgentDevice;
import resto.devices.Terminal;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.Callback;
import resto.front.print.DeviceTestKind;
import resto.utils.log4j.RestoLogger;

@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ScaleDevice extends AgentDevice<ScaleDeviceDriver> {

	/**
	 * The terminal binding can be changed after creation, which setTerminal does.
	 */
	@Updatable
	private Terminal terminal;

	protected ScaleDevice() {
	}

	/**
	 * Saves as soon as it is built, so creating an instance also stores it.
	 */
	public ScaleDevice(final Guid agentId, final Guid deviceId, final ScaleDeviceDriver driver, final String friendlyName,
			final Terminal terminal) {
		super(agentId, deviceId, driver, friendlyName);
		this.terminal = terminal;
		this.save();
	}

	public void getWeight(final Callback<? super ScaleWeightResult> callback) {
		// The driver receives this device so it knows which scale to query.
		getDriver().getWeight(callback, this);
	}

	@Override
	public void executeDeviceTest(final Callback<AgentOkResult> callback, final DeviceTestKind testKind) {
		getWeight(callback);
	}

	public void setTerminal(final Terminal terminal) {
		this.terminal = terminal;
		// update() persists the new binding; without it the change would stay in memory only.
		this.update();
	}

	public Terminal getTerminal() {
		return terminal;
	}

	@Override
	public boolean isAgentDevice() {
		return getDriver().isAgentDriver();
	}

	@Override
	public String getDeviceName() {
		return "ScaleDevice";
	}

	@Override
	public void detachAndMarkDeleted() {
		markDeleted();
	}

	private static final RestoLogger LOG = RestoLogger.getLogger();
}
