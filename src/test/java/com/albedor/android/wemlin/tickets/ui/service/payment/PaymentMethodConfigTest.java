/*
 * Feeds config text to PaymentMethodConfig.parsePaymentMethods and compares the credential types
 * it returns. The result's order comes from the parser, not the config: melrivel is written first
 * but VISA comes out first. Without the paymentMethods node, two default types come back. With the
 * node present, every flag must be given.
 */
package com.albedor.android.wemlin.tickets.ui.service.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import ch.api.client.Credential;
import ch.api.client.PaymentItem;

/** The payment methods offered, from the app config's "paymentMethods" node. */
public class PaymentMethodConfigTest {
    /**
     * Keeps each credential's type in the collection's iteration order, so whole lists can be
     * compared.
     */
    private static List<PaymentItem> methodsOf(String config) {
        Collection<Credential> credentials = PaymentMethodConfig.parsePaymentMethods(ConfigFactory.parseString(config));
        List<PaymentItem> types = new ArrayList<PaymentItem>();
        for (Credential credential : credentials) {
            types.add(credential.type);
        }
        return types;
    }

    @Test
    public void eachTrueFlagAddsItsMethodInTheFixedOrder() {
        // Four flags are true, giving four types; the false easyPay and masterCard flags add
        // nothing.
        assertEquals(Arrays.asList(PaymentItem.VISA, PaymentItem.POST_FINANCE, PaymentItem.AMEX, PaymentItem.MELRIVEL),
                methodsOf("paymentMethods { melrivel = true, amex = true, easyPay = false, postFinance = true,"
                        + " masterCard = false, visa = true }"));
    }

    @Test
    public void withoutTheNodeVisaAndMastercardAreOfferedButAllFalseOffersNone() {
        assertEquals(Arrays.asList(PaymentItem.VISA, PaymentItem.MASTER_CARD), methodsOf("other { visa = false }"));
        assertTrue(methodsOf("paymentMethods { visa = false, masterCard = false, postFinance = false, easyPay = false,"
                + " amex = false, melrivel = false }").isEmpty());
    }

    @Test
    public void aMissingFlagFailsTheParse() {
        // With only visa set, the absent keys raise ConfigException.Missing instead of counting as
        // false.
        assertThrows(ConfigException.Missing.class, new ThrowingRunnable() {
            public void run() {
                methodsOf("paymentMethods { visa = true }");
            }
        });
    }
}
