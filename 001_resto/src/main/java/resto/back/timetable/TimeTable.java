package resto.back.timetable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RSL;
import resto.back.store.pricelist.AbstractIncomingPriceList;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.util.DateUtils;

/**
 * Items laid out by date ranges, one time table per key: an item is valid from its dateFrom to its
 * dateTo, both whole days included, and no two items of a key start on the same day. The items
 * are root cached entities, so the table reads them from the entity manager's memory.
 *
 * @param <K> the key
 * @param <T> the item
 */
public abstract class TimeTable<K, T extends AbstractIncomingPriceList<K, ?>> {
    /**
     * Dates compare by their exact milliseconds. Two null start dates compare equal, so two items
     * without a start date count as starting on the same day.
     */
    private static final Comparator<Date> DATE_ORDER = Comparator.nullsFirst(Comparator.comparingLong(Date::getTime));

    @NotNull
    private final Class<T> itemClass;

    protected TimeTable(@NotNull Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    /**
     * Saves a new item or writes the changes of the one with its id. Another item of the key
     * starting on the same day is deleted when deleteItemWithSameDate is set, and is an error
     * otherwise.
     */
    public void insertOrUpdateItem(@NotNull T item, boolean deleteItemWithSameDate) {
        for (T other : itemsOf(item.getKey())) {
            // The item's own id is skipped, so that an update does not clash with its stored copy.
            if (!other.getId().equals(item.getId()) && DATE_ORDER.compare(other.getDateFrom(), item.getDateFrom()) == 0) {
                if (!deleteItemWithSameDate) {
                    throw new DisplayableException("A price list starting on " + format(item.getDateFrom()) + " already exists");
                }
                // The other item is removed outright rather than flagged as deleted.
                deleteItem(other.getId(), false);
            }
        }
        // Whether the id is held decides between update and save. update() on a root entity that
        // was never held writes nothing.
        if (manager().get(itemClass, item.getId()) != null) {
            item.update();
        } else {
            item.save();
        }
    }

    /**
     * Deletes the item with the id, an unknown id being an error.
     *
     * @param markDeleted keep the item, flagged as deleted, instead of removing it
     */
    public void deleteItem(@NotNull Guid id, boolean markDeleted) {
        T item = manager().getStrict(itemClass, id);
        if (markDeleted) {
            item.markDeleted();
        } else {
            item.delete();
        }
    }

    /**
     * The items of the key that are not deleted, by their start dates.
     */
    @NotNull
    public List<T> getAll(@NotNull K key) {
        return itemsOf(key);
    }

    /**
     * The item of the key whose range holds the date's day; of several, the one starting last.
     */
    @Nullable
    public T getByDate(@NotNull K key, @NotNull Date date) {
        // Only the start of the date's day is compared, so the time of day does not matter. A
        // dateTo at the start of its day still covers that day.
        long day = DateUtils.toStartOfTheDay(date).getTime();
        T result = null;
        for (T item : itemsOf(key)) {
            // Items with an open start or end never match.
            if (item.getDateFrom() != null && item.getDateTo() != null
                    && item.getDateFrom().getTime() <= day && day <= item.getDateTo().getTime()) {
                // Items come sorted by start date, so the last match is the one starting last.
                result = item;
            }
        }
        return result;
    }

    private List<T> itemsOf(@Nullable K key) {
        List<T> result = new ArrayList<>();
        // Every held item of the class is scanned on each call. A null key matches items without a
        // key.
        for (T item : manager().getAllNotDeletedCopy(itemClass)) {
            if (Objects.equals(item.getKey(), key)) {
                result.add(item);
            }
        }
        result.sort(Comparator.comparing(AbstractIncomingPriceList::getDateFrom, DATE_ORDER));
        return result;
    }

    private static String format(@Nullable Date date) {
        return date == null ? "?" : DateUtils.toLocalDate(date).toString();
    }

    private static EntityManager manager() {
        return RSL.get(EntityManager.class);
    }
}
