/*
 * Unlike the port-writer drivers, this driver extends PrinterDriver directly. printText queues a
 * PortWriterDriverTask built in binary mode, so the text is encoded to cp866 and then Base64
 * before it reaches the agent, and the callback receives the result. The font widths are instance
 * fields rather than static ones, so each driver object carries its own values.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.AgentQueue;
import resto.devices.agent.Callback;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

/**
 * Драйвер принтера, работающий через OPOS.
 *
 */
@DataClass
public class OPOSPrinterDriver extends PrinterDriver {

    /**
     * Ширина шрифта 0, для расчета ширины страницы вывода.
     */
    @DefaultNumber(19)
    private int oposFont0Width = 19;

    /**
     * Ширина шрифта 1, для расчета ширины страницы вывода.
     */
    @DefaultNumber(24)
    private int oposFont1Width = 24;

    /**
     * Ширина шрифта 2, для расчета ширины страницы вывода.
     */
    @DefaultNumber(48)
    private int oposFont2Width = 48;

    /**
     * Errors from encoding or queueing propagate to the caller; the task is built without waiting
     * for completion, which stays false.
     */
    protected void printText(String text, Callback<AgentOkResult> callback, Guid agentId, Guid deviceId) throws Exception {
        AgentQueue.getInstance().putTask(agentId, new PortWriterDriverTask(text, true, deviceId), callback);
    }

    @Override
    public String getAgentModel() {
        return "OPOSPrinterDriver";
    }

    @Override
    public int getFont0Width() {
        return oposFont0Width;
    }

    @Override
    public int getFont1Width() {
        return oposFont1Width;
    }

    @Override
    public int getFont2Width() {
        return oposFont2Width;
    }

    @Override
    public String getFriendlyModel() {
        return LocalizationUtil.getMessage(RestoServerResources.OPOSPrinterDriver);
    }

    @Override
    public String getDriverName () {
        return "OPOSPrinterDriver";
    }

    @Override
    public boolean canPrintBarCode() {
        return true;
    }

    @Override
    public boolean canPrintLogo() {
        return false;
    }
}
