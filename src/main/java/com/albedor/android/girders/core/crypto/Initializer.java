package com.albedor.android.girders.core.crypto;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Makes the "BC" security provider available, which the default {@link CipherConfig} key derivation needs.
 */
public final class Initializer {

    private Initializer() {
    }

    /**
     * Adds the Bouncy Castle provider unless a provider named "BC" is already installed.
     */
    public static void initialize() {
        // The check keeps repeated calls from adding a second provider; addProvider appends at the
        // lowest priority.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
