package resto.validate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The errors a validation found, in the order found.
 */
public class SimpleValidationInfo {
    private final List<String> errors = new ArrayList<>();

    public void addError(@NotNull String error) {
        errors.add(error);
    }

    @NotNull
    public List<String> getErrorsList() {
        // Returns the list itself, so changes made through it change the errors.
        return errors;
    }
}
