/*
 * Implements the client Callback by telling each listener registered on the owning payment process
 * that its state changed, passing the process itself. The listener list is cast to
 * CopyOnWriteArrayList, so the loop walks a snapshot that changes made during notification do not
 * disturb.
 */
package ch.melrivel.integration;

import java.util.concurrent.CopyOnWriteArrayList;

import ch.api.client.Callback;
import ch.api.client.process.DisplayContext;
import ch.api.client.process.PaymentProcess;
import ch.api.client.process.ProcessListener;

public final class ListenerDispatcher implements Callback {
    final PaymentProcess owner;

    public ListenerDispatcher(final PaymentProcess owner) {
        this.owner = owner;
    }

    @Override
    public final void notifyListeners() {
        for (final ProcessListener listener : (CopyOnWriteArrayList<ProcessListener>) this.owner.listeners) {
            listener.onStateChanged(this.owner);
            if (DisplayContext.guard != 0) {
                break;
            }
        }
    }

}
