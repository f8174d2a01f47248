package resto.back.store.pricelist;

import resto.back.timetable.TimeTable;
import resto.front.User;

/**
 * The time tables of the suppliers' price lists, one per supplier.
 */
public class SupplierPriceListTable extends TimeTable<User, SupplierPriceList> {

    public SupplierPriceListTable() {
        // The item class lets the table find the supplier price lists held by the entity manager.
        super(SupplierPriceList.class);
    }
}
