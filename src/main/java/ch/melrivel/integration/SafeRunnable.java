/*
 * Base for tasks run as a Runnable. run calls the subclass's runAction and logs any Exception as a
 * warning, so it never reaches run's caller. Errors that are not Exceptions still propagate.
 * Subclasses put their work in runAction and leave run alone.
 */
package ch.melrivel.integration;

import android.util.Log;

abstract class SafeRunnable implements Runnable {
    private static final String[] messages;

    @Override
    public void run() {
        try {
            this.runAction();
        }
        catch (final Exception ex) {
            // The log text is a stored prefix followed by the exception's localized message, and
            // messages[1] serves as the log tag.
            Log.w(SafeRunnable.messages[1], SafeRunnable.messages[0] + ex.getLocalizedMessage());
        }
    }

    public abstract void runAction();

    static {
        messages = new String[] { decode(""), decode("") };
    }

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            switch (index % 5) {
                case 0: {
                    key = '%';
                    break;
                }

                case 1: {
                    key = 'e';
                    break;
                }

                case 2: {
                    key = ']';
                    break;
                }

                case 3: {
                    key = 'U';
                    break;
                }

                default: {
                    key = 'N';
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
