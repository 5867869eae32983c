package ch.melrivel.integration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets a test create the payment client although its hidden string table cannot be read: the
 * class's static initializer (the table's decoder) is not run, so the table stays null. Nothing
 * is decoded or filled; a test that reaches a read of the table fails there.
 */
@Implements(MelrivelPaymentClient.class)
public class ShadowMelrivelPaymentClient {
    /**
     * Robolectric runs this empty method in place of the class's own static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
