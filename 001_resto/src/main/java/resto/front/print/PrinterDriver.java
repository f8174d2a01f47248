package resto.front.print;

import resto.db.DataClass;

/**
 * Driver of a printer model served by a device agent: how the agent drives it, how wide its
 * fonts print and what else it can print.
 */
@DataClass
public abstract class PrinterDriver {

    /**
     * The model under which the agent handles the printer's tasks.
     */
    public abstract String getAgentModel();

    /**
     * Characters per line in font 0, for laying out the page.
     */
    public abstract int getFont0Width();

    /**
     * Characters per line in font 1, for laying out the page.
     */
    public abstract int getFont1Width();

    /**
     * Characters per line in font 2, for laying out the page.
     */
    public abstract int getFont2Width();

    /**
     * The model's localized name.
     */
    public abstract String getFriendlyModel();

    /**
     * The driver's fixed identifier.
     */
    public abstract String getDriverName();

    /**
     * Whether the model can print bar codes.
     */
    public abstract boolean canPrintBarCode();

    /**
     * Whether the model can print a logo.
     */
    public abstract boolean canPrintLogo();
}
