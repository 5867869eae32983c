/*
 * Decides which payment methods checkout offers, reading flags from the application's cached
 * Typesafe Config when constructed. The constructor stores the config node and the parsed
 * collection in package-visible fields. PaymentProcessor reads these fields and refills the
 * collection when it is null.
 */
package com.albedor.android.wemlin.tickets.ui.service.payment;

import ch.api.client.Credential;
import ch.api.client.PaymentItem;
import com.typesafe.config.Config;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PaymentMethodConfig {

    Config paymentConfig;
    Collection<Credential> paymentMethods;

    public PaymentMethodConfig() {
        this.paymentConfig = TicketsApplication.getInstance2().getCache();
        this.paymentMethods = parsePaymentMethods(paymentConfig);
    }

    /**
     * Builds the enabled payment methods from the "paymentMethods" node, adding one item per true
     * flag in a fixed order: Visa, Mastercard, PostFinance, easyPay, Amex, Melrivel.
     */
    static Collection<Credential> parsePaymentMethods(final Config configNode) {
        Collection<Credential> methods;
        // Typesafe Config throws when a requested boolean path is missing, so once the
        // paymentMethods node exists all six flags must be present.
        if (configNode.hasPath("paymentMethods")) {
            Config payment = configNode.getConfig("paymentMethods");
            List<PaymentItem> items = new ArrayList<PaymentItem>();
            if (payment.getBoolean("visa")) {
                items.add(PaymentItem.VISA);
            }
            if (payment.getBoolean("masterCard")) {
                items.add(PaymentItem.MASTER_CARD);
            }
            if (payment.getBoolean("postFinance")) {
                items.add(PaymentItem.POST_FINANCE);
            }
            if (payment.getBoolean("easyPay")) {
                items.add(PaymentItem.EASY_PAY);
            }
            if (payment.getBoolean("amex")) {
                items.add(PaymentItem.AMEX);
            }
            if (payment.getBoolean("melrivel")) {
                items.add(PaymentItem.MELRIVEL);
            }
            // Example: visa and amex true and the rest false gives an array of VISA then AMEX;
            // with every flag false an empty array is passed on.
            PaymentItem[] data = new PaymentItem[items.size()];
            items.toArray(data);
            methods = Credential.of(data);
        } else {
            // Without a paymentMethods node the default is Visa and Mastercard.
            methods = Credential.of(PaymentItem.VISA, PaymentItem.MASTER_CARD);
        }
        return methods;
    }

}
