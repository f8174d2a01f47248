/*
 * Reports font widths, a localized model name and a fixed driver name for an Epson TM-U220 printer
 * on the PortWriterDriver path, with no barcode support and logo support inherited as false.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

/**
 * Драйвер для Epson TM-U220.
 */
@DataClass
public class EpsonTMU220Driver extends PortWriterDriver {

    private static int font0Width = 15;

    private static int font1Width = 30;

    /**
     * Fonts 1 and 2 report the same width, 30.
     */
    private static int font2Width = 30;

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
        return LocalizationUtil.getMessage(RestoServerResources.EpsonTMU220Driver);
    }

    @Override
    public String getDriverName() {
        return "EpsonTMU220Driver";
    }

    @Override
    public boolean canPrintBarCode() {
        return false;
    }
}
