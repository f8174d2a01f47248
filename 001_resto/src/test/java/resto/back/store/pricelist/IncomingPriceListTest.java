/*
 * Tests incoming price lists of both kinds, independent and per supplier, in three ways: through
 * the server's HTTP operations, through the validation helper, and through the supplier time table
 * directly. Each test makes its own products and suppliers with fresh random ids and names, so
 * checks that filter by id or match a name only see that test's data on the one server that
 * start() brings up. The call helper sends named arguments as one JSON object and requires a 200
 * answer. ids and created read fields off the returned JSON arrays, and independent and
 * supplierList build one-item lists that are not saved yet.
 */
package resto.back.store.pricelist;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import resto.DisplayableException;
import resto.RSL;
import resto.ServerTestSupport;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.chain.corporation.CorporationService;
import resto.db.DataClassJson;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.AllowableDeviationAction;
import resto.front.User;
import resto.util.DateUtils;
import resto.utils.math.Decimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IncomingPriceListTest {

    /**
     * Runs once before every test in the class; all tests here talk to the same server.
     */
    @BeforeAll
    static void start() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    void independentListsAreSavedFoundAndDeletedOverHttp() throws Exception {
        Product milk = product(ProductType.GOODS);
        IndependentPriceList march = independent("2101-03-01", "2101-03-31", milk, 10);
        // Moves the start to 14:00 on March 1. The lookup below still expects midnight as
        // dateFrom, so saving must bring the start back to the beginning of the day.
        march.setDateFrom(new Date(march.getDateFrom().getTime() + 14 * 3600_000L));
        // A price of -1 makes April invalid, and its message is the one expected below.
        IndependentPriceList april = independent("2101-04-01", "2101-04-30", milk, -1);

        // With saveWithErrors true the answer is still 200: faults come back under "messages" and
        // both lists are kept. April's id shows up in getIndependentPriceListsAll below. The
        // deviation action sent here also becomes the corporation default.
        JsonElement saved = call("independentPriceLists", "updatePriceListWithSettings", "priceLists", List.of(march, april),
                "deleteWithSameDate", false, "saveWithErrors", true, "defaultDeviationAction", AllowableDeviationAction.FORBID);
        assertEquals("[\"Price list 2101-04-01 - 2101-04-30: product " + milk.getName() + " has no price or a negative one\"]",
                saved.getAsJsonObject().get("messages").toString());
        assertEquals(AllowableDeviationAction.FORBID, CorporationService.getCorporation().getDefaultDeviationAction());

        // 22:00 on March 31 is still inside March, because the end day counts whole. May 1 below
        // falls outside both lists and gives JSON null.
        JsonObject found = call("independentPriceLists", "getIndependentPriceListByDate", "date", "2101-03-31T22:00:00").getAsJsonObject();
        assertEquals(march.getId().toString(), found.get("id").getAsString());
        assertEquals("2101-03-01T00:00:00.000", found.get("dateFrom").getAsString());
        assertEquals(milk.getId().toString(), found.getAsJsonArray("items").get(0).getAsJsonObject().get("product").getAsString());
        assertTrue(call("independentPriceLists", "getIndependentPriceListByDate", "date", "2101-05-01").isJsonNull());
        assertTrue(ids(call("independentPriceLists", "getIndependentPriceListsAll")).containsAll(Set.of(march.getId(), april.getId())));

        // as the next start reads it
        HibernateSession.exec(() -> {
            // Loads the list the way a fresh start loads it. An independent list carries KEY_EMPTY
            // as its key, and its item resolves to the very Product instance saved above, not a
            // copy.
            IndependentPriceList loaded = (IndependentPriceList) new CachingHibernateEntityLoader().load(IndependentPriceList.class)
                    .stream().filter(march::equals).findFirst().orElseThrow();
            assertEquals(IndependentPriceList.KEY_EMPTY, loaded.getKey());
            assertSame(milk, loaded.getItems().get(0).getNativeProduct());
        });

        // Once March is deleted, a mid-March date finds nothing.
        call("independentPriceLists", "deletePriceList", "priceListId", march.getId());
        assertTrue(call("independentPriceLists", "getIndependentPriceListByDate", "date", "2101-03-15").isJsonNull());
    }

    @Test
    void supplierListsAreKeptPerSupplierAndRoundTripOverHttp() throws Exception {
        Product milk = product(ProductType.GOODS);
        User first = supplier();
        User second = supplier();
        // Two suppliers each get a year-long list for the same product, so the lookups below must
        // keep them apart by supplier.
        SupplierPriceList firstList = supplierList(first, "2101-01-01", "2101-12-31", milk, 5);
        SupplierPriceList secondList = supplierList(second, "2101-01-01", "2101-12-31", milk, 6);
        call("supplierPriceLists", "updatePriceLists", "priceLists", List.of(firstList, secondList),
                "deleteWithSameDate", false, "saveWithErrors", false);

        // a list read back and sent again is the same list, its creation kept
        JsonElement read = call("supplierPriceLists", "getSupplierPriceLists", "supplierId", first.getId());
        call("supplierPriceLists", "updatePriceLists", "priceLists", read, "deleteWithSameDate", false, "saveWithErrors", false);
        JsonElement again = call("supplierPriceLists", "getSupplierPriceLists", "supplierId", first.getId());
        assertEquals(Set.of(firstList.getId()), ids(again));
        assertEquals(created(read), created(again));

        // first appears twice among the supplier ids; the answer must still hold exactly the two
        // lists valid on June 1.
        assertEquals(Set.of(firstList.getId(), secondList.getId()), ids(call("supplierPriceLists", "getBySuppliersAndDate",
                "supplierIds", List.of(first.getId(), first.getId(), second.getId()), "date", "2101-06-01")));
        // Uses the raw call, because the call helper would fail on the expected 500 for an unknown
        // supplier.
        String unknown = ServerTestSupport.call("supplierPriceLists", "getSupplierPriceLists", "{\"supplierId\": \"" + Guid.next() + "\"}");
        assertTrue(unknown.startsWith("500 ") && unknown.contains("not found"), unknown);

        call("supplierPriceLists", "deletePriceList", "priceListId", firstList.getId());
        assertEquals(Set.of(), ids(call("supplierPriceLists", "getSupplierPriceLists", "supplierId", first.getId())));
    }

    @Test
    void productTypeChangeIsRefusedWhileAListHoldsTheProduct() {
        Product listed = product(ProductType.GOODS);
        Product free = product(ProductType.GOODS);
        // Writes the list straight to the table, with no HTTP call, so the product counts as used
        // in a price list.
        RSL.get(SupplierPriceListTable.class).insertOrUpdateItem(supplierList(supplier(), "2101-01-01", "2101-01-31", listed, 1), false);

        // The first argument is the product as updated, built with the same id and name; the
        // second is the stored one. Dish is refused for a listed product, while Service is
        // accepted below, and Dish is accepted for a product that no list holds.
        DisplayableException refused = assertThrows(DisplayableException.class, () -> IncomingPriceListServiceHelper
                .checkPriceListsOnProductUpdate(new Product(listed.getId(), listed.getName(), ProductType.DISH), listed));
        assertEquals("The product type cannot be changed to Dish: the product is used in price lists", refused.getMessage());
        IncomingPriceListServiceHelper.checkPriceListsOnProductUpdate(new Product(listed.getId(), listed.getName(), ProductType.SERVICE), listed);
        IncomingPriceListServiceHelper.checkPriceListsOnProductUpdate(new Product(free.getId(), free.getName(), ProductType.DISH), free);
    }

    @Test
    void errorsWithoutSaveWithErrorsSaveNothing() throws Exception {
        Product milk = product(ProductType.GOODS);
        // Stores a valid March 2102 list first, leaving the corporation's current deviation action
        // unchanged, so the failed update below has something to leave intact.
        IndependentPriceList saved = independent("2102-03-01", "2102-03-31", milk, 10);
        AllowableDeviationAction action = CorporationService.getCorporation().getDefaultDeviationAction();
        call("independentPriceLists", "updatePriceListWithSettings", "priceLists", List.of(saved), "deleteWithSameDate", false,
                "saveWithErrors", false, "defaultDeviationAction", action);

        // A JSON copy with the same id, so sending it updates the stored list, here with an
        // invalid price of -1.
        JsonObject changed = JsonParser.parseString(DataClassJson.GSON.toJson(saved)).getAsJsonObject();
        changed.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("price", -1);
        // The second list ends before it starts. The deviation action sent always differs from the
        // current one (WARN becomes ALLOW, anything else becomes WARN), so the check at the end
        // shows the refused call changed nothing.
        Map<String, Object> arguments = Map.of("priceLists", List.of(changed, independent("2102-04-01", "2102-03-01", milk, 1)),
                "deleteWithSameDate", false, "saveWithErrors", false,
                "defaultDeviationAction", action == AllowableDeviationAction.WARN ? AllowableDeviationAction.ALLOW : AllowableDeviationAction.WARN);
        String refused = ServerTestSupport.call("independentPriceLists", "updatePriceListWithSettings", DataClassJson.GSON.toJson(arguments));
        // Without saveWithErrors, any fault answers 400 and lists the messages of every list sent.
        assertTrue(refused.startsWith("400 ") && refused.contains("product " + milk.getName() + " has no price or a negative one")
                && refused.contains("2102-04-01 - 2102-03-01: the start date is after the end date"), refused);

        assertEquals(action, CorporationService.getCorporation().getDefaultDeviationAction());
        // The stored March list still has price 10, and no April list was written.
        IndependentPriceList held = RSL.get(IndependentPriceListTable.class).getByDate(IndependentPriceList.KEY_EMPTY, day("2102-03-02"));
        assertEquals(10, JsonParser.parseString(DataClassJson.GSON.toJson(held)).getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().get("price").getAsInt());
        assertNull(RSL.get(IndependentPriceListTable.class).getByDate(IndependentPriceList.KEY_EMPTY, day("2102-04-01")));
    }

    @Test
    void validationNamesEveryFault() {
        Product dish = product(ProductType.DISH);
        Product milk = product(ProductType.GOODS);
        // A supplier list with no supplier, dates the wrong way round, and four items: one with no
        // product, one Dish, and milk at -1 and at 0.
        SupplierPriceList list = DataClassJson.GSON.fromJson("{\"dateFrom\": \"2101-02-01\", \"dateTo\": \"2101-01-01\", \"items\": ["
                + "{\"price\": 1}, {\"product\": \"" + dish.getId() + "\", \"price\": 1}, {\"product\": \"" + milk.getId() + "\", \"price\": -1},"
                + "{\"product\": \"" + milk.getId() + "\", \"price\": 0}]}", SupplierPriceList.class);
        String prefix = "Price list 2101-02-01 - 2101-01-01: ";
        // Each fault is named once, in this order. A list with no supplier gets its own "of no
        // supplier" prefix. Milk gets a single message, so the item at price 0 adds none of its
        // own.
        assertEquals(List.of("Price list of no supplier: the supplier is not set",
                prefix + "the start date is after the end date",
                prefix + "an item has no product",
                prefix + "product " + dish.getName() + " is of type Dish, which cannot be in a price list",
                prefix + "product " + milk.getName() + " has no price or a negative one"),
                IncomingPriceListServiceHelper.checkPriceList(list));
        // Dates that are not set print as "?". An independent list is not asked for a supplier,
        // and an empty item list adds no message.
        assertEquals(List.of("Price list ? - ?: the start date is not set", "Price list ? - ?: the end date is not set"),
                IncomingPriceListServiceHelper.checkPriceList(DataClassJson.GSON.fromJson("{}", IndependentPriceList.class)));
    }

    @Test
    void timeTableFindsTheLatestStartAndReplacesTheSameStart() {
        Product milk = product(ProductType.GOODS);
        User supplier = supplier();
        SupplierPriceListTable table = RSL.get(SupplierPriceListTable.class);
        SupplierPriceList january = supplierList(supplier, "2101-01-01", "2101-01-15", milk, 1);
        SupplierPriceList longer = supplierList(supplier, "2101-01-10", "2101-02-28", milk, 2);
        // January covers Jan 1–15 and longer covers Jan 10–Feb 28, so they overlap on Jan 10–15.
        table.insertOrUpdateItem(january, false);
        table.insertOrUpdateItem(longer, false);

        assertSame(january, table.getByDate(supplier, day("2101-01-05")));
        // On Jan 12 both lists apply, and the one with the later start wins.
        assertSame(longer, table.getByDate(supplier, day("2101-01-12")));
        // 86,000,000 ms is about 23 h 53 min, just short of a full day (86,400,000 ms), so the
        // time is still on Feb 28 and longer applies.
        assertSame(longer, table.getByDate(supplier, new Date(day("2101-02-28").getTime() + 86_000_000L)));
        // Past the last end, and before the first start, no list applies.
        assertNull(table.getByDate(supplier, day("2101-03-01")));
        assertNull(table.getByDate(supplier, day("2100-12-31")));

        SupplierPriceList sameStart = supplierList(supplier, "2101-01-10", "2101-01-20", milk, 3);
        // A second list for the same supplier with the same start is refused when the flag is
        // false. With true it takes the place of the earlier list, which is also gone from the
        // EntityManager.
        DisplayableException refused = assertThrows(DisplayableException.class, () -> table.insertOrUpdateItem(sameStart, false));
        assertEquals("A price list starting on 2101-01-10 already exists", refused.getMessage());
        table.insertOrUpdateItem(sameStart, true);
        assertEquals(List.of(january, sameStart), table.getAll(supplier));
        assertNull(RSL.get(EntityManager.class).get(SupplierPriceList.class, longer.getId()));
    }

    /**
     * Arguments come in pairs of name and value. LinkedHashMap keeps their order in the JSON, and
     * an odd count fails on the missing value.
     */
    private static JsonElement call(String service, String op, Object... namesAndValues) throws Exception {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The answer is the status code, a space, then the body. After the 200 check, substring(4)
        // drops those four characters.
        String answer = ServerTestSupport.call(service, op, DataClassJson.GSON.toJson(arguments));
        assertTrue(answer.startsWith("200 "), answer);
        return JsonParser.parseString(answer.substring(4));
    }

    /**
     * Reads createdInfo of the first list only; the callers send one list per supplier.
     */
    private static JsonElement created(JsonElement lists) {
        return lists.getAsJsonArray().get(0).getAsJsonObject().get("createdInfo");
    }

    /**
     * Gathers into a Set, so comparisons ignore order and any repeated id.
     */
    private static Set<Guid> ids(JsonElement lists) {
        return StreamSupport.stream(lists.getAsJsonArray().spliterator(), false)
                .map(list -> Guid.parse(list.getAsJsonObject().get("id").getAsString())).collect(Collectors.toSet());
    }

    /**
     * Turns an ISO day such as "2101-03-01" into a Date through DateUtils, which is how every date
     * in these tests is made.
     */
    private static Date day(String date) {
        return DateUtils.toDate(LocalDate.parse(date));
    }

    /**
     * Builds an independent list with one item at the given whole price. Nothing is stored until
     * the list is sent or inserted.
     */
    private static IndependentPriceList independent(String from, String to, Product product, int price) {
        IndependentPriceList list = new IndependentPriceList(day(from), day(to));
        list.getItems().add(new AbstractIncomingPriceListItem(product, Decimal.valueOf(BigDecimal.valueOf(price))));
        return list;
    }

    private static SupplierPriceList supplierList(User supplier, String from, String to, Product product, int price) {
        SupplierPriceList list = new SupplierPriceList(supplier, day(from), day(to));
        list.getItems().add(new AbstractIncomingPriceListItem(product, Decimal.valueOf(BigDecimal.valueOf(price))));
        return list;
    }

    /**
     * The random name makes every expected message name exactly this product.
     */
    private static Product product(ProductType type) {
        Product product = new Product(Guid.next(), "Product " + Guid.next(), type);
        product.save();
        return product;
    }

    private static User supplier() {
        User supplier = new User(Guid.next(), "Supplier " + Guid.next());
        supplier.save();
        return supplier;
    }
}
