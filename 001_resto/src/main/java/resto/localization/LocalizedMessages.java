package resto.localization;

/**
 * A key of a message bundle: the constant's name is the key, the bundle is named after the
 * constant's class.
 */
public interface LocalizedMessages {
    /**
     * Enum constants supply this through their own name(), which gives the bundle key.
     */
    String name();
}
