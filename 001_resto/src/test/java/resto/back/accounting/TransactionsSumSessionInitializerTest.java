/*
 * Exercises the initializer that fills ATransactionSumSession from write-off transactions, one row
 * per session, day and product size. The single test runs in four stages on shared data: a first
 * fill; a second run that skips months already holding rows but fills months before the earliest
 * row; a run the unique index refuses, after which the table is left empty; and a run on mended
 * data that rebuilds every row. Each stage depends on the rows the stages before it left.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.RestoException;
import resto.ServerTestSupport;
import resto.back.accounting.dao.TransactionsSumSessionInitializer;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductType;
import resto.back.store.ProductWriteoffTransaction;
import resto.back.store.Store;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TransactionsSumSessionInitializerTest {
    /**
     * Random session ids shared by all stages; sums prints them as S1 and S2.
     */
    private static final Guid S1 = Guid.next();
    private static final Guid S2 = Guid.next();

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    void sumsSessionWriteoffsByDayAndSessionSkippingFilledMonths() {
        Store store = new Store(Guid.next(), "Kitchen store");
        store.save();
        Account cost = new Account(Guid.next(), "Cost of sales");
        cost.save();
        Product soup = new Product(Guid.next(), "Soup", ProductType.DISH);
        soup.save();
        ProductSize half = new ProductSize(Guid.next(), "Half");
        half.save();

        // S1 spans 31 March and 1 April; S2 has a write-off without size on 31 March
        writeoff(at(2001, 3, 31, 22), S1, store, cost, soup, half, "1", "10");
        writeoff(at(2001, 3, 31, 23), S1, store, cost, soup, half, "2", "20");
        writeoff(at(2001, 4, 1, 1), S1, store, cost, soup, half, "4", "40");
        writeoff(at(2001, 3, 31, 12), S2, store, cost, soup, null, "8", "80");
        TransactionsSumSessionInitializer.calculateSummarizedTransactions();
        // S1's two 31 March write-offs merge into 3 30 (1+2 and 10+20); its 1 April one stays
        // apart, so a session is split by day; S2's sizeless row prints "-".
        List<String> filled = List.of("S1 2001-03-31 half 3 30", "S2 2001-03-31 - 8 80", "S1 2001-04-01 half 4 40");
        assertEquals(filled, sums(store, half));

        // March has rows and is skipped; February lies before the first row and is summed
        writeoff(at(2001, 3, 15, 12), S2, store, cost, soup, null, "16", "160");
        writeoff(at(2001, 2, 10, 12), S2, store, cost, soup, null, "32", "320");
        TransactionsSumSessionInitializer.calculateSummarizedTransactions();
        List<String> withFebruary = List.of("S2 2001-02-10 - 32 320", "S1 2001-03-31 half 3 30", "S2 2001-03-31 - 8 80",
                "S1 2001-04-01 half 4 40");
        assertEquals(withFebruary, sums(store, half));

        // A month the unique index refuses (one day's key under two departments): the table is
        // truncated and everything summed at once, which the index refuses again.
        Guid first = writeoff(at(2000, 12, 5, 12), S1, store, cost, soup, half, "64", "640");
        Guid other = writeoff(at(2000, 12, 5, 13), S1, store, cost, soup, half, "128", "1280");
        // Puts the second December write-off under a random department, so the same day, session
        // and size key falls under two departments.
        update("UPDATE AccountingTransaction SET department = ? WHERE id = ?", UUID.randomUUID(), other.toUUID());
        RuntimeException refused = assertThrows(RuntimeException.class, TransactionsSumSessionInitializer::calculateSummarizedTransactions);
        // 23505 is the SQLSTATE for a unique violation.
        assertEquals("23505", ((SQLException) RestoException.getCauseOfType(refused, SQLException.class)).getSQLState());
        // The table was truncated before the refused fill, so nothing is left.
        assertEquals(List.of(), sums(store, half));

        // Once the data is consistent the emptied table is summed again, the skipped row included
        update("UPDATE AccountingTransaction SET department = (SELECT department FROM AccountingTransaction WHERE id = ?) WHERE id = ?",
                first.toUUID(), other.toUUID());
        TransactionsSumSessionInitializer.calculateSummarizedTransactions();
        // Everything is rebuilt: December merges 64+128=192 and 640+1280=1920, and the 15 March
        // row skipped earlier now appears.
        assertEquals(List.of("S1 2000-12-05 half 192 1920", "S2 2001-02-10 - 32 320", "S2 2001-03-15 - 16 160",
                "S1 2001-03-31 half 3 30", "S2 2001-03-31 - 8 80", "S1 2001-04-01 half 4 40"), sums(store, half));
    }

    private static Date at(int year, int month, int day, int hour) {
        // On the hour in the JVM's default time zone.
        return Date.from(LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Guid writeoff(Date date, Guid session, Store store, Account to, Product product, ProductSize size,
                                 String amount, String sum) {
        // Amounts and sums come from strings so the decimals are exact.
        ProductWriteoffTransaction transaction = new ProductWriteoffTransaction(date, session, store, to, product, size,
                new BigDecimal(amount), new BigDecimal(sum));
        transaction.save();
        return transaction.getId();
    }

    private static void update(String sql, Object... parameters) {
        // Raw SQL inside a Hibernate session changes rows behind the entities' backs.
        HibernateSession.exec(() -> DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(), sql, parameters));
    }

    /**
     * The store's rows as "session day size sum amount", by date then session.
     */
    private static List<String> sums(Store store, ProductSize half) {
        List<String> rows = new ArrayList<>();
        HibernateSession.exec(() -> {
            try (PreparedStatement statement = HibernateSession.getJDBCConnection().prepareStatement(
                    "SELECT session_id, CAST(\"date\" AS date), to_productSize, to_amount, \"sum\" FROM ATransactionSumSession"
                            + " WHERE from_account = ? ORDER BY \"date\", \"sum\"")) {
                statement.setObject(1, store.getId().toUUID());
                try (ResultSet row = statement.executeQuery()) {
                    while (row.next()) {
                        // Any size other than half, null included, prints "-"; stripping trailing
                        // zeros makes 30.000 print as 30.
                        rows.add((S1.toUUID().equals(row.getObject(1)) ? "S1 " : "S2 ") + row.getDate(2) + " "
                                + (half.getId().toUUID().equals(row.getObject(3)) ? "half " : "- ")
                                + row.getBigDecimal(4).stripTrailingZeros().toPlainString() + " "
                                + row.getBigDecimal(5).stripTrailingZeros().toPlainString());
                    }
                }
            } catch (SQLException e) {
                // Wrapped because the lambda cannot throw the checked SQLException.
                throw new IllegalStateException(e);
            }
        });
        return rows;
    }
}
