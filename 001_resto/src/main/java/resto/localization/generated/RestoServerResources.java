package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * Keys of the server's names and labels (bundle RestoServerResources).
 */
public enum RestoServerResources implements LocalizedMessages {
    /**
     * Constant names are bundle keys. Renaming one loses its text.
     */
    EpsonT88Driver,
    EpsonTMU220Driver,
    EpsonTMU295Driver,
    OPOSPrinterDriver,
    PosiflexDriver,
    SPrintTM200Driver,
    SPrintTM200SimpleDriver
}
