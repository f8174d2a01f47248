package resto.back.store.pricelist;

import resto.back.timetable.TimeTable;

/**
 * The time table of the independent price lists, all under the one empty key.
 */
public class IndependentPriceListTable extends TimeTable<IndependentPriceListKey, IndependentPriceList> {

    /**
     * All keys are equal, so every independent list falls under the same single key.
     */
    public IndependentPriceListTable() {
        super(IndependentPriceList.class);
    }
}
