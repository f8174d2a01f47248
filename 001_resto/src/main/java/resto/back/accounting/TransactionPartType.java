package resto.back.accounting;

/**
 * What the account on one side of a transaction is.
 */
public enum TransactionPartType {
    ACCOUNT,
    STORE;

    public boolean isStoreTransaction() {
        // STORE marks a side whose account is a store.
        return this == STORE;
    }
}
