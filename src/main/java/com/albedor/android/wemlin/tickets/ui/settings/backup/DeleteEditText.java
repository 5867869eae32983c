/*
 * An EditText whose input connection reports each backspace to an optional OnDeleteListener,
 * whether it arrives as a DEL key-down event or as a one-character deleteSurroundingText call. The
 * inner wrapper sits in front of the connection the base EditText creates; it calls the listener
 * first and then forwards the edit, so the text still changes.
 */
package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class DeleteEditText extends EditText {

    public DeleteEditText(Context context) {
        super(context);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteInputConnection(super.onCreateInputConnection(outAttrs));
    }

    private final class DeleteInputConnection extends InputConnectionWrapper {

        public DeleteInputConnection(InputConnection target) {
            // Passing true marks the wrapper mutable, so its target may be swapped later with
            // setTarget.
            super(target, true);
        }

        @Override
        public final boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN notifies, so a DOWN and UP pair calls onDelete once, not twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleteSurroundingText(1, 0) is treated as a backspace
            if (beforeLength == 1 && afterLength == 0) {
                // The listener fires before the synthetic key events below, which go through
                // super.sendKeyEvent rather than this class's override, so onDelete is not called
                // a second time.
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
                // Soft keyboards that delete through text edits are turned into a DEL key press;
                // the key press goes straight to the wrapped connection.
                return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && super.sendKeyEvent(
                                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    private OnDeleteListener deleteListener;

    public final OnDeleteListener getOnDeleteListener() {
        return deleteListener;
    }

    public final void setOnDeleteListener(OnDeleteListener l) {
        this.deleteListener = l;
    }
}
