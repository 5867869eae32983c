package com.albedor.android.wemlin.tickets.model2;

import android.util.Base64;

import com.albedor.android.girders.core.crypto.Hashing;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.girders.core.persistence.ObjectStore;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the payment aliases (cards by alias), the default alias and the password hash in the
 * encrypted storage. The "da" preference tells whether a default alias is chosen.
 */
public final class PaymentMethodStorage {

    private static final String LOG_TAG = "PaymentMethodStorage";
    /**
     * Keys in the map of the encrypted store.
     */
    private static final String ALIASES_KEY = "aliasesData";
    private static final String DEFAULT_ALIAS_KEY = "defaultAliasData";
    private static final String PASSWORD_KEY = "password";
    private static final String DEFAULT_ALIAS_PREFERENCE = "da";

    public final EncryptedStorage encryptedStorage;
    public final ObjectStore dataStore;
    public final EncryptedStorage store;
    public final PreferenceStorage preferences;
    private final MessageLogger log;

    public PaymentMethodStorage(final EncryptedStorage encryptedStorage, final PreferenceStorage preferences,
                                final MessageLogger log) {
        this.encryptedStorage = encryptedStorage;
        // All three store fields refer to the same encrypted storage.
        this.dataStore = encryptedStorage;
        this.store = encryptedStorage;
        this.preferences = preferences;
        this.log = log;
    }

    /**
     * Stores the card under its alias, replacing a card with the same alias.
     */
    public synchronized void addAlias(final CardBase card) throws StoreException {
        // Load, change, save: synchronized so two calls on this instance cannot lose each other's
        // aliases; separate instances are not covered.
        final Map<String, Object> data = store.load();
        final Map<String, CardBase> aliases = parseAliases(data);
        // A card with an alias that is already stored replaces the older card.
        aliases.put(card.alias, card);
        data.put(ALIASES_KEY, aliases);
        store.save(data);
    }

    public synchronized void setDefaultAlias(final String alias) throws StoreException {
        store.put(DEFAULT_ALIAS_KEY, alias);
        // Written after the store; if the put throws, the preference stays unchanged.
        preferences.putBoolean(DEFAULT_ALIAS_PREFERENCE, true);
    }

    /**
     * Removes the cards of the given aliases; removing the default alias clears the default.
     */
    public synchronized void removeAliases(final String[] aliasesToRemove) throws StoreException {
        final Map<String, Object> data = store.load();
        final Map<String, CardBase> aliases = parseAliases(data);
        for (final String alias : aliasesToRemove) {
            aliases.remove(alias);
            // Only a match with the stored default clears it. A null alias in the array throws,
            // and an alias that is not stored changes nothing.
            if (alias.equals(data.get(DEFAULT_ALIAS_KEY))) {
                data.remove(DEFAULT_ALIAS_KEY);
                preferences.putBoolean(DEFAULT_ALIAS_PREFERENCE, false);
            }
        }
        data.put(ALIASES_KEY, aliases);
        store.save(data);
    }

    public synchronized void clearAliases() throws StoreException {
        final Map<String, Object> data = store.load();
        data.remove(ALIASES_KEY);
        data.remove(DEFAULT_ALIAS_KEY);
        store.save(data);
        // The preference is cleared only after the save has succeeded.
        preferences.putBoolean(DEFAULT_ALIAS_PREFERENCE, false);
    }

    /**
     * The cards by alias found in the given store data, as a new map; empty when there are none.
     */
    public Map<String, CardBase> parseAliases(final Map<String, Object> data) {
        // A new map, so callers can change it without changing the stored map.
        final Map<String, CardBase> aliases = new HashMap<String, CardBase>();
        // A value that is not a map throws ClassCastException; the types of its entries are not
        // checked.
        final Map<String, CardBase> stored = (Map<String, CardBase>) data.get(ALIASES_KEY);
        if (stored != null) {
            aliases.putAll(stored);
        }
        return aliases;
    }

    /**
     * True when at least one alias is stored; a store that can not be read has none.
     */
    public boolean hasAliases() {
        try {
            // A read failure is logged and treated as no aliases.
            return !parseAliases(store.load()).isEmpty();
        } catch (final StoreException e) {
            log.logError(LOG_TAG, "Error reading aliases", e);
            return false;
        }
    }

    public boolean hasPaymentMethod() {
        // Only stored aliases count as a payment method.
        return hasAliases();
    }

    /**
     * Without a chosen default alias the user is asked for the payment method on every payment.
     */
    public boolean isAlwaysPromptForPaymentMethod() {
        // With no preference stored the default is false, so the user is always asked.
        return !preferences.getBoolean(DEFAULT_ALIAS_PREFERENCE, false);
    }

    public boolean hasPassword() {
        return readPasswordHash() != null;
    }

    /**
     * True when the hash of the given password is the stored one.
     */
    public boolean checkPassword(final String password) {
        final String storedHash = readPasswordHash();
        // With no stored hash every password fails; a null password throws.
        return storedHash != null && storedHash.equals(hash(password));
    }

    public synchronized void clearPassword() throws StoreException {
        final Map<String, Object> data = store.load();
        // Only the password is removed; the aliases and the default alias stay.
        data.remove(PASSWORD_KEY);
        store.save(data);
    }

    /**
     * A card is expired once the given date is past the last day of its expiry month. Two-digit
     * years are years of this century.
     */
    public static boolean isExpired(final FullCard card, final Date date) {
        // For example, 25 gives 2025; values of 100 and above are taken as they are.
        final int year = card.expiryYear < 100 ? 2000 + card.expiryYear : card.expiryYear;
        final Calendar endOfValidity = Calendar.getInstance();
        // clear() zeroes every field, including the time of day, in the default time zone.
        endOfValidity.clear();
        // the first moment of the month after the expiry month
        endOfValidity.set(year, card.expiryMonth, 1);
        // Calendar months count from 0, so expiry month 3 (March) sets April 1, and month 12 rolls
        // over to January 1 of the next year. The card is expired from that moment on.
        return !date.before(endOfValidity.getTime());
    }

    private String readPasswordHash() {
        try {
            // A value that is not a string throws ClassCastException, which is not caught here.
            return (String) store.get(PASSWORD_KEY);
        } catch (final StoreException e) {
            // A read failure counts as no password.
            log.logError(LOG_TAG, "Error reading password", e);
            return null;
        }
    }

    private static String hash(final String password) {
        // SHA-256 of the UTF-8 bytes, in Base64 without line breaks; the same password always
        // gives the same hash.
        return Base64.encodeToString(Hashing.sha256Digest(password.getBytes(Charset.forName("UTF-8"))),
                Base64.NO_WRAP);
    }
}
