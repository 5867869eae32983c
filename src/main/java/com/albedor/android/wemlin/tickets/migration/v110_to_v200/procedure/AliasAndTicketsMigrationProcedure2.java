/*
 * Moves payment aliases, purchases and a password hash out of an older encrypted file store into
 * the newer payment-method and purchase storages. run acts only when the file under the fixed name
 * exists. It loads every stored object into a map and reads entries by fixed keys. It hands them
 * to migrateAlias, migrateTickets and migratePassword in that order, then deletes the old file.
 * Each migrate step does nothing when its entry is null.
 */
package com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.io.persistence.FileStorageException;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.TicketInfo;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.serialization.JavaSerializer;
import com.albedor.android.wemlin.tickets.cards.stored.StoredCard;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import ch.tickets.core.api.shared.model.ticket.purchase.Purchase;
import com.albedor.android.wemlin.tickets.model2.EncryptedStorage;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.converters.payment.PaymentMethodConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchaseConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchasedTicketConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketClassConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketPriceTypeConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketZoneSetConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AliasAndTicketsMigrationProcedure2 extends MigrationProcedure {

    private static final String LOG_TAG = "MigrationProc2";
    
    private PaymentMethodConverter paymentMethodConverter;
    private PurchaseConverter purchaseConverter;
    
    public AliasAndTicketsMigrationProcedure2() {
        super(null);
        this.paymentMethodConverter = new PaymentMethodConverter();
        // Purchases go through a PurchaseConverter wrapping a PurchasedTicketConverter, which is
        // given converters for ticket class, price type, zone set and station.
        this.purchaseConverter = new PurchaseConverter(new PurchasedTicketConverter(
                new TicketClassConverter(), 
                new TicketPriceTypeConverter(), 
                new TicketZoneSetConverter(), 
                new StationConverter()));
    }

    /**
     * Takes the given purchase converter; aliases are converted as by the default constructor.
     */
    public AliasAndTicketsMigrationProcedure2(PurchaseConverter purchaseConverter) {
        super(null);
        this.paymentMethodConverter = new PaymentMethodConverter();
        this.purchaseConverter = purchaseConverter;
    }

    @Override
    public void run() throws Exception {
        // Nothing runs, not even cleanup, unless the old file exists.
        if (shouldPreformMigration()) {
            MessageLogger log = TicketsApplication.getInstance2().getMessageLogger();
            TicketInfo deviceInfoService = TicketsApplication.getInstance2().getDeviceInfoService();
            // The store is opened under the same fixed name that the existence check and cleanup
            // use, with a Java serializer and the device title from the device info service.
            EncryptedStorage encryptedStorage = new EncryptedStorage("VGHwtZQs",
                    new JavaSerializer(log),
                    deviceInfoService.getTitle(), log);

            Map<String, Object> storedObjects;
            // A load failure is logged and rethrown, so run stops before any migration step and
            // the old file stays in place.
            try {
                storedObjects = encryptedStorage.load();
                Log.v(LOG_TAG, "Read " + storedObjects.size());
                for (Map.Entry<String, Object> entry : storedObjects.entrySet()) {
                    Log.v(LOG_TAG, entry.getKey());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error reading all objects", e);
                throw e;
            }
            
            // A missing key gives null, which each migrate method below treats as nothing to
            // migrate.
            String legacyDefaultAliasId = (String) storedObjects.get("defaultAliasData");
            Map<String, StoredCard> legacyAliases = (Map<String, StoredCard>) storedObjects.get("aliasesData");
            migrateAlias(legacyAliases, legacyDefaultAliasId);
            
            List<Purchase> oldPurchases = (List<Purchase>) storedObjects.get("purchases");
            migrateTickets(oldPurchases);
            
            String oldPasswordHash = (String) storedObjects.get("password");
            migratePassword(oldPasswordHash);
            
            // Cleanup is reached only after all three steps return normally. An exception in any
            // of them skips the delete, so shouldPreformMigration still reports true afterwards.
            cleanup();
        }
    }

    /**
     * A null hash means no password was stored and is skipped. An empty string fails the
     * precondition with IllegalArgumentException before anything is written.
     */
    public void migratePassword(String oldPasswordHash) throws StoreException {
        if (oldPasswordHash != null) {
            PaymentMethodStorage paymentMethodStorage = TicketsApplication.getInstance2()
                    .getPaymentMethodStorage();
            Preconditions.checkArgument(!StringUtils.isEmpty(oldPasswordHash),
                    "Password hash can not be null or empty");
            // The hash is written unchanged under the "password" key of the payment method
            // storage's encrypted storage.
            paymentMethodStorage.encryptedStorage.put("password", oldPasswordHash);
        }
    }

    /**
     * Each legacy card is converted and added, and the default is set when that card's alias
     * equals the given id. An id that matches no card sets no default.
     */
    public void migrateAlias(Map<String, StoredCard> legacyAliases, String defaultLegacyAliasId) throws StoreException, ConversionException {
        if (legacyAliases != null) {
            for (Map.Entry<String, StoredCard> entry : legacyAliases.entrySet()) {
                StoredCard legacyAlias = entry.getValue();
                CardBase newAlias = paymentMethodConverter.convert(legacyAlias);
                TicketsApplication.getInstance2().getPaymentMethodStorage().addAlias(newAlias);
                
                if (legacyAlias.getAlias().equals(defaultLegacyAliasId)) {
                    TicketsApplication.getInstance2().getPaymentMethodStorage().setDefaultAlias(defaultLegacyAliasId);
                }
            }
        }
    }

    /**
     * All purchases are converted before any is saved, so a ConversionException on one leaves the
     * purchase storage untouched. When conversion succeeds, the new list keeps the old order and
     * is saved in a single savePurchases call.
     */
    public void migrateTickets(List<Purchase> oldPurchases) throws StoreException, ConversionException {
        if (oldPurchases != null) {
            Log.v(LOG_TAG, "Found " + oldPurchases.size() + " purchases.");
            List<com.albedor.android.wemlin.tickets.core.model.purchase.Purchase> newTypePurchases = new ArrayList<com.albedor.android.wemlin.tickets.core.model.purchase.Purchase>();
            for (Purchase purchase : oldPurchases) {
                Log.v(LOG_TAG, "Old: " + purchase.toString());
                com.albedor.android.wemlin.tickets.core.model.purchase.Purchase convert = purchaseConverter.convert(purchase);
                newTypePurchases.add(convert);
                Log.v(LOG_TAG,"New: " + convert.toString());
            }
            
            TicketsApplication.getInstance2().getPurchaseStorage().savePurchases(newTypePurchases);
        }
    }
    
    /**
     * Returns false both when the file is absent and when the existence check throws, so a storage
     * error skips the migration.
     */
    public static boolean shouldPreformMigration() {
        try {
            return FileStorage.exists("VGHwtZQs");
        } catch (FileStorageException e) {
        }
        return false;
    }

    /**
     * Deletion errors are logged and not thrown, so run still completes; the old file may then
     * remain, and shouldPreformMigration would report true again.
     */
    private void cleanup() {
        try {
            FileStorage.delete("VGHwtZQs");
        } catch (FileStorageException e) {
            Log.e(LOG_TAG, "Error deleting old storage", e);
        }
    }

}
