/*
 * Runnable queued by SuccessCallback that fetches a page for the payload under GOOGLE_PAY. On a
 * non-null response it stores the body as the token and schedules the controller's worker.
 */
package ch.api.client;

final class ResultTask
implements Runnable {
    final SuccessCallback owner;
    final String payload;

    ResultTask(SuccessCallback owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        ResponseHolder response = SessionController.fetchPageFor(this.owner.handler, this.payload, PaymentItem.GOOGLE_PAY);
        if (response != null) {
            // When the config's emptyResult flag is set, a GOOGLE_PAY BaseResult with an empty
            // message is stored before the token.
            if (this.owner.handler.config.emptyResult) {
                SessionController.setResponse(this.owner.handler, new BaseResult(PaymentItem.GOOGLE_PAY, ""));
            }
            SessionController.setToken(this.owner.handler, response.body);
            SessionController.scheduleWorker(this.owner.handler);
        }
    }
}
