package com.albedor.android.girders.core.async;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the future result of a submitted task.
 */
public final class FutureResult<V> {
    private final ListenableFuture<V> future;
    /**
     * Set by addCallback or get. finalize uses it to decide whether an unobserved failure must be
     * surfaced.
     */
    private final AtomicBoolean consumed = new AtomicBoolean(false);

    /*
     * Constructs a new FutureResult.
     */
    FutureResult(final ListenableFuture<V> future) {
        this.future = future;
    }

    /**
     * Adds a callback to the given future result; the callback is run on the main thread.
     *
     * @param callback Callback to be executed
     * @return The CallbackFuture registered on this result
     */
    public final CallbackFuture<V> addCallback(final FutureCallback<V> callback) {
        final CallbackFuture<V> future = new CallbackFuture<V>(callback, new Handler(Looper.getMainLooper()));
        // The callback is attached with the library's default direct execution. The CallbackFuture
        // then hops to the main thread itself.
        Futures.addCallback(this.future, future, MoreExecutors.directExecutor());
        consumed.set(true);
        return future;
    }

    /**
     * Gets the future result.
     *
     * @throws ExecutionException if the computation threw an exception
     * @throws InterruptedException If the calling thread is interrupted while waiting
     */
    public final V get() throws ExecutionException, InterruptedException {
        consumed.set(true);
        return this.future.get();
    }

    @Override
    protected final void finalize() throws Throwable {
        // Only results nobody consumed are watched. A failure is rethrown on the main thread, and
        // a success is ignored.
        if (!consumed.get()) {
            addCallback(new FutureCallback<V>() {
                @Override
                public final void onSuccess(final V result) {
                }

                @Override
                public final void onFailure(final Throwable t) {
                    // This throws on the main looper, so it normally crashes the app to surface
                    // the lost error.
                    throw new RuntimeException("Rethrowing unhandled exception.", t);
                }
            });
        }

        super.finalize();
    }
}
