package com.albedor.android.wemlin.tickets.model2;

import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the purchases of this device in the encrypted storage, under one key.
 */
public final class PurchaseStorage {

    private static final String PURCHASES_KEY = "purchases";

    private final EncryptedStorage encryptedStorage;
    private final MessageLogger log;

    public PurchaseStorage(final EncryptedStorage encryptedStorage, final MessageLogger log) {
        this.encryptedStorage = encryptedStorage;
        this.log = log;
    }

    /**
     * Stores the given purchases. A purchase replaces the stored one with the same order id; the
     * other stored purchases are kept.
     */
    public synchronized void savePurchases(final List<Purchase> purchases) throws StoreException {
        final Map<String, Purchase> byOrderId = new LinkedHashMap<String, Purchase>();
        for (final Purchase stored : getPurchases()) {
            byOrderId.put(stored.orderId, stored);
        }
        for (final Purchase purchase : purchases) {
            byOrderId.put(purchase.orderId, purchase);
        }
        encryptedStorage.put(PURCHASES_KEY, new ArrayList<Purchase>(byOrderId.values()));
        log.logDebug("PurchaseStorage", "Stored " + byOrderId.size() + " purchases");
    }

    /**
     * Returns the stored purchases, an empty list when there are none.
     */
    public synchronized List<Purchase> getPurchases() throws StoreException {
        final List<Purchase> purchases = (List<Purchase>) encryptedStorage.get(PURCHASES_KEY);
        return purchases == null ? new ArrayList<Purchase>() : purchases;
    }
}
