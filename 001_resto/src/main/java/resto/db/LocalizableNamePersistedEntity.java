package resto.db;

import org.jetbrains.annotations.NotNull;

import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * A persisted entity with a name, given as it is or as a message key whose text it takes.
 */
public abstract class LocalizableNamePersistedEntity extends CachedEntity {
    private String name;

    protected LocalizableNamePersistedEntity() {
    }

    protected LocalizableNamePersistedEntity(Guid id, @NotNull String name) {
        super(id);
        this.name = name;
    }

    protected LocalizableNamePersistedEntity(Guid id, @NotNull LocalizedMessages resourceId) {
        // The message is looked up once here; the entity keeps that text, not the key.
        this(id, LocalizationUtil.getMessage(resourceId));
    }

    public String getName() {
        return name;
    }
}
