package com.albedor.android.girders.core.async;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Holds a value that is only accessed from a single dedicated thread.
 *
 * All operations on the value are run on the single thread executor of this object.
 */
public abstract class ThreadConfined<P> {
    /**
     * Each instance owns a single thread, so all functions on it run one at a time in submission
     * order. The thread is never shut down.
     */
    private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    /** Returns the confined value. */
    public abstract P currentValue();

    /**
     * Synchronously executes a {@link FunctionCallable} on the ThreadConfined.
     *
     * @param function FunctionCallable to execute.
     * @return Computed result.
     * @throws Exception if execution fails.
     */
    public final <R> R execute(final FunctionCallable<P, R> function) throws Exception {
        // This blocks the caller. Calling it from a function running on the same instance would
        // deadlock.
        return executeAsync(function).get();
    }

    /**
     * Asynchronously executes a {@link FunctionCallable} on the ThreadConfined.
     *
     * @param function FunctionCallable to execute.
     * @return Future result.
     */
    public final <R> FutureResult<R> executeAsync(final FunctionCallable<P, R> function) {
        final Callable<R> functionDispatch = new Callable<R>() {
            public R call() throws Exception {
                // The value is fetched on the confined thread, so currentValue is only read there.
                return function.compute(currentValue());
            }
        };

        return BackgroundExecutor.getInstance().submitOn(functionDispatch, executor);
    }
}
