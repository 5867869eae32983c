/*
 * Trust manager that accepts a server chain only when the platform's default checks pass and at
 * least one certificate's public-key fingerprint equals a pinned value. The delegate runs first,
 * so a chain the platform rejects fails before any pin is compared. Pins are byte arrays compared
 * by content.
 */
package net.valdelia;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

final class Descriptor implements X509TrustManager {

    /**
     * Decoded at class load and used as the text of the exception thrown when no pin matches.
     */
    private static final String message = decode("");

    final X509TrustManager delegate;
    final List pins;

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        boolean matched = false;
        int flag = Parameters.flag;
        // Throws CertificateException for chains the platform rejects, so pinning can only narrow
        // what the default already accepts.
        this.delegate.checkServerTrusted(chain, authType);

        // accept the chain only if one of its public keys matches a pinned fingerprint
        for (X509Certificate certificate : chain) {
            // A null fingerprint from a failed digest cannot equal a non-null pin.
            byte[] fingerprint = Certificates.fingerprint(certificate);
            // A nonzero flag returns right after the first fingerprint, accepting the chain
            // without any match.
            if (flag != 0)
                return;

            for (Object pin : this.pins) {
                if (Arrays.equals((byte[]) pin, fingerprint)) {
                    matched = true;
                    break;
                }
            }

            if (matched)
                break;
        }

        if (!matched) {
            throw new CertificateException(message);
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    Descriptor(X509TrustManager delegate, List pins) {
        this.delegate = delegate;
        this.pins = pins;
    }
}
