package resto.localization.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lets constants of the enum share the display name held in the named property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalizationDuplicatesAllowed {
    /**
     * Kept at runtime, so it can be read by reflection.
     */
    String value();
}
