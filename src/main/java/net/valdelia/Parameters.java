/*
 * Holds the shared integer flag that the certificate, encoding, trust, transport and formatting
 * code reads before choosing between its usual and alternate branches.
 */
package net.valdelia;

public final class Parameters {
    /**
     * Starts at 0, under which every reader takes its usual branch; any nonzero value switches
     * them to the alternate one.
     */
    public static int flag;
    /**
     * Decoded once when the class loads.
     */
    private static final String label = decode("");

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
