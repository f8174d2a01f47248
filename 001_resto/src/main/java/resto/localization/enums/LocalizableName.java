package resto.localization.enums;

/**
 * An enum whose constants carry a display name.
 */
public interface LocalizableName {
}
