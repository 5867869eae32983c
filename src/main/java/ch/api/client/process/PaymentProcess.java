/*
 * Creates the controller for a payment or registration and links it to this process's listeners.
 * Each constructor builds a MelrivelPaymentClient with the display context and sets its callback
 * to a ListenerDispatcher for this process before returning, so finish never meets a null
 * callback. Listeners live in a CopyOnWriteArrayList, whose iteration runs over a snapshot, so
 * adding or removing one during notification does not disturb it.
 */
package ch.api.client.process;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import ch.api.client.Credential;
import ch.api.client.Descriptor;
import ch.api.client.RequestParams;
import ch.api.client.SessionController;
import ch.melrivel.integration.ListenerDispatcher;
import ch.melrivel.integration.MelrivelPaymentClient;

/**
 * A payment, or a registration without paying, run by its controller; the listeners are told of
 * each change of its state.
 */
public final class PaymentProcess {
    public final SessionController controller;
    public final CopyOnWriteArrayList<ProcessListener> listeners = new CopyOnWriteArrayList<ProcessListener>();

    public PaymentProcess(DisplayContext displayContext, Descriptor descriptor) {
        this.controller = new MelrivelPaymentClient(displayContext, descriptor);
        this.controller.callback = new ListenerDispatcher(this);
    }

    public PaymentProcess(DisplayContext displayContext, RequestParams params, Credential credential) {
        this.controller = new MelrivelPaymentClient(displayContext, params, credential);
        this.controller.callback = new ListenerDispatcher(this);
    }

    public PaymentProcess(DisplayContext displayContext, RequestParams params, Collection<Credential> credentials) {
        this.controller = new MelrivelPaymentClient(displayContext, params, credentials);
        this.controller.callback = new ListenerDispatcher(this);
    }
}
