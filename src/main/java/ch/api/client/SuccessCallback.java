/*
 * Receives the outcome of a SuccessListener integration for a SessionController. A payload is
 * wrapped in a ResultTask, made the controller's current task and run on its executor. Every error
 * code is reported through failWith as a ClientException tagged GOOGLE_PAY; no code gets special
 * handling.
 */
package ch.api.client;

import ch.api.client.integration.SuccessListener;

final class SuccessCallback
implements SuccessListener {
    /**
     * Message text for each ClientException raised by onError, built once when the class loads.
     */
    private static final String tag;
    /**
     * Controller whose task, executor and failure path this callback drives; ResultTask reaches it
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
                            key = 5;
                            break;
                        }
                        case 1: {
                            key = 117;
                            break;
                        }
                        case 2: {
                            key = 114;
                            break;
                        }
                        case 3: {
                            key = 86;
                            break;
                        }
                        default: {
                            key = 96;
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

    SuccessCallback(SessionController handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(String payload) {
        // The task is stored before it is read back, so the executor runs this new task and not an
        // earlier one.
        SessionController.setTask(this.handler, new ResultTask(this, payload));
        SessionController.getExecutor(this.handler).execute(SessionController.getCurrentTask(this.handler));
    }

    @Override
    public void onError(int code) {
        // The received code is passed into the exception unchanged.
        SessionController.failWith(this.handler, new ClientException(tag, code, PaymentItem.GOOGLE_PAY));
    }
}
