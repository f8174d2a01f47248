package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.front.ICafeSession;
import resto.front.User;
import resto.front.card.AuthData;

/**
 * A money transaction made at a cash desk, in a cash session: it keeps the cashier, the
 * authorization and the event that caused it.
 */
@Entity
@AccessType("field")
@Inheritance
public abstract class CafeSessionTransaction extends AccountingTransaction {

    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User cashier;

    @Nullable
    @Embedded
    private AuthData auth;

    @Nullable
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid causeEventId;

    /**
     * For Hibernate only.
     */
    protected CafeSessionTransaction() {
    }

    /**
     * Moves sum between the accounts, each side with its counteragent. Without a session, sessionId
     * and num stay null; otherwise num is the session number as text.
     */
    protected CafeSessionTransaction(
            @NotNull Date date,
            @NotNull TransactionType type,
            @Nullable Account accountFrom,
            @Nullable Account accountTo,
            @NotNull BigDecimal sum,
            @Nullable User counteragentFrom,
            @Nullable User counteragentTo,
            @Nullable User cashier,
            @Nullable ICafeSession session,
            @Nullable AuthData auth,
            @Nullable Guid causeEventId) {
        // Both sides are money sides with null products, so TransactionsDao never counts these in
        // store balances. For example, session number 17 is stored as num "17".
        super(new TransactionSettings(
                date,
                type,
                new AccountingTransactionPart(accountFrom, counteragentFrom),
                new AccountingTransactionPart(accountTo, counteragentTo),
                sum)
                .sessionId(session != null ? session.getId() : null)
                .num(session != null ? String.valueOf(session.getNumber()) : null));
        this.cashier = cashier;
        this.auth = auth;
        this.causeEventId = causeEventId;
    }

    /**
     * The departments that see this transaction; null means every department.
     */
    @Nullable
    public abstract Set<DepartmentEntity> getAllowedDepartments();
}
