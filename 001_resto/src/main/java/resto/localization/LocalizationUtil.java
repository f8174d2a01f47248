package resto.localization;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

import resto.localization.generated.RestoServerResources;

/**
 * Reads the server's texts from resource bundles in the default locale.
 */
public final class LocalizationUtil {

    private LocalizationUtil() {
    }

    /**
     * The key's text from its bundle, with {0}, {1}... replaced by the arguments.
     */
    @NotNull
    public static String getMessage(@NotNull LocalizedMessages key, Object... args) {
        // The bundle is named after the key's enum class. A missing bundle or key throws
        // MissingResourceException.
        String pattern = ResourceBundle.getBundle(key.getClass().getName()).getString(key.name());
        // With no arguments the pattern is returned as it is, so MessageFormat never processes its
        // quotes and braces.
        return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    /**
     * The display name of an enum constant, kept in the resources bundle under
     * "EnumClass.CONSTANT"; the constant's name when the bundle has none.
     */
    @NotNull
    public static String getEnumName(@NotNull Enum<?> value) {
        try {
            return ResourceBundle.getBundle(RestoServerResources.class.getName())
                    .getString(value.getDeclaringClass().getSimpleName() + "." + value.name());
        } catch (MissingResourceException e) {
            return value.name();
        }
    }
}
