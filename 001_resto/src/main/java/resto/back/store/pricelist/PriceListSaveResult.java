package resto.back.store.pricelist;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Result of saving price lists: the validation errors of the saved lists, empty when they all
 * passed.
 */
public class PriceListSaveResult {
    @NotNull
    private final List<String> messages;

    /**
     * The list is stored as given, not copied; an empty list means every list passed.
     */
    public PriceListSaveResult(@NotNull List<String> messages) {
        this.messages = messages;
    }
}
