/*
 * Wraps dialog dismissal and view removal so that failures are logged instead of thrown. An
 * IllegalArgumentException is logged as a fixed message with no stack trace. Any other Exception
 * is logged as an error with its stack trace. ViewRemovalTask reuses this split through
 * logException, and removeViewOnHandler runs or posts that task.
 */
package ch.melrivel.integration;

import ch.api.client.process.DisplayContext;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * SafeUi : Dismisses dialogs and removes views, logging any failure.
 */
final class SafeUi {

    private static final String[] messages;
    private static final String logTag;

    /**
     * With no exception, the line becomes a warning followed by a fixed error message. With an
     * exception, a single error entry carries the line and the stack trace.
     */
    private static void logError(final String line, final Exception ex) {
        if (ex == null) {
            Log.w(SafeUi.logTag, line);
            Log.e(SafeUi.logTag, messages[0]);
            if (DisplayContext.guard == 0) {
                return;
            }
        }
        Log.e(SafeUi.logTag, line, ex);
    }

    static void logException(final String message, final Exception ex) {
        logError(message, ex);
    }

    /**
     * Uses the same split as dismissDialog, with its own pair of messages.
     */
    static void dismissProgress(final DelayedProgress delayedProgress) {
        try {
            delayedProgress.dismiss();
        }
        catch (IllegalArgumentException ex) {
            logError(SafeUi.messages[4], null);
        }
        catch (Exception ex) {
            logError(SafeUi.messages[3], ex);
        }
    }

    static void dismissDialog(final Dialog dialog) {
        try {
            dialog.dismiss();
        }
        catch (IllegalArgumentException ex) {
            logError(SafeUi.messages[2], null);
        }
        catch (Exception ex) {
            logError(SafeUi.messages[1], ex);
        }
    }

    /**
     * With no handler, the view is removed at once on the calling thread. Otherwise removal is
     * posted to the handler's thread and happens later. Failures inside the removal are logged by
     * ViewRemovalTask, while anything thrown by posting reaches the caller.
     */
    static void removeViewOnHandler(final View view, final ViewGroup viewGroup, final Handler handler) {
        final ViewRemovalTask viewRemovalTask = new ViewRemovalTask(viewGroup, view);
        try {
            if (handler == null) {
                viewRemovalTask.run();
                if (DisplayContext.guard == 0) {
                    return;
                }
            }
            handler.post(viewRemovalTask);
        }
        catch (IllegalArgumentException ex) {
            throw ex;
        }
    }

    static {
        logTag = decode("");
        messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            switch (index % 5) {
                case 0: {
                    key = 'Z';
                    break;
                }

                case 1: {
                    key = '\\';
                    break;
                }

                case 2: {
                    key = '$';
                    break;
                }

                case 3: {
                    key = '\u0010';
                    break;
                }

                default: {
                    key = 'O';
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
