/*
 * Records stop-list changes of products as events in a bounded in-memory deque shared by all
 * threads. Both public producers go through add, which logs, appends at the tail and trims from
 * the head, while getEvents hands out a copy.
 */
package resto.event;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.Guid;
import resto.utils.log4j.RestoLogger;

/**
 * Events for the fronts about a product's stop list: each is logged and kept, the latest
 * {@link #MAX_KEPT} of them, for the fronts to read.
 */
public final class FrontEvents {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private static final int MAX_KEPT = 1000;
    private static final Deque<FrontEvent> EVENTS = new ConcurrentLinkedDeque<>();

    private FrontEvents() {
    }

    public static void stopListItemAdded(@NotNull Product product) {
        add(new FrontEvent(FrontEventType.STOP_LIST_ITEM_ADDED, product.getId()));
    }

    public static void stopListItemRemoved(@NotNull Product product) {
        add(new FrontEvent(FrontEventType.STOP_LIST_ITEM_REMOVED, product.getId()));
    }

    /**
     * The kept events, oldest first.
     */
    @NotNull
    public static List<FrontEvent> getEvents() {
        // The copy gives the caller a list that later adds and trims do not change.
        return new ArrayList<>(EVENTS);
    }

    private static void add(FrontEvent event) {
        LOG.info(String.format("Front event %s, product %s", event.type, event.productId));
        // Append first, then trim from the head: with MAX_KEPT at 1000, adding the 1001st event
        // makes the loop drop the oldest, leaving 1000. Adds on several threads each run their own
        // trim, so between steps the size can pass the cap for a moment.
        EVENTS.addLast(event);
        while (EVENTS.size() > MAX_KEPT) {
            EVENTS.pollFirst();
        }
    }

    public enum FrontEventType {
        STOP_LIST_ITEM_ADDED,
        STOP_LIST_ITEM_REMOVED
    }

    public static final class FrontEvent {
        @NotNull
        private final FrontEventType type;
        @NotNull
        private final Guid productId;

        private FrontEvent(@NotNull FrontEventType type, @NotNull Guid productId) {
            this.type = type;
            this.productId = productId;
        }

        @NotNull
        public FrontEventType getType() {
            return type;
        }

        @NotNull
        public Guid getProductId() {
            return productId;
        }
    }
}
