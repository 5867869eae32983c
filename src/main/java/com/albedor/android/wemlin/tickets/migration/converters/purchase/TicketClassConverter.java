/*
 * Maps a ticket class from either the shared API model or the older app model onto the new
 * TicketClass by constant name. Both paths call name() on the old value and look up that same name
 * in the new type, so every old name must also exist there. No lookup table or default value is
 * involved.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

/**
 * Converts old ticket classes to the new {@link TicketClass}.
 */

public class TicketClassConverter extends DataConverter<ch.tickets.core.api.shared.model.ticket.TicketClass,
        com.albedor.android.wemlin.tickets.model.ticket.TicketClass, TicketClass> {

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof ch.tickets.core.api.shared.model.ticket.TicketClass;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof com.albedor.android.wemlin.tickets.model.ticket.TicketClass;
    }

    @Override
    public TicketClass convert1(ch.tickets.core.api.shared.model.ticket.TicketClass ticketClass) throws ConversionException {
        return TicketClass.valueOf(ticketClass.name());
    }

    @Override
    public TicketClass convert2(com.albedor.android.wemlin.tickets.model.ticket.TicketClass ticketClass) throws ConversionException {
        return TicketClass.valueOf(ticketClass.name());
    }
}
