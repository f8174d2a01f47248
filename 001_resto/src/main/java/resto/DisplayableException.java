package resto;

import org.jetbrains.annotations.NotNull;

import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * An error whose message is shown to the user as it is.
 */
public class DisplayableException extends RuntimeException {

    /**
     * Served by RestoServer as a 400 answer whose error text is this message.
     */
    public DisplayableException(@NotNull String message) {
        super(message);
    }

    /**
     * The localized message of the key, with the arguments put in its placeholders.
     */
    @NotNull
    public static DisplayableException error(@NotNull LocalizedMessages key, Object... args) {
        return new DisplayableException(LocalizationUtil.getMessage(key, args));
    }
}
