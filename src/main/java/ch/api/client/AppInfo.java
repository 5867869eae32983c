/*
 * Mutable Serializable holder of Samsung Pay settings; its three public fields start null.
 */
package ch.api.client;

import java.io.Serializable;
import java.util.List;

/**
 * The merchant's Samsung Pay settings.
 */
public final class AppInfo implements Serializable {
    public String serviceId;
    public String merchantName;
    public List<PaymentItem> cardBrands;
}
