/*
 * Reports font widths, a localized model name, a fixed driver name and barcode support for a
 * printer driven through PortWriterDriver; logo printing stays false as inherited.
 */
package resto.front.print;

import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

@DataClass
public class PosiflexDriver extends PortWriterDriver {

    /**
     * Static and not final, so a change applies to every instance.
     */
    private static int font0Width = 11;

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
        return LocalizationUtil.getMessage(RestoServerResources.PosiflexDriver);
    }

    @Override
    public String getDriverName() {
        return "PosiflexDriver";
    }

    @Override
    public boolean canPrintBarCode() {
        return true;
    }
}
