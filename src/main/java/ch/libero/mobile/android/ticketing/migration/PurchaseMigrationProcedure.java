/*
 * Runs the inherited alias-and-tickets migration with one converter chain: a PurchaseConverter
 * wrapping a PurchasedTicketConverter, which in turn gets converters for ticket class, price type,
 * zone set and station. The constructor does only this wiring, and the migration steps come from
 * the parent.
 */
package ch.libero.mobile.android.ticketing.migration;

import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchaseConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchasedTicketConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketClassConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketPriceTypeConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketZoneSetConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;
import com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure.AliasAndTicketsMigrationProcedure2;

public final class PurchaseMigrationProcedure extends AliasAndTicketsMigrationProcedure2 {

    public PurchaseMigrationProcedure() {
        super(new PurchaseConverter(new PurchasedTicketConverter(new TicketClassConverter(), new TicketPriceTypeConverter(),
                new TicketZoneSetConverter(), new StationConverter())));
    }
}
