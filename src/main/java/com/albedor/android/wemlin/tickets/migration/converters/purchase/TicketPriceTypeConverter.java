/*
 * Maps a price type from either the shared API model or the older app model onto the new PriceType
 * by constant name. Both paths call name() on the old value and look up that same name in the new
 * type, so every old name must also exist there. No lookup table or default value is involved.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

/**
 * Converts old price types to the new {@link PriceType}.
 */

public class TicketPriceTypeConverter extends DataConverter<ch.tickets.core.api.shared.model.ticket.PriceType,
        com.albedor.android.wemlin.tickets.model.ticket.PriceType, PriceType> {

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof ch.tickets.core.api.shared.model.ticket.PriceType;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof com.albedor.android.wemlin.tickets.model.ticket.PriceType;
    }

    @Override
    public PriceType convert1(ch.tickets.core.api.shared.model.ticket.PriceType ticketPriceType) throws ConversionException {
        return PriceType.valueOf(ticketPriceType.name());
    }

    @Override
    public PriceType convert2(com.albedor.android.wemlin.tickets.model.ticket.PriceType ticketPriceType) throws ConversionException {
        return PriceType.valueOf(ticketPriceType.name());
    }
}
