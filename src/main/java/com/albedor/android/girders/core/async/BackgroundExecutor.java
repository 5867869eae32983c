package com.albedor.android.girders.core.async;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Executes operations in the background and wraps the result in a {@link FutureResult}.
 *
 * The result is consumed either by adding a callback, which is run on the main thread, or by calling get() on the
 * future result. If neither is done, a failure is rethrown on the main thread, wrapped in a RuntimeException, when the
 * future result is finalized.
 */
public abstract class BackgroundExecutor {
    /**
     * The shared pool has 10 threads, so at most ten submitted tasks run at once and the rest
     * queue. It is never shut down.
     */
    private static final BackgroundExecutor instance = new BackgroundExecutor() {
        private final ListeningExecutorService executor =
                MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10));

        @Override
        protected final ListeningExecutorService createExecutor() {
            return executor;
        }
    };

    /** Retrieves the global background executor instance. */
    public static synchronized BackgroundExecutor getInstance() {
        return instance;
    }

    /** Returns the underlying executor of the implementation. */
    protected abstract ListeningExecutorService createExecutor();

    /**
     * Submits a {@link Callable} to be executed in this BackgroundExecutor.
     *
     * @param futureTask Callable to execute.
     * @return FutureResult in which the result of the Callable will be stored.
     */
    public final <O> FutureResult<O> submit(final Callable<O> futureTask) {
        // Each call asks createExecutor for the executor, so a subclass that builds a new one
        // there gets a separate pool per submission.
        return submitOn(futureTask, createExecutor());
    }

    /**
     * Submits a {@link Callable} to be executed in a specified executor.
     *
     * @param futureTask Callable to execute.
     * @param executor Executor in which to execute the Callable.
     * @return FutureResult in which the result of the Callable will be stored.
     */
    public static <O> FutureResult<O> submitOn(final Callable<O> futureTask, final ListeningExecutorService executor) {
        // Submission does not block. Failures of the callable surface only through the returned
        // FutureResult.
        final ListenableFuture<O> future = executor.submit(futureTask);
        return new FutureResult<>(future);
    }
}
