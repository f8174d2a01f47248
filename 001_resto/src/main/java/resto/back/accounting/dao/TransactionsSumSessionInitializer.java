/*
 * Builds the ATransactionSumSession summary table from session-linked AccountingTransaction rows,
 * with one row per day, department, session, account, product and product size.
 * calculateSummarizedTransactions reads the min and max dates of both tables. When the summary is
 * empty or does not cover the transactions, it walks whole months and calls
 * summarizeSessionsIfEmpty for each month. Each call opens its own Hibernate session and skips any
 * interval that already has summary rows. If a month fails with SQL state class 23, the table is
 * truncated and one call summarizes everything from the start month up to DateUtils.MAX_DATE.
 */
package resto.back.accounting.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import resto.RestoException;
import resto.back.accounting.ATransactionSumSession;
import resto.back.accounting.AccountingTransaction;
import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.event.RestoEvent;
import resto.util.DateUtils;
import resto.utils.log4j.RestoLogger;

public class TransactionsSumSessionInitializer {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void calculateSummarizedTransactions() {
        LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)...");
        // AtomicReference holders let the lambda passed to HibernateSession.exec hand its results
        // back, because locals captured by a lambda must be effectively final.
        final AtomicReference<Date> minSumSessionDateRef = new AtomicReference<>();
        final AtomicReference<Date> maxSumSessionDateRef = new AtomicReference<>();
        final AtomicReference<Date> minTransactionDateRef = new AtomicReference<>();
        final AtomicReference<Date> maxTransactionDateRef = new AtomicReference<>();
        // All four aggregate queries share one session, and each returns null when no row matches,
        // for example when the summary table is empty.
        HibernateSession.exec(() -> {
            minSumSessionDateRef.set(
                (Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                                   .setProjection(RestoEvent.DATE.min())
                                   .uniqueResult()
            );
            maxSumSessionDateRef.set(
                (Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                                   .setProjection(RestoEvent.DATE.max())
                                   .uniqueResult()
            );
            // Only transactions with a session id count, matching the session_id IS NOT NULL
            // filter of the insert.
            minTransactionDateRef.set(
                (Date) HibernateSession.get().createCriteria(AccountingTransaction.class)
                                   .setProjection(AccountingTransaction.DATE.min())
                                   .add(AccountingTransaction.SESSION_ID.isNotNull())
                                   .uniqueResult()
            );
            maxTransactionDateRef.set(
                (Date) HibernateSession.get().createCriteria(AccountingTransaction.class)
                                   .setProjection(AccountingTransaction.DATE.max())
                                   .add(AccountingTransaction.SESSION_ID.isNotNull())
                                   .uniqueResult()
            );
        });

        // Work is needed when the summary is empty, when a session transaction predates the
        // earliest summary date, or when the latest transaction falls on a later day than the
        // latest summary row. The last test truncates both sides to the start of the day: a
        // transaction at 10:30 on the same day as the newest summary row gives equal days, so
        // nothing is done.
        if (minSumSessionDateRef.get() == null
            || maxSumSessionDateRef.get() == null
            || minTransactionDateRef.get() != null && minTransactionDateRef.get().before(minSumSessionDateRef.get())
            || maxTransactionDateRef.get() != null
               && DateUtils.toStartOfTheDay(maxTransactionDateRef.get()).after(DateUtils.toStartOfTheDay(maxSumSessionDateRef.get()))) {
            // The start is the first day of the earliest transaction's month; with no session
            // transactions it falls back to the first day of the current month.
            LocalDate fromDate = minTransactionDateRef.get() == null
                ? LocalDate.now().withDayOfMonth(1)
                : DateUtils.toLocalDate(minTransactionDateRef.get()).withDayOfMonth(1);
            // The end is exclusive: a latest transaction on the 17th of a month gives the 1st of
            // the next month. With no transactions it equals fromDate, so the loop below does
            // nothing.
            LocalDate toDate = maxTransactionDateRef.get() == null
                ? fromDate
                : DateUtils.toLocalDate(maxTransactionDateRef.get()).withDayOfMonth(1).plusMonths(1);
            LocalDate month = fromDate;
            try {
                // A first transaction two months before the last one's month gives three calls,
                // each covering the first day of a month up to the first day of the next.
                while (month.isBefore(toDate)) {
                    summarizeSessionsIfEmpty(month, month.plusMonths(1));
                    month = month.plusMonths(1);
                }
            }
            catch (RuntimeException e) {
                // Searches the cause chain for an SQLException; if none is found, the original
                // exception is rethrown unchanged.
                SQLException sqlException = (SQLException) RestoException.getCauseOfType(e, SQLException.class);
                // SQLSTATE class 23 means an integrity constraint violation; only that class leads
                // to the full rebuild, and every other failure propagates.
                if (sqlException == null || sqlException.getSQLState() == null || !sqlException.getSQLState().startsWith("23")) {
                    throw e;
                }
                // ошибка нарушения целостности - вероятно связано с тем, что сессии пересекаются операционными днями.
                // Попробуем сформировать таблицу целиком.
                LOG.error.format(
                    e,
                    "Incremental calculation of ATransactionSumSession failed due to database inconsistency (some sessions linked to more than one operational day). Truncating table and trying to summarize all at once..."
                );
                // Truncation runs in its own session before the rebuild. Rows left from months
                // already done would make summarizeSessionsIfEmpty skip the whole range.
                HibernateSession.exec(() -> {
                    DBUtil.prepareAndExecuteUpdate(
                        HibernateSession.getJDBCConnection(),
                        "TRUNCATE TABLE ATransactionSumSession"
                    );
                });
                // A single interval covers all months at once, so a session that spans a month
                // boundary is grouped in one insert; any failure here propagates.
                summarizeSessionsIfEmpty(fromDate, DateUtils.toLocalDate(DateUtils.MAX_DATE));
            }

            LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)... done");
        }
        else {
            LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)... nothing to do");
        }
    }

    /**
     * Inserts summaries of 'PWT' transactions dated from dateFrom (inclusive) to dateTo
     * (exclusive), unless the range already holds any summary row. It must be called while no
     * Hibernate session is open.
     */
    private static void summarizeSessionsIfEmpty(LocalDate dateFrom, LocalDate dateTo) {
        // В некоторых случаях одна и та же кассовая сессия может оказаться в нескольких операционных днях.
        // В таком случае, пытаемся вычислять помесячно, и если пересекаем границу, то вычисляем для всего диапазона
        // сразу. Поскольку исключение приведет к откату всей транзакции,
        // можно ничего не проверять перед тем, как вставлять данные
        HibernateSession.assertNotOpened();
        HibernateSession.exec(() -> {
            // A single summary row anywhere in the range is enough to mark the whole interval as
            // done.
            Date calculated = (Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                                                .add(RestoEvent.DATE.betweenIncludingLower(DateUtils.toDate(dateFrom), DateUtils.toDate(dateTo)))
                                                .setProjection(RestoEvent.DATE.min())
                                                .uniqueResult();
            if (calculated != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                        String.format(
                            "NOT calculating summarized session writeoff cost transactions (ATransactionSumSession) in interval: %s..%s - already present",
                            dateFrom, dateTo
                        )
                    );
                }
                return;
            }

            Connection connection = HibernateSession.getJDBCConnection();
            // Database-specific expression for a new GUID, substituted for %1$s as the id column.
            String newIdFunction = DBUtil.getGuidNewIdFunction(connection);
            // Grouping by CAST(date AS date) folds all transactions of one session, account,
            // product and size on one day into a single row. COALESCE turns null sum and to_amount
            // into zero before summing. The two ? bounds give a lower-inclusive, upper-exclusive
            // date range.
            String sql =
                String.format(
                    ("" +
                        "INSERT INTO ATransactionSumSession (                           \n" +
                        "            id                                                 \n" +
                        "          , revision                                           \n" +
                        "          , lastModifyNode                                     \n" +
                        "          , \"date\"                                           \n" + // Not allowed as a BareColumnName, so need to be in double quotes
                        "          , department                                         \n" +
                        "          , session_id                                         \n" +
                        "          , from_account                                       \n" +
                        "          , to_product                                         \n" +
                        "          , to_productSize                                     \n" +
                        "          , \"sum\"                                            \n" +
                        "          , to_amount                                          \n" +
                        "          )                                                    \n" +
                        "     SELECT %1$s AS id                                         \n" +
                        "          , 0 AS revision                                      \n" +
                        "          , NULL AS lastModifyNode                             \n" +
                        "          , CAST(\"date\" AS date) AS \"date\"                 \n" +
                        "          , department                                         \n" +
                        "          , session_id                                         \n" +
                        "          , from_account                                       \n" +
                        "          , to_product                                         \n" +
                        "          , to_productSize                                     \n" +
                        "          , SUM(COALESCE(\"sum\", 0)) AS \"sum\"               \n" +
                        "          , SUM(COALESCE(\"to_amount\", 0)) AS \"to_amount\"   \n" +
                        "       FROM AccountingTransaction                              \n" +
                        "      WHERE dtype = 'PWT'                                      \n" +
                        "        AND session_id IS NOT NULL                             \n" +
                        "        AND to_product IS NOT NULL                             \n" +
                        "        AND ? <= \"date\" AND \"date\" < ?                     \n" +
                        "   GROUP BY CAST(\"date\" AS date)                             \n" +
                        "          , department                                         \n" +
                        "          , session_id                                         \n" +
                        "          , from_account                                       \n" +
                        "          , to_product                                         \n" +
                        "          , to_productSize                                     \n" +
                        ";\n"
                    ),
                    newIdFunction);
            // The isDebugEnabled guard skips String.format when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                    String.format(
                        "Calculating summarized session writeoff cost transactions (ATransactionSumSession) in interval: %s..%s",
                        dateFrom, dateTo
                    )
                );
            }
            // The two ? placeholders receive dateFrom and dateTo in that order; the returned count
            // is the number of inserted summary rows.
            int affected = DBUtil.prepareAndExecuteUpdate(connection, sql, dateFrom, dateTo);
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                    String.format(
                        "%d rows affected",
                        affected
                    )
                );
            }
        });
    }

}
