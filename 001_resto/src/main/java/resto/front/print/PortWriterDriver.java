package resto.front.print;

import resto.db.DataClass;

/**
 * Базовый драйвер принтера со стандартной кодировкой.
 *
 */
@DataClass
abstract class PortWriterDriver extends PrinterDriver {

    /**
     * Only subclasses in this package create it.
     */
    protected PortWriterDriver() {
    }

    /**
     * Named for Base64, but it is the charset applied to text before Base64 encoding.
     */
    public static final String BASE64_CHARSET = "cp866"; // чтобы явным образом выбрать кириллическую кодировку

    @Override
    public String getAgentModel() {
        return "PortWriterDriver";
    }

    @Override
    public boolean canPrintLogo() {
        return false;
    }
}
