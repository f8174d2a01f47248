package resto.back.store;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * How a sold product leaves the store: written off itself, or as the ingredients of its assembly
 * chart.
 */
public enum ProductWriteoffStrategy implements EnumeratedAsString {
    /**
     * AssemblyChart stores these by name, so renaming breaks existing charts.
     */
    DIRECT,
    ASSEMBLE
}
