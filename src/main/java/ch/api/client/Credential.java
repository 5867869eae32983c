/*
 * Wraps one PaymentItem; of builds one new Credential per type in argument order, so duplicate
 * types stay duplicated and no arguments give an empty list. The two static flags are shared
 * mutable state, false until set.
 */
package ch.api.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A payment method the process may use.
 */
public class Credential implements Serializable {
    public static boolean trackSession;
    public static boolean guarded;

    public final PaymentItem type;

    public Credential(PaymentItem type) {
        this.type = type;
    }

    public static Collection<Credential> of(PaymentItem... types) {
        Collection<Credential> credentials = new ArrayList<Credential>(types.length);
        for (PaymentItem type : types) {
            credentials.add(new Credential(type));
        }
        return credentials;
    }
}
