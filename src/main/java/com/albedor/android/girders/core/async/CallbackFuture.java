/*
 * Turns a Guava future's outcome into calls on registered callbacks, each run on the thread of one
 * Android Handler. Two pieces of shared state each live on their own single-thread executor
 * through ThreadConfined: a finished flag and a callback list. The result or failure sits in
 * volatile fields. The constructor reads the flag. If the future is still pending it adds its
 * callback to the list; if it is done it posts the stored outcome directly. onSuccess and
 * onFailure first set the flag, then post to every callback already in the list.
 */
package com.albedor.android.girders.core.async;

import android.os.Handler;

import com.google.common.util.concurrent.FutureCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callback registered on a future that delivers the result or the failure to its callbacks on the thread of a given
 * handler (typically the main thread).
 *
 * @see FunctionCallable
 */
public final class CallbackFuture<V> implements FutureCallback<V> {
    /** List of callbacks registered to the future. */
    final ThreadConfined<List<FutureCallback<V>>> listeners =
            new ThreadConfined<List<FutureCallback<V>>>() {
                // The LinkedList has no synchronization of its own, so it is read and changed only
                // inside listeners.execute, on that confined thread.
                private final List<FutureCallback<V>> callbacks =
                        new LinkedList<FutureCallback<V>>();

                @Override
                public final List<FutureCallback<V>> currentValue() {
                    return callbacks;
                }
            };

    /** Flag whether the CallbackFuture is finished. */
    private final ThreadConfined<AtomicBoolean> finishedLock =
            new ThreadConfined<AtomicBoolean>() {
                // Starts false. It is set to true by onSuccess or onFailure and is never reset, so
                // the outcome is delivered once per callback.
                private final AtomicBoolean finished = new AtomicBoolean(false);

                @Override
                public final AtomicBoolean currentValue() {
                    return finished;
                }
            };

    /** Future result, when succeeded. */
    volatile V result;

    /** Future failure, when failed. */
    volatile Throwable failure;

    /** Handler on which the callbacks are posted. */
    final Handler handler;

    /** Constructs a new CallbackFuture, registering the callback or, when already finished, posting the outcome to it. */
    public CallbackFuture(final FutureCallback<V> callback, final Handler handler) {
        this.handler = handler;
        try {
            // execute blocks until the function has run on the flag's thread. The list insertion
            // is nested inside that run, so onSuccess or onFailure cannot set the flag between the
            // check and the add. The callback is therefore either in the list before the outcome
            // is posted to the list, or it sees the flag as true and takes the direct path below.
            if (finishedLock.execute(new FunctionCallable<AtomicBoolean, Boolean>() {
                @Override
                public Boolean compute(final AtomicBoolean futureFinished) {
                    if (!futureFinished.get()) {
                        final FutureCallback<V> pendingCallback = callback;
                        try {
                            listeners.execute(new FunctionCallable<List<FutureCallback<V>>, Object>() {
                                @Override
                                public final Object compute(final List<FutureCallback<V>> callbacks) throws Exception {
                                    callbacks.add(pendingCallback);
                                    return null;
                                }
                            });
                        } catch (Exception e) {
                            // If the callback cannot be added, it receives that exception as a
                            // failure instead of waiting forever.
                            postFailure(e, pendingCallback);
                        }
                    }
                    // Returns false right after a successful add, so the direct-post branch is
                    // skipped and the callback is left to the listener loop.
                    return futureFinished.get();
                }
            })) {
                // A stored failure wins over the result. A future that succeeded with null
                // therefore still reaches onSuccess(null).
                if (failure != null) {
                    postFailure(failure, callback);
                } else {
                    // The volatile field is copied into a final local so the Runnable can capture
                    // it.
                    final V value = result;
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onSuccess(value);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception thrown by execute itself, such as ExecutionException or
            // InterruptedException, is posted to this callback as its failure.
            postFailure(e, callback);
        }
    }

    /** Posts failure result to list of listening callbacks. */
    private void notifyFailure(final Throwable t) {
        try {
            listeners.execute(new FunctionCallable<List<FutureCallback<V>>, Object>() {
                @Override
                public final Object compute(final List<FutureCallback<V>> callbacks) throws Exception {
                    // One Runnable is posted per registered callback, so each one gets onFailure
                    // once, on the handler's thread.
                    for (final FutureCallback<V> listener : callbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onFailure(t);
                            }
                        });
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts the failure to the given callback. */
    final void postFailure(final Throwable t, final FutureCallback<V> callback) {
        // Posting keeps onFailure on the handler's thread even when this is called from a worker
        // or confined thread.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public final void onSuccess(final V result) {
        try {
            finishedLock.execute(new FunctionCallable<AtomicBoolean, Object>() {
                @Override
                public final Object compute(final AtomicBoolean futureFinished) throws Exception {
                    // The flag and the result are written in the same confined step. A constructor
                    // that then reads the flag as true finds the result already stored.
                    futureFinished.set(true);
                    CallbackFuture.this.result = result;
                    return null;
                }
            });
            try {
                listeners.execute(new FunctionCallable<List<FutureCallback<V>>, Object>() {
                    @Override
                    public final Object compute(final List<FutureCallback<V>> callbacks) throws Exception {
                        for (final FutureCallback<V> listener : callbacks) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    listener.onSuccess(result);
                                }
                            });
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            // If setting the flag or iterating the list throws, that exception is sent to the
            // registered callbacks as a failure.
            notifyFailure(e);
        }
    }

    @Override
    public final void onFailure(final Throwable t) {
        try {
            finishedLock.execute(new FunctionCallable<AtomicBoolean, Object>() {
                @Override
                public final Object compute(final AtomicBoolean futureFinished) throws Exception {
                    futureFinished.set(true);
                    CallbackFuture.this.failure = t;
                    return null;
                }
            });
            // The field is read after execute has returned, so it already holds t.
            notifyFailure(failure);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
