/*
 * Each call to the service is wrapped in one transaction by run, and the results are read back the
 * same way. The parameterized tests repeat the same steps under every RestoContexts DAO mode.
 * useStopListDao swaps the DAO, and restoreConfiguredDao puts NOT_AEM back after each test. The
 * checks cover replacing and summing amounts, removals with their front events, front setters,
 * switching group mode, merging, and the full and incremental export over HTTP.
 */
package resto.frontnet.stopList;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import resto.RSL;
import resto.ServerTestSupport;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.caller.OperationInfo;
import resto.core.RestoContexts;
import resto.db.AsyncEntityManager;
import resto.db.DataClassJson;
import resto.db.Guid;
import resto.db.revisions.RevisionDao;
import resto.event.FrontEvents;
import resto.frontnet.dao.StopListItemDao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stop-list jobs through the registered DAO of each mode, as the server's calls run them: each
 * in one transaction.
 */
class StopListServiceTest {

    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @AfterEach
    void restoreConfiguredDao() {
        // Puts the NOT_AEM DAO back, so a mode chosen by one test never carries over into the
        // next.
        ServerTestSupport.useStopListDao(RestoContexts.NOT_AEM);
    }

    @Test
    void exportGivesFullAndIncrementalUpdatesOverHttp() throws Exception {
        Guid kept = product();
        Guid removedBefore = product();
        Guid changed = product();
        Guid removedAfter = product();
        // Every product starts on the stop list with amount 1.
        for (Guid product : List.of(kept, removedBefore, changed, removedAfter)) {
            run(() -> StopListService.setCommonAmount(product, null, BigDecimal.ONE, StopListItemType.SERVER));
        }
        // The item id is read while the item still exists; after removal it cannot be found by
        // product.
        String beforeRemoval = itemIds(removedBefore).get(0).toString();
        run(() -> StopListService.removeFromStopList(removedBefore, null));
        // known falls between the two removals. The change to changed and the removal of
        // removedAfter come later than it, while removedBefore's removal comes earlier.
        int known = RSL.get(RevisionDao.class).getMaxExportableRevision();
        String deletedAfter = itemIds(removedAfter).get(0).toString();
        run(() -> StopListService.setCommonAmount(changed, null, BigDecimal.TEN, StopListItemType.SERVER));
        run(() -> StopListService.removeFromStopList(removedAfter, null));

        // knownRevision -1 asks for a full update: items that still exist and no deleted ids.
        String full = ServerTestSupport.call("stopList", "getStopListUpdate", "{\"knownRevision\": -1}");
        assertTrue(full.startsWith("200 ") && full.contains("\"fullUpdate\":true") && full.contains(kept.toString())
                && full.contains(changed.toString()) && !full.contains(removedBefore.toString())
                && full.contains("\"deletedStopListItemIds\":[]"), full);
        // From known on, only later changes come back: changed, and removedAfter's item among the
        // deleted ids. kept and removedBefore's item are absent.
        String incremental = ServerTestSupport.call("stopList", "getStopListUpdate", "{\"knownRevision\": " + known + "}");
        assertTrue(incremental.startsWith("200 ") && incremental.contains("\"fullUpdate\":false")
                && incremental.contains(changed.toString()) && !incremental.contains(kept.toString())
                && incremental.contains(deletedAfter) && !incremental.contains(beforeRemoval), incremental);
        // Pulls the revisionTo number out of the JSON text. It must be past known, because changes
        // were made after it.
        assertTrue(Integer.parseInt(incremental.replaceAll(".*\"revisionTo\":(\\d+).*", "$1")) > known, incremental);
    }

    @Test
    void inMemoryDaoRefusesIncrementalExport() throws Exception {
        ServerTestSupport.useStopListDao(RestoContexts.AEM);
        Guid product = product();
        run(() -> StopListService.setCommonAmount(product, null, BigDecimal.ONE, StopListItemType.SERVER));
        String full = ServerTestSupport.call("stopList", "getStopListUpdate", "{\"knownRevision\": -1}");
        assertTrue(full.startsWith("200 ") && full.contains(product.toString()), full);
        // The in-memory DAO still serves a full update but fails any other knownRevision with 500.
        String incremental = ServerTestSupport.call("stopList", "getStopListUpdate", "{\"knownRevision\": 0}");
        assertTrue(incremental.startsWith("500 ") && incremental.contains("in-memory revision update request not implemented"), incremental);
    }

    @ParameterizedTest
    @EnumSource(RestoContexts.class)
    void amountsAreReplacedSummedAndRemovedWithEvents(RestoContexts mode) {
        ServerTestSupport.useStopListDao(mode);
        Guid product = product();
        Guid size = Guid.next();
        Guid group = Guid.next();
        // setCommonAmount replaces, so 2 then 3 leaves 3, not 5. Size and group each make a
        // separate key.
        run(() -> StopListService.setCommonAmount(product, null, new BigDecimal("2"), StopListItemType.SERVER));
        run(() -> StopListService.setCommonAmount(product, null, new BigDecimal("3"), StopListItemType.SERVER));
        run(() -> StopListService.setAmount(product, size, null, new BigDecimal("4"), StopListItemType.SERVER));
        run(() -> StopListService.setAmount(product, null, group, new BigDecimal("5"), StopListItemType.SERVER));
        // a replaced key holds one entry; null size and group match only null
        assertAmount("3", common(product, null));
        assertAmount("4", common(product, size));
        assertAmount("5", amount(product, null, group));
        // No entry has both this size and this group.
        assertNull(amount(product, size, group));

        // The setter adds instead of replacing: 3 + 6 = 9.
        run(() -> StopListService.processSetter(StopListSetterByItem.createForSaveOrUpdate(product, null, null, new BigDecimal("6"))));
        assertAmount("9", common(product, null));

        // The second removal finds nothing, and the entry keyed by size keeps its 4.
        run(() -> StopListService.removeFromStopList(product, null));
        run(() -> StopListService.removeFromStopList(product, null));
        assertNull(common(product, null));
        assertAmount("4", common(product, size));
        // "added" once per key that had no entry; "removed" once, as the second removal found none
        assertEquals(List.of("STOP_LIST_ITEM_ADDED", "STOP_LIST_ITEM_ADDED", "STOP_LIST_ITEM_ADDED", "STOP_LIST_ITEM_REMOVED"),
                FrontEvents.getEvents().stream().filter(e -> e.getProductId().equals(product))
                        .map(e -> e.getType().name()).collect(Collectors.toList()));
    }

    @ParameterizedTest
    @EnumSource(RestoContexts.class)
    void settersOfFrontsSaveReplaceAndDelete(RestoContexts mode) {
        ServerTestSupport.useStopListDao(mode);
        Guid product = product();
        Guid group = Guid.next();
        StopListSetterByItem first = StopListSetterByItem.createForSaveOrUpdate(product, null, group, new BigDecimal("1"));
        run(() -> StopListService.processSetter(first));
        // Two setters for the same key add up: 1 + 2 = 3.
        run(() -> StopListService.processSetter(StopListSetterByItem.createForSaveOrUpdate(product, null, group, new BigDecimal("2"))));
        assertAmount("3", amount(product, null, group));

        // the front's own copy of a held item, with the session holding the server's instance
        StopListItem copy = frontCopy(first.getStopListItem(), "7");
        // Reading first puts the server's own instance into the session, so the copy with the same
        // id arrives as a second object. The expected 9 is 7 + 2: the copy replaces its item's
        // amount of 1.
        run(() -> {
            assertAmount("3", amount(product, null, group));
            StopListService.processSetter(new StopListSetterByItem(copy, StopListSetterByItemMode.SAVE_OR_UPDATE_ITEM));
        });
        assertAmount("9", amount(product, null, group));
        run(() -> {
            assertAmount("9", amount(product, null, group));
            // Deleting through another copy of that item leaves only the 2.
            StopListService.processSetter(new StopListSetterByItem(frontCopy(copy, "7"), StopListSetterByItemMode.DELETE_ITEM));
        });
        assertAmount("2", amount(product, null, group));

        StopListItem replacing = StopListSetterByItem.createForSaveOrUpdate(product, null, group, new BigDecimal("4")).getStopListItem();
        // Replace-all leaves this item as the product's only entry.
        run(() -> StopListService.processSetter(new StopListSetterByItem(replacing, StopListSetterByItemMode.REPLACE_ALL_WITH_ITEM)));
        assertEquals(List.of(replacing.getId()), itemIds(product));

        run(() -> StopListService.setCommonAmount(product, null, BigDecimal.ONE, StopListItemType.SERVER));
        // Delete-by-key with no size and no group removes only the common entry, and the group
        // entry stays until delete-by-group.
        run(() -> StopListService.processSetter(new StopListSetterDeleteByKey(product, null, null)));
        assertEquals(List.of(replacing.getId()), itemIds(product));
        run(() -> StopListService.processSetter(new StopListSetterDeleteByGroup(group)));
        assertEquals(List.of(), itemIds(product));
    }

    @ParameterizedTest
    @EnumSource(RestoContexts.class)
    void switchingGroupModeDropsTheOtherScheme(RestoContexts mode) {
        ServerTestSupport.useStopListDao(mode);
        Guid product = product();
        Guid group = Guid.next();
        run(() -> StopListService.setCommonAmount(product, null, BigDecimal.ONE, StopListItemType.SERVER));
        run(() -> StopListService.setAmount(product, null, group, BigDecimal.TEN, StopListItemType.SERVER));
        // Turning group mode on drops the common entry and keeps the group one. Turning it off
        // does the reverse.
        run(() -> StopListService.onUseStopListForGroupChanged(true));
        assertNull(common(product, null));
        assertAmount("10", amount(product, null, group));
        run(() -> StopListService.setCommonAmount(product, null, BigDecimal.ONE, StopListItemType.SERVER));
        run(() -> StopListService.onUseStopListForGroupChanged(false));
        assertAmount("1", common(product, null));
        assertNull(amount(product, null, group));
    }

    @ParameterizedTest
    @EnumSource(RestoContexts.class)
    void mergeCollapsesEntriesOfAKeyKeepingTheLatestModification(RestoContexts mode) {
        ServerTestSupport.useStopListDao(mode);
        Guid product = product();
        Guid single = product();
        // latest is one minute in the past, and the earlier entry is two minutes back.
        Date latest = new Date(System.currentTimeMillis() - 60_000);
        for (Date date : List.of(new Date(latest.getTime() - 60_000), latest)) {
            StopListSetterByItem setter = StopListSetterByItem.createForSaveOrUpdate(product, null, null, new BigDecimal("2.5"));
            setter.getStopListItem().setModifiedInfo(new OperationInfo(date, null));
            run(() -> StopListService.processSetter(setter));
        }
        run(() -> StopListService.processSetter(StopListSetterByItem.createForSaveOrUpdate(product, null, null, BigDecimal.ONE)));
        run(() -> StopListService.setCommonAmount(single, null, BigDecimal.ONE, StopListItemType.SERVER));
        List<Guid> singleIds = itemIds(single);

        // Runs the merge directly in its own transaction. The key's amounts 2.5 + 2.5 + 1 become
        // one S_MERGER item of 6, dated latest.
        RSL.get(AsyncEntityManager.class).runTransacted(StopListService::mergeStopListItems);
        List<StopListItem> merged = items(product);
        assertEquals(1, merged.size());
        assertEquals(StopListItemType.S_MERGER, merged.get(0).getStopListItemType());
        assertAmount("6", merged.get(0).getAmount().toBigDecimal());
        assertEquals(latest.getTime(), merged.get(0).getModifiedInfo().getDate().getTime());
        // A key with one entry keeps that entry, id unchanged.
        assertEquals(singleIds, itemIds(single));
    }

    private static Guid product() {
        Product product = new Product(Guid.next(), "Stop-list product", ProductType.DISH);
        product.save();
        return product.getId();
    }

    /**
     * Each use opens its own transaction, so the parts of a test do not share one session.
     */
    private static void run(Runnable call) {
        RSL.get(AsyncEntityManager.class).runTransacted(call);
    }

    private static BigDecimal common(Guid product, Guid size) {
        // A one-element array carries the value out of the lambda, which cannot assign a local
        // variable.
        BigDecimal[] result = new BigDecimal[1];
        run(() -> result[0] = StopListService.getCommonAmount(product, size));
        return result[0];
    }

    private static BigDecimal amount(Guid product, Guid size, Guid group) {
        BigDecimal[] result = new BigDecimal[1];
        run(() -> result[0] = StopListService.getAmount(product, size, group));
        return result[0];
    }

    /**
     * The item as a front sends it back: read from its JSON, with another amount.
     */
    private static StopListItem frontCopy(StopListItem item, String amount) {
        JsonObject json = DataClassJson.GSON.toJsonTree(item).getAsJsonObject();
        json.addProperty("amount", new BigDecimal(amount));
        return DataClassJson.GSON.fromJson(json, StopListItem.class);
    }

    /**
     * Reads items without a group and items with a group, in two transactions, and keeps this
     * product's.
     */
    private static List<StopListItem> items(Guid product) {
        List<StopListItem> result = new ArrayList<>();
        run(() -> result.addAll(RSL.get(StopListItemDao.class).getStopListItemsForGroup(null).stream()
                .filter(item -> item.getProductId().equals(product)).collect(Collectors.toList())));
        run(() -> result.addAll(RSL.get(StopListItemDao.class).getStopListItemsForNotNullGroup().stream()
                .filter(item -> item.getProductId().equals(product)).collect(Collectors.toList())));
        return result;
    }

    private static List<Guid> itemIds(Guid product) {
        return items(product).stream().map(StopListItem::getId).sorted().collect(Collectors.toList());
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "3" matches 3.00. A null amount fails with both values in
        // the message.
        assertTrue(actual != null && new BigDecimal(expected).compareTo(actual) == 0, "expected " + expected + ", was " + actual);
    }
}
