/*
 * Reports three font widths, a localized model name and a fixed driver name for a printer driven
 * through PortWriterDriver. It declares no barcode support and inherits false for logos.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

@DataClass
public class EpsonTMU295Driver extends PortWriterDriver {

    /**
     * Static and not final, so a change here applies to every instance.
     */
    private static int font0Width = 14;

    private static int font1Width = 21;

    private static int font2Width = 35;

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
        return LocalizationUtil.getMessage(RestoServerResources.EpsonTMU295Driver);
    }

    @Override
    public String getDriverName() {
        return "EpsonTMU295Driver";
    }

    @Override
    public boolean canPrintBarCode() {
        return false;
    }
}
