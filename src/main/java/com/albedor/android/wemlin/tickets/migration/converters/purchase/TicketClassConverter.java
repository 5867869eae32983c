package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import com.albedor.android.wemlin.tickets.data.ticket.TicketClass;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

/**
 * Converts old ticket classes to the new {@link TicketClass}.
 */

public class TicketClassConverter extends DataConverter<ch.legacy.app.tickets.data.model.ticket.TicketClass,
        com.albedor.android.wemlin.tickets.data.legacy.TicketClass, TicketClass> {

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof ch.legacy.app.tickets.data.model.ticket.TicketClass;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof com.albedor.android.wemlin.tickets.data.legacy.TicketClass;
    }

    @Override
    public TicketClass convert1(ch.legacy.app.tickets.data.model.ticket.TicketClass ticketClass) throws ConversionException {
        // Mapping is by constant name, so every old constant needs a same-named new one. A missing
        // name throws IllegalArgumentException, not ConversionException.
        return TicketClass.valueOf(ticketClass.name());
    }

    @Override
    public TicketClass convert2(com.albedor.android.wemlin.tickets.data.legacy.TicketClass ticketClass) throws ConversionException {
        return TicketClass.valueOf(ticketClass.name());
    }
}
