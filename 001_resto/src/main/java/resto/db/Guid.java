package resto.db;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 128-bit identifier of entities; ordered like the UUID it wraps.
 */
public final class Guid implements Comparable<Guid>, Serializable {

    @NotNull
    private final UUID value;

    /**
     * Guid.next and parse both build through here; the value is never null.
     */
    public Guid(@NotNull UUID value) {
        this.value = value;
    }

    /**
     * A new random id.
     */
    @NotNull
    public static Guid next() {
        return new Guid(UUID.randomUUID());
    }

    /**
     * Parses the usual text form, e.g. "4b2a6c1e-0d3f-4e8a-9b1c-2d3e4f5a6b7c".
     */
    @NotNull
    public static Guid parse(@NotNull String text) {
        // UUID.fromString throws IllegalArgumentException on text not in this form.
        return new Guid(UUID.fromString(text));
    }

    @NotNull
    public UUID toUUID() {
        return value;
    }

    @Override
    public int compareTo(@NotNull Guid other) {
        // UUID order compares the two 64-bit halves as signed numbers, so it is not the order of
        // the text.
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false through instanceof.
        return o instanceof Guid && value.equals(((Guid) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
