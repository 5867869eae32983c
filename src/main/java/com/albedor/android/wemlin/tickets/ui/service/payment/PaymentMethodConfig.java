package com.albedor.android.wemlin.tickets.ui.service.payment;

import ch.api.client.Credential;
import ch.api.client.PaymentItem;
import com.config.tree.ConfigNode;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PaymentMethodConfig {

    ConfigNode paymentConfig;
    Collection<Credential> paymentMethods;

    public PaymentMethodConfig() {
        this.paymentConfig = TicketsApplication.getInstance().getPaymentConfig();
        this.paymentMethods = parsePaymentMethods(paymentConfig);
    }

    /**
     * Builds the enabled payment methods from the "paymentMethods" node, adding one item per true
     * flag in a fixed order: Visa, Mastercard, PostFinance, easyPay, Amex, Melrivel.
     */
    static Collection<Credential> parsePaymentMethods(final ConfigNode configNode) {
        Collection<Credential> methods;
        if (configNode.has("paymentMethods")) {
            ConfigNode payment = configNode.child("paymentMethods");
            List<PaymentItem> items = new ArrayList<PaymentItem>();
            if (payment.flag("visa")) {
                items.add(PaymentItem.VISA);
            }
            if (payment.flag("masterCard")) {
                items.add(PaymentItem.MASTER_CARD);
            }
            if (payment.flag("postFinance")) {
                items.add(PaymentItem.POST_FINANCE);
            }
            if (payment.flag("easyPay")) {
                items.add(PaymentItem.EASY_PAY);
            }
            if (payment.flag("amex")) {
                items.add(PaymentItem.AMEX);
            }
            if (payment.flag("melrivel")) {
                items.add(PaymentItem.MELRIVEL);
            }
            // If every flag is false the array is empty, so no method is offered; only a missing
            // node falls back to Visa and Mastercard.
            PaymentItem[] data = new PaymentItem[items.size()];
            items.toArray(data);
            methods = Credential.of(data);
        } else {
            // Default when the config has no "paymentMethods" node at all.
            methods = Credential.of(PaymentItem.VISA, PaymentItem.MASTER_CARD);
        }
        return methods;
    }

}
