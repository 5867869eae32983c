/*
 * Turns stored payment cards of two older shapes into CardBase objects, either a full card or a
 * masked one. The inherited convert sends BaseItem input to convert1 and StoredCard input to
 * convert2, and each of these picks the card kind by the input's concrete subtype. Non-null input
 * of neither base type ends in IllegalArgumentException from DataConverter, while an unrecognised
 * subtype of either base ends in ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.payment;

import ch.tickets.core.api.shared.model.item.data.BaseItem;
import ch.tickets.core.api.shared.model.item.data.ItemDetail;
import ch.tickets.core.api.shared.model.item.data.SimpleItem;

import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import com.albedor.android.wemlin.tickets.cards.stored.AliasPaymentMethodRecord;
import com.albedor.android.wemlin.tickets.cards.stored.MaskedStoredCard;
import com.albedor.android.wemlin.tickets.cards.stored.StoredCard;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

public class PaymentMethodConverter extends DataConverter<BaseItem, StoredCard, CardBase> {

    @Override
    public boolean shouldConvert1(Object object) {
        return object instanceof BaseItem;
    }

    @Override
    public boolean shouldConvert2(Object object) {
        return object instanceof StoredCard;
    }

    @Override
    public CardBase convert1(BaseItem aliasPaymentMethodData) throws ConversionException {
        CardBase result;
        // ItemDetail is tested before SimpleItem, so an object that matches both becomes a
        // FullCard. Its six fields fill the same FullCard constructor slots that the record's
        // type, alias, masked number, expiry year, expiry month and card holder fill in convert2.
        if (aliasPaymentMethodData instanceof ItemDetail) {
            ItemDetail oldAlias = (ItemDetail) aliasPaymentMethodData;
            result = new FullCard(oldAlias.key, oldAlias.title, oldAlias.name, oldAlias.quantity, oldAlias.maxQuantity, oldAlias.description);
        } else if (aliasPaymentMethodData instanceof SimpleItem) {
            SimpleItem oldAlias = (SimpleItem) aliasPaymentMethodData;
            result = new MaskedCard(oldAlias.key, oldAlias.title, oldAlias.code);
        } else {
            throw new ConversionException("Unknown data");
        }
        return result;
    }

    @Override
    public CardBase convert2(StoredCard aliasPaymentMethodData) throws ConversionException {
        CardBase result;
        // As in convert1, the full record is tested first; the masked form keeps only type, alias
        // and masked card number.
        if (aliasPaymentMethodData instanceof AliasPaymentMethodRecord) {
            AliasPaymentMethodRecord oldAlias = (AliasPaymentMethodRecord) aliasPaymentMethodData;
            result = new FullCard(oldAlias.getType(), oldAlias.getAlias(), oldAlias.getMaskedCardNumber(), oldAlias.getExpiryYear(),
                    oldAlias.getExpiryMonth(), oldAlias.getCardHolder());
        } else if (aliasPaymentMethodData instanceof MaskedStoredCard) {
            MaskedStoredCard oldAlias = (MaskedStoredCard) aliasPaymentMethodData;
            result = new MaskedCard(oldAlias.getType(), oldAlias.getAlias(), oldAlias.getMaskedCardNumber());
        } else {
            throw new ConversionException("Unknown data");
        }
        return result;
    }
}
