/*
 * Checks how the stop-list updater sets common stop-list amounts from store balances and when it
 * recomputes them after write-offs. initializeUpdater builds one fixture that both tests share: a
 * store, a supplier account, five products, assembly charts and accounting rows written straight
 * through JDBC. It then turns group mode on, adds one group entry and runs initialize in a
 * transaction with auto-update on. The tests read entries back through StopListItemDao and save
 * write-offs to see which of them change the amounts, so the second test's final figure depends on
 * every write-off it saved before.
 */
package resto.frontnet.stopList;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.RSL;
import resto.RestoException;
import resto.RestoProperties;
import resto.ServerTestSupport;
import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.store.AssemblyChart;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.ProductWriteoffStrategy;
import resto.back.store.ProductWriteoffTransaction;
import resto.back.store.Store;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.db.AsyncEntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.frontnet.dao.StopListItemDao;
import resto.replication.ServerInstance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The updater as the start initializes it with 'front-balances-auto-update' on, over products,
 * charts, a store and store transactions of its own.
 */
class StopListUpdaterTest {
    /**
     * One day in milliseconds, 86,400,000, used to date charts and rows relative to now.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * Kept in a field so that turnAutoUpdateOff can change the very Properties object the updater
     * was constructed with.
     */
    private static final Properties SETTINGS = new Properties();

    private static Store store;
    private static Account supplier;
    private static Product plain;
    private static Product assembled;
    private static Product direct;
    private static Product notInMenu;
    private static Product guarded;
    /**
     * Key of the one group entry created before initialize; the first test expects that entry to
     * be gone afterwards.
     */
    private static final Guid GROUP = Guid.next();

    @BeforeAll
    static void initializeUpdater() throws Exception {
        ServerTestSupport.start();
        // Store and supplier are saved first, since the accounting rows and write-offs refer to
        // their ids.
        run(() -> {
            store = new Store(Guid.next(), "Bar store");
            store.save();
            supplier = new Account(Guid.next(), "Supplier");
            supplier.save();
        });
        // Read once, so every chart and row is dated against the same instant.
        long now = System.currentTimeMillis();
        plain = product(true);
        assembled = product(true);
        direct = product(true);
        notInMenu = product(false);
        guarded = product(true);
        run(() -> {
            // For assembled, the newest chart already in effect (from yesterday) is ASSEMBLE, and
            // the first test expects no entry for it.
            new AssemblyChart(Guid.next(), assembled, new Date(now - 300 * DAY), ProductWriteoffStrategy.DIRECT).save();
            new AssemblyChart(Guid.next(), assembled, new Date(now - DAY), ProductWriteoffStrategy.ASSEMBLE).save();
            // For direct, the ASSEMBLE chart only starts in two days, so the DIRECT chart still
            // applies and its balance of 4 becomes an entry.
            new AssemblyChart(Guid.next(), direct, new Date(now - 300 * DAY), ProductWriteoffStrategy.DIRECT).save();
            new AssemblyChart(Guid.next(), direct, new Date(now + 2 * DAY), ProductWriteoffStrategy.ASSEMBLE).save();
        });
        // into the store 10, out of it 3; a move between other accounts, a deleted one and a
        // future one do not count
        insert(now - DAY, supplier, store, plain, "10", false);
        insert(now - 60_000, store, supplier, plain, "3", false);
        insert(now - DAY, supplier, supplier, plain, "5", false);
        insert(now - DAY, supplier, store, plain, "100", true);
        insert(now + 2 * DAY, supplier, store, plain, "1000", false);
        insert(now - DAY, supplier, store, assembled, "2", false);
        insert(now - DAY, supplier, store, direct, "4", false);
        // notInMenu gets a balance of 1, but product(false) never links it to a menu department,
        // and no entry is expected for it.
        insert(now - DAY, supplier, store, notInMenu, "1", false);
        // guarded starts with 5 in the store; only the second test writes it off.
        insert(now - DAY, supplier, store, guarded, "5", false);

        // Group mode and a group entry for plain are set up so the first test can see that
        // initialize turns the mode off and drops that entry.
        run(() -> CafeSetup.getCafe().setUseStopListForGroup(true));
        run(() -> StopListService.setAmount(plain.getId(), null, GROUP, BigDecimal.ONE, StopListItemType.SERVER));
        SETTINGS.setProperty("front-balances-auto-update", "true");
        StopListUpdater updater = new StopListUpdater(RSL.get(AsyncEntityManager.class), new RestoProperties(SETTINGS));
        RSL.get(AsyncEntityManager.class).runTransacted(updater::initialize);
    }

    @AfterAll
    static void turnAutoUpdateOff() {
        // the registered updater stays, doing nothing, for the tests that follow in this JVM
        SETTINGS.setProperty("front-balances-auto-update", "false");
    }

    @Test
    void commonAmountsOfSellingProductsFollowStoreBalances() {
        assertFalse(CafeSetup.getCafe().isUseStopListForGroup());
        assertEquals(List.of(), items(plain, GROUP));
        // plain: 10 in minus 3 out gives 7.
        assertEquals(List.of("S_UPDATER 7"), items(plain, null));
        assertEquals(List.of("S_UPDATER 4"), items(direct, null));
        assertEquals(List.of(), items(assembled, null));
        assertEquals(List.of(), items(notInMenu, null));

        writeoff(plain, new Date(), "2");
        // A write-off of 2 saved today lowers the amount from 7 to 5.
        assertEquals(List.of("S_UPDATER 5"), items(plain, null));
    }

    @Test
    void onlyStoreTransactionsUpToTodayOnANonChainServerWithoutGroupsSync() {
        // A SERVER entry of 99 is a marker: while it still reads SERVER 99, the updater has not
        // recomputed guarded.
        run(() -> StopListService.setCommonAmount(guarded.getId(), null, new BigDecimal("99"), StopListItemType.SERVER));
        // Dated two days ahead, this write-off leaves the marker alone, and the last assertion
        // shows it is not counted in the balance either.
        writeoff(guarded, new Date(System.currentTimeMillis() + 2 * DAY), "1");
        assertEquals(List.of("SERVER 99"), items(guarded, null));
        ServerInstance.setChain(true);
        try {
            writeoff(guarded, new Date(), "1");
        } finally {
            // Reset in finally so that a failing write-off cannot leave the chain flag on for
            // later tests.
            ServerInstance.setChain(false);
        }
        assertEquals(List.of("SERVER 99"), items(guarded, null));

        run(() -> CafeSetup.getCafe().setUseStopListForGroup(true));
        try {
            // With group mode on, saving the write-off throws RestoException.
            assertThrows(RestoException.class, () -> writeoff(guarded, new Date(), "1"));
            // with auto-update off the start leaves the group mode alone
            run(new StopListUpdater(RSL.get(AsyncEntityManager.class), new RestoProperties(new Properties()))::initialize);
            assertTrue(CafeSetup.getCafe().isUseStopListForGroup());
        } finally {
            run(() -> CafeSetup.getCafe().setUseStopListForGroup(false));
        }
        assertEquals(List.of("SERVER 99"), items(guarded, null));

        writeoff(guarded, new Date(), "1");
        // 5 in, and out the chain server's 1 and this 1; the failed one was rolled back
        assertEquals(List.of("S_UPDATER 3"), items(guarded, null));
    }

    /**
     * Saves a GOODS product and, when inMenu is true, links it to the corporation's department by
     * SQL, first creating that department and setting it on the Corporation row if there is none.
     * Because these rows bypass the entity manager, Corporation and Product are reloaded, and the
     * product returned is the instance the manager now holds.
     */
    private static Product product(boolean inMenu) throws Exception {
        Product product = new Product(Guid.next(), "Balance product", ProductType.GOODS);
        run(product::save);
        if (inMenu) {
            Corporation corporation = CorporationService.getCorporation();
            DepartmentEntity department = corporation.getDepartment();
            if (department == null) {
                department = new DepartmentEntity(Guid.next(), "Restaurant");
                department.save();
                update("UPDATE Corporation SET department = ? WHERE id = ?", department.getId().toUUID(), corporation.getId().toUUID());
            }
            update("INSERT INTO Product_menuDepartments (product, department) VALUES (?, ?)",
                    product.getId().toUUID(), department.getId().toUUID());
            RSL.get(AsyncEntityManager.class).load(List.of(Corporation.class, Product.class));
        }
        return RSL.get(AsyncEntityManager.class).getStrict(Product.class, product.getId());
    }

    /**
     * Writes one product write-off row (dtype PWT) straight into AccountingTransaction, with the
     * same product and amount on both sides. A row leaving the store is typed SESSION_WRITEOFF and
     * any other row INCOMING_INVOICE.
     */
    private static void insert(long date, Account from, Account to, Product product, String amount, boolean deleted) throws Exception {
        update("INSERT INTO AccountingTransaction (dtype, id, deleted, \"date\", type, from_account, from_product, from_amount,"
                        + " to_account, to_product, to_amount) VALUES ('PWT', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                Guid.next().toUUID(), deleted, new Timestamp(date),
                (from == store ? TransactionType.SESSION_WRITEOFF : TransactionType.INCOMING_INVOICE).name(),
                from.getId().toUUID(), product.getId().toUUID(), new BigDecimal(amount),
                to.getId().toUUID(), product.getId().toUUID(), new BigDecimal(amount));
    }

    /**
     * Runs one statement on its own connection, binding the parameters in order; JDBC counts from
     * 1, hence i + 1. The connection and statement close even when the update fails.
     */
    private static void update(String sql, Object... parameters) throws Exception {
        try (Connection connection = ServerTestSupport.connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.executeUpdate();
        }
    }

    private static void writeoff(Product product, Date date, String amount) {
        // Saves a write-off of amount from store to supplier in its own transaction; an exception
        // thrown while saving reaches the caller, which the second test's assertThrows relies on.
        run(() -> new ProductWriteoffTransaction(date, Guid.next(), store, supplier, product, null,
                new BigDecimal(amount), BigDecimal.ZERO).save());
    }

    /**
     * The key's entries as "type amount".
     */
    private static List<String> items(Product product, Guid group) {
        List<String> result = new ArrayList<>();
        // Results go into a list captured by the lambda, because run returns nothing;
        // stripTrailingZeros with toPlainString makes an amount such as 7.000 read "7".
        run(() -> RSL.get(StopListItemDao.class).getStopListItemsBy(product.getId(), null, group).forEach(item ->
                result.add(item.getStopListItemType() + " " + item.getAmount().toBigDecimal().stripTrailingZeros().toPlainString())));
        return result;
    }

    private static void run(Runnable action) {
        // Every database step goes through here, so each call is a transaction of its own.
        RSL.get(AsyncEntityManager.class).runTransacted(action);
    }
}
