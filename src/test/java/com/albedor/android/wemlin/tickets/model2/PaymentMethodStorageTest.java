/*
 * Exercises PaymentMethodStorage on top of the encrypted store that PurchaseStorageTest builds for
 * a device id. The tests cover adding payment aliases, choosing and clearing the default, refusing
 * a store read under another device id, password checks and card expiry. Each reload creates new
 * storage for the same device id, so the assertions see what was persisted rather than in-memory
 * state.
 */
package com.albedor.android.wemlin.tickets.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class PaymentMethodStorageTest {

    @Before
    public void setUp() {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Combines PurchaseStorageTest's encrypted store for deviceId, a PreferenceStorage and the
     * logger that fails on errors. Instances built with the same id within one test share their
     * data.
     */
    private static PaymentMethodStorage newStorage(String deviceId) {
        return new PaymentMethodStorage(PurchaseStorageTest.newStorage(deviceId), new PreferenceStorage(),
                PurchaseStorageTest.LOG);
    }

    @Test
    public void aliasesAreAddedMadeDefaultRemovedAndReloaded() throws Exception {
        PaymentMethodStorage storage = newStorage("device-1");
        assertFalse(storage.hasPaymentMethod());
        // FullCard arguments as read back below: type, alias, masked number, expiry year 2029,
        // expiry month 4, and holder.
        storage.addAlias(new FullCard("VIS", "alias-1", "4242xxxxxxxx4242", 2029, 4, "A. Holder"));
        storage.addAlias(new MaskedCard("PFC", "alias-2", "xxxx1234"));
        storage.setDefaultAlias("alias-1");
        assertFalse(storage.isAlwaysPromptForPaymentMethod());

        PaymentMethodStorage reloaded = newStorage("device-1");
        // The raw map keeps the default alias under "defaultAliasData", and parseAliases rebuilds
        // the cards from it keyed by alias.
        Map<String, Object> data = reloaded.store.getAll();
        assertEquals("alias-1", data.get("defaultAliasData"));
        Map<?, ?> aliases = reloaded.parseAliases(data);
        assertEquals(2, aliases.size());
        FullCard card = (FullCard) aliases.get("alias-1");
        assertEquals("4242xxxxxxxx4242", card.maskedCardNumber);
        assertEquals(2029, card.expiryYear);
        assertEquals(4, card.expiryMonth);
        assertEquals("A. Holder", card.cardHolder);
        assertEquals("xxxx1234", ((MaskedCard) aliases.get("alias-2")).maskedCardNumber);

        // removing the default alias clears the default
        reloaded.removeAliases(new String[] {"alias-1"});
        // After the removal, one alias remains, the default entry is gone and the prompt flag
        // reads true.
        PaymentMethodStorage afterRemoval = newStorage("device-1");
        data = afterRemoval.store.getAll();
        assertNull(data.get("defaultAliasData"));
        assertEquals(1, afterRemoval.parseAliases(data).size());
        assertTrue(afterRemoval.hasAliases());
        assertTrue(afterRemoval.isAlwaysPromptForPaymentMethod());
    }

    @Test
    public void storeWrittenForOneDeviceCanNotBeReadWithAnotherDeviceId() throws Exception {
        // Data is written under device-1 and read under device-2. A refusal counts whether it
        // arrives as a StoreException or as the logger's AssertionError.
        newStorage("device-1").addAlias(new CardBase("TWI", "alias-1"));
        boolean refused = false;
        try {
            newStorage("device-2").store.getAll();
        } catch (StoreException expected) {
            refused = true;
        } catch (AssertionError garbled) {
            // a wrong key passes the padding check now and then: the test logger then reports Kryo failing on the bytes
            refused = true;
        }
        assertTrue("read with the wrong device id", refused);
    }

    @Test
    public void passwordIsCheckedAgainstTheStoredHash() throws Exception {
        PaymentMethodStorage storage = newStorage("device-1");
        assertFalse(storage.hasPassword());
        assertFalse(storage.checkPassword("secret"));
        // Stores a password hash directly in the encrypted storage. checkPassword must then accept
        // "secret" and reject "Secret", so the comparison is case sensitive.
        storage.encryptedStorage.put("password", "K7rIL0yjg+FK4fKpouKWlk8m3f9xPm91vo/av/Xudys=");

        assertTrue(storage.checkPassword("secret"));
        assertFalse(storage.checkPassword("Secret"));
        storage.clearPassword();
        assertFalse(storage.hasPassword());
    }

    @Test
    public void cardExpiresAfterTheLastDayOfItsExpiryMonth() {
        // isExpired reads the two-digit year 26 with month 12 as December 2026. The card is still
        // valid on the 31st at 23:59 and expired on January 1st at 23:59.
        FullCard card = new FullCard("VIS", "alias-1", "4242", 26, 12, "A. Holder");
        assertFalse(PaymentMethodStorage.isExpired(card, date(2026, Calendar.DECEMBER, 31)));
        assertTrue(PaymentMethodStorage.isExpired(card, date(2027, Calendar.JANUARY, 1)));
    }

    /**
     * Builds local time at 23:59 on the given day. clear() first zeroes the seconds and
     * milliseconds, and month is the zero-based Calendar constant.
     */
    private static java.util.Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 23, 59);
        return calendar.getTime();
    }
}
