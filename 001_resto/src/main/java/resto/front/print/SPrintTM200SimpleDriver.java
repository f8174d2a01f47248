/*
 * Reports constant font widths, a localized model name, a fixed driver name and barcode support
 * for a printer driven through PortWriterDriver; logo support is inherited as false.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

@DataClass
public class SPrintTM200SimpleDriver extends PortWriterDriver {

    /**
     * Unlike the other port-writer drivers, these widths are final constants; fonts 1 and 2 share
     * width 48.
     */
    private static final int FONT_0_WIDTH = 24;

    private static final int FONT_1_WIDTH = 48;

    private static final int FONT_2_WIDTH = 48;

    @Override
    public int getFont0Width() {
        return FONT_0_WIDTH;
    }

    @Override
    public int getFont1Width() {
        return FONT_1_WIDTH;
    }

    @Override
    public int getFont2Width() {
        return FONT_2_WIDTH;
    }

    @Override
    public String getFriendlyModel() {
        return LocalizationUtil.getMessage(RestoServerResources.SPrintTM200SimpleDriver);
    }

    @Override
    public String getDriverName() {
        return "SPrintTM200SimpleDriver";
    }

    @Override
    public boolean canPrintBarCode() {
        return true;
    }
}
