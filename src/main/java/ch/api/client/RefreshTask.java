/*
 * Runnable that refreshes a SessionController's session from the server. It first calls
 * resetWith(true). When no settings exist it sends a parameter-based request; otherwise it sends a
 * descriptor-based one. It then copies the reply's params, session id and status into the
 * controller, and any failure resets the controller with false before being routed by type.
 */
package ch.api.client;

public final class RefreshTask
implements Runnable {
    final SessionController owner;

    public RefreshTask(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Paired with resetWith(false) on both failure paths.
        SessionController.resetWith(this.owner, true);
        try {
            if (SessionController.getSettings(this.owner) == null) {
                // On this path the status is stored as the region; with PaymentItem.controlFlag
                // zero the task returns without calling markResolved.
                ParsedResponse response = SessionController.getClient(this.owner).sendRequestWithParams(SessionController.getRequest(this.owner), PaymentItem.MELRIVEL, SessionController.getConfig(this.owner));
                SessionController.getExtras(this.owner).putAll(response.params);
                SessionController.setToken(this.owner, response.sessionId);
                this.owner.setRegion(response.status);
                if (PaymentItem.controlFlag == 0) return;
            }
            // Settings-based request: the status becomes the user id and the controller is marked
            // resolved.
            ParsedResponse response = SessionController.getClient(this.owner).sendRequestByDescriptor(SessionController.getSettings(this.owner));
            SessionController.getExtras(this.owner).putAll(response.params);
            SessionController.setToken(this.owner, response.sessionId);
            this.owner.setUserId(response.status);
            SessionController.markResolved(this.owner);
        }
        catch (NetworkException networkException) {
            SessionController.resetWith(this.owner, false);
            SessionController.reportFailure(this.owner);
        }
        catch (Exception exception) {
            SessionController.resetWith(this.owner, false);
            SessionController.failWith(this.owner, exception);
        }
    }
}
