/*
 * Reports font widths, a localized model name and a fixed driver name for a printer driven through
 * PortWriterDriver. It has no barcode support and inherits no logo support.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

@DataClass
public class SPrintTM200Driver extends PortWriterDriver {

    /**
     * Static and not final; fonts 0 and 1 share width 36, and font 2 doubles it to 72.
     */
    private static int font0Width = 36;

    private static int font1Width = 36;

    private static int font2Width = 72;

    @Override
    public int getFont0Width() {
        return font0Width;
    }

    @Override
    public int getFont1Width() {
        return font1Width;
    }

    @Override
    public int getFont2Width() {
        return font2Width;
    }

    @Override
    public String getFriendlyModel() {
        return LocalizationUtil.getMessage(RestoServerResources.SPrintTM200Driver);
    }

    @Override
    public String getDriverName() {
        return "SPrintTM200Driver";
    }

    @Override
    public boolean canPrintBarCode() {
        return false;
    }
}
