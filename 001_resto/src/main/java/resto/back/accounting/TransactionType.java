/*
 * Lists the transaction kinds, each pairing what its from side and to side are. Transactions store
 * the constant by its name, so renaming one breaks rows already saved.
 */
package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * The kind of an accounting transaction, with what its two sides are.
 */
public enum TransactionType implements EnumeratedAsString {
    /**
     * The kinds from here through AGGREGATOR_COMMISSION move money between plain accounts on both
     * sides.
     */
    CASH(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    CARD(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    WRITEOFF(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    TIPS(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    PREPAY_CLOSED(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    PREPAY_CLOSED_RETURN(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    AGGREGATOR_COMMISSION(TransactionPartType.ACCOUNT, TransactionPartType.ACCOUNT),
    /**
     * Products written off a store by a cash session's sales.
     */
    SESSION_WRITEOFF(TransactionPartType.STORE, TransactionPartType.ACCOUNT),
    /**
     * Products received into a store.
     */
    INCOMING_INVOICE(TransactionPartType.ACCOUNT, TransactionPartType.STORE);

    /**
     * SESSION_WRITEOFF and INCOMING_INVOICE are the only kinds with a store side.
     */
    private final TransactionPartType fromPartType;
    private final TransactionPartType toPartType;

    TransactionType(TransactionPartType fromPartType, TransactionPartType toPartType) {
        this.fromPartType = fromPartType;
        this.toPartType = toPartType;
    }

    @NotNull
    public TransactionPartType getFromPartType() {
        return fromPartType;
    }

    @NotNull
    public TransactionPartType getToPartType() {
        return toPartType;
    }
}
