/*
 * Receives the outcome of an ErrorListener integration on behalf of a SessionController and feeds
 * it back into that controller. A payload is wrapped in an ErrorTask, registered as the
 * controller's current task and run on the controller's executor. An error code becomes a
 * ClientException tagged SAMSUNG_PAY; code -7 first cancels the controller.
 */
package ch.api.client;

import ch.api.client.integration.ErrorListener;

final class ErrorCallback
implements ErrorListener {
    /**
     * Message text for each ClientException raised by onError, built once when the class loads.
     */
    private static final String tag;
    /**
     * Controller whose task, executor and failure path this callback drives; ErrorTask reaches it
     * through its owner field.
     */
    final SessionController handler;

    // Unmasks the message literal with a five-character XOR key.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            // Each pass transforms the character at pos and advances pos by one, until pos reaches
            // length.
            do {
                int keyIndex = pos;
                char[] target = chars;
                while (true) {
                    char c = target[pos];
                    int key;
                    switch (keyIndex % 5) {
                        case 0: {
                            key = 50;
                            break;
                        }
                        case 1: {
                            key = 55;
                            break;
                        }
                        case 2: {
                            key = 64;
                            break;
                        }
                        case 3: {
                            key = 69;
                            break;
                        }
                        default: {
                            key = 125;
                            break;
                        }
                    }
                    target[pos] = (char)(key ^ c);
                    pos = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    target = chars;
                    keyIndex = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        // Interning lets the tag be shared with equal string constants.
        tag = new String(chars).intern();
    }

    ErrorCallback(SessionController handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(String payload) {
        // The task is stored before it is read back, so the executor runs this new task and not an
        // earlier one.
        SessionController.setTask(this.handler, new ErrorTask(this, payload));
        SessionController.getExecutor(this.handler).execute(SessionController.getCurrentTask(this.handler));
    }

    @Override
    public void onError(int code) {
        // When PaymentItem.controlFlag is zero, code -7 only cancels the controller; otherwise the
        // failure is also reported below.
        if (code == -7) {
            this.handler.cancel();
            if (PaymentItem.controlFlag == 0) return;
        }
        // The received code is passed into the exception unchanged.
        SessionController.failWith(this.handler, new ClientException(tag, code, PaymentItem.SAMSUNG_PAY));
    }
}
