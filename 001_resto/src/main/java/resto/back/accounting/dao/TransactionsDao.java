/*
 * Computes product balances over all stores with one SQL query, run on the Hibernate session's
 * JDBC connection. It wraps the per-product sums in a TotalGroupedAmount, which gives zero for
 * products without rows.
 */
package resto.back.accounting.dao;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.hibernate.HibernateSession;

/**
 * Reads sums of the accounting transactions from the database.
 */
public class TransactionsDao {

    public TransactionsDao() {
    }

    /**
     * The store balances by product up to the date (inclusive): the amounts that came into stores
     * minus the amounts that left them, over all stores and transactions of any kind.
     */
    @NotNull
    public TotalGroupedAmount getTotalGroupedAmount(@NotNull Date date) {
        // Amounts moved into a store count as positive and amounts moved out as negative, so a
        // move between two stores adds and subtracts the same amount. Example: 10 of a product
        // received into store A, then 3 moved from A to store B, gives +10, -3 and +3, a total of
        // 10. A null deleted flag counts as not deleted.
        String sql = "" +
                "SELECT product, SUM(amount) FROM (                                                  \n" +
                "     SELECT t.to_product AS product, t.to_amount AS amount                          \n" +
                "       FROM AccountingTransaction t JOIN Account a ON a.id = t.to_account           \n" +
                "      WHERE a.dtype = 'Store' AND t.deleted IS NOT TRUE AND t.\"date\" <= ?         \n" +
                "        AND t.to_product IS NOT NULL                                                \n" +
                "  UNION ALL                                                                         \n" +
                "     SELECT t.from_product, -t.from_amount                                          \n" +
                "       FROM AccountingTransaction t JOIN Account a ON a.id = t.from_account         \n" +
                "      WHERE a.dtype = 'Store' AND t.deleted IS NOT TRUE AND t.\"date\" <= ?         \n" +
                "        AND t.from_product IS NOT NULL                                              \n" +
                ") moves GROUP BY product";
        Map<Guid, BigDecimal> amounts = new HashMap<>();
        HibernateSession.exec(() -> {
            // Transactions saved earlier in this transaction must be in the tables the sum reads.
            HibernateSession.get().flush();
            try (PreparedStatement statement = HibernateSession.getJDBCConnection().prepareStatement(sql)) {
                // Both placeholders take the same cutoff: the first for incoming rows, the second
                // for outgoing ones.
                statement.setTimestamp(1, new Timestamp(date.getTime()));
                statement.setTimestamp(2, new Timestamp(date.getTime()));
                try (ResultSet rows = statement.executeQuery()) {
                    while (rows.next()) {
                        // SUM over only null amounts is null; such a product gets zero.
                        BigDecimal amount = rows.getBigDecimal(2);
                        // The uuid column is read as java.util.UUID, the type the PostgreSQL
                        // driver returns for it.
                        amounts.put(new Guid((UUID) rows.getObject(1)), amount != null ? amount : BigDecimal.ZERO);
                    }
                }
            } catch (SQLException e) {
                // The query text goes into the message.
                throw new IllegalStateException("SQL failed: " + sql, e);
            }
        });
        return new TotalGroupedAmount(amounts);
    }
}
