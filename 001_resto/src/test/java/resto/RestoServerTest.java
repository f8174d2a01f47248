/*
 * Runs against the server that ServerTestSupport starts once on the test database. It checks that
 * operations are routed over HTTP, that a declared index exists with the expected shape, that a
 * criterion on null matches only null and revisions pick out later changes, and that a transaction
 * that throws leaves both the in-memory entity and its stored row unchanged.
 */
package resto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.db.AsyncEntityManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.revisions.RevisionDao;
import resto.frontnet.stopList.StopListItem;
import resto.frontnet.stopList.StopListItemType;
import resto.utils.math.Decimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestoServerTest {

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    void servesOperationsOverHttp() throws Exception {
        // knownRevision -1 asks for everything, so a full update is expected.
        String update = ServerTestSupport.call("stopList", "getStopListUpdate", "{\"knownRevision\": -1}");
        assertTrue(update.startsWith("200 {") && update.contains("\"fullUpdate\":true"), update);
        // An unknown operation and an unknown service both answer 404.
        assertTrue(ServerTestSupport.call("stopList", "noSuchOp", "{}").startsWith("404 "));
        assertTrue(ServerTestSupport.call("noSuchService", "getStopListUpdate", "{}").startsWith("404 "));
    }

    @Test
    void createsDeclaredIndexes() throws Exception {
        try (Connection connection = ServerTestSupport.connect(); Statement statement = connection.createStatement();
             ResultSet index = statement.executeQuery("SELECT indexdef FROM pg_indexes WHERE indexname = 'atransactionsumsession_session'")) {
            assertTrue(index.next());
            String definition = index.getString(1);
            // Checks the index is unique, has an expression over to_productsize and carries sum
            // and to_amount as included columns.
            assertTrue(definition.startsWith("CREATE UNIQUE INDEX") && definition.contains("COALESCE(to_productsize")
                    && definition.contains("INCLUDE (sum, to_amount)"), definition);
        }
    }

    @Test
    void nullMatchesOnlyNullAndRevisionsOrderChanges() {
        Guid product = Guid.next();
        StopListItem common = item(product, null);
        // Read after common is saved and before grouped, so getAllByRevision with it must return
        // grouped alone.
        int revision = RSL.get(RevisionDao.class).getMaxExportableRevision();
        StopListItem grouped = item(product, Guid.next());
        HibernateSession.exec(() -> {
            // isEqualTo(null) must match the item without a group and not the grouped one with the
            // same product.
            assertEquals(java.util.List.of(common), TypedCriteria.forClass(StopListItem.class)
                    .add(StopListItem.PRODUCT_ID.isEqualTo(product)).add(StopListItem.GROUP_ID.isEqualTo(null)).list());
            assertEquals(java.util.List.of(grouped), HibernateUtil.getAllByRevision(StopListItem.class, revision));
        });
    }

    @Test
    void failedTransactionRestoresMemoryAndDatabase() {
        StopListItem item = item(Guid.next(), null);
        // The work changes the amount and then throws; runTransacted passes the exception on.
        assertThrows(IllegalStateException.class, () -> RSL.get(AsyncEntityManager.class).runTransacted(() -> {
            item.setAmount(Decimal.valueOf(BigDecimal.TEN));
            throw new IllegalStateException("failed");
        }));
        // Both the entity manager's copy and the stored row keep the amount 1 that item saved.
        assertEquals(Decimal.valueOf(BigDecimal.ONE), RSL.get(EntityManager.class).get(StopListItem.class, item.getId()).getAmount());
        HibernateSession.exec(() -> assertEquals(Decimal.valueOf(BigDecimal.ONE),
                HibernateUtil.getById(StopListItem.class, item.getId()).getAmount()));
    }

    private static StopListItem item(Guid product, Guid group) {
        // Each item is saved with amount 1, which the rollback test relies on.
        StopListItem item = new StopListItem(Guid.next(), product, null, group, Decimal.valueOf(BigDecimal.ONE), StopListItemType.SERVER);
        item.save();
        return item;
    }
}
