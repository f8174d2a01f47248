package resto.db.upgrade;

/**
 * How full the index pages are packed; sparse leaves room for rows inserted later.
 */
public enum FillFactorGroup {
    /**
     * Percent of each index page filled when it is built; 100 fills pages fully.
     */
    DEFAULT(100),
    /**
     * Leaves 30 percent of each page free.
     */
    SPARSE(70);

    private final int fillFactor;

    FillFactorGroup(int fillFactor) {
        this.fillFactor = fillFactor;
    }

    public int getFillFactor() {
        return fillFactor;
    }
}
