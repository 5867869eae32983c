/*
 * Immutable holder for a registration without payment; SessionController takes merchantId and
 * currency for the page request, and RequestEncoder.encodeDescriptor copies properties, which must
 * therefore not be null.
 */
package ch.api.client;

import java.util.Collection;
import java.util.Map;

/**
 * Registers payment methods without paying: the merchant, currency, methods and properties.
 */
public final class Descriptor {
    public final String merchantId;
    public final String currency;
    public final Collection<Credential> methods;
    public final Map<String, String> properties;

    public Descriptor(String merchantId, String currency, Collection<Credential> methods, Map<String, String> properties) {
        this.merchantId = merchantId;
        this.currency = currency;
        this.methods = methods;
        this.properties = properties;
    }
}
