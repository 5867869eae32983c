package ch.melrivel.integration;

import java.util.concurrent.CopyOnWriteArrayList;

import ch.api.client.Callback;

final class ListenerDispatcher implements Callback {
    final ListenerRegistry owner;

    ListenerDispatcher(final ListenerRegistry owner) {
        this.owner = owner;
    }

    @Override
    public final void notifyListeners() {
        for (final DispatchListener listener : (CopyOnWriteArrayList<DispatchListener>) ListenerRegistry.getListeners(this.owner)) {
            listener.onDispatch(this.owner);
            if (HostContainer.branchFlag != 0) {
                break;
            }
        }
    }

}
