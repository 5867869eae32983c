package ch.melrivel.integration;

import android.view.View;
import android.view.ViewGroup;

final class ViewRemovalTask implements Runnable {
    private static final String[] messages;
    final View child;
    final ViewGroup parent;

    ViewRemovalTask(final ViewGroup parent, final View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void run() {
        try {
            this.parent.removeView(this.child);
        }
        catch (IllegalArgumentException ex) {
            SafeUi.logException(ViewRemovalTask.messages[1], null);
        }
        catch (Exception ex) {
            SafeUi.logException(ViewRemovalTask.messages[0], ex);
        }
    }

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
                    key = 'l';
                    break;
                }

                case 1: {
                    key = 'M';
                    break;
                }

                case 2: {
                    key = '\u0005';
                    break;
                }

                case 3: {
                    key = '\u0006';
                    break;
                }

                default: {
                    key = 'v';
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
