package resto.index;

/**
 * How an indexed view compares keys.
 */
public enum IndexHashingStrategy {
    /**
     * By equals and hashCode; null is a key like any other.
     */
    EQUALITY
}
