/*
 * Describes an Epson printer driver that prints through the PortWriterDriver path. It reports
 * three font widths, a localized model name and a fixed driver name, and it supports both barcodes
 * and logos.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

/**
 * Драйвер для Epson
 */
@DataClass
public class EpsonT88Driver extends PortWriterDriver {

    /**
     * Static and not final, so assigning a new value changes the width reported by every instance.
     */
    private static int font0Width = 21;

    private static int font1Width = 28;

    private static int font2Width = 42;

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
        return LocalizationUtil.getMessage(RestoServerResources.EpsonT88Driver);
    }

    @Override
    public String getDriverName() {
        return "EpsonT88Driver";
    }

    @Override
    public boolean canPrintBarCode() {
        return true;
    }

    /**
     * Overrides the false inherited from PortWriterDriver.
     */
    @Override
    public boolean canPrintLogo() {
        return true;
    }
}
