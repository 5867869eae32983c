/*
 * Runnable queued by ErrorCallback that fetches a page for the received payload under SAMSUNG_PAY.
 * On a non-null response it stores the body as the session token and schedules the controller's
 * worker; a null response does nothing.
 */
package ch.api.client;

final class ErrorTask
implements Runnable {
    final ErrorCallback owner;
    final String payload;

    ErrorTask(ErrorCallback owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        ResponseHolder response = SessionController.fetchPageFor(this.owner.handler, this.payload, PaymentItem.SAMSUNG_PAY);
        if (response != null) {
            SessionController.setToken(this.owner.handler, response.body);
            SessionController.scheduleWorker(this.owner.handler);
        }
    }
}
