package com.albedor.android.girders.core.async;

import java.util.concurrent.Callable;

/**
 * Callable implementation that computes its result from an input of a declared type.
 *
 * The input type is specified in the generic declaration, while setting the input isn't defined by the public interface.
 *
 * @see BackgroundExecutor
 * @see CallbackFuture
 */
public abstract class FunctionCallable<I, O> implements Callable<O> {
    /** Input passed to the computation. */
    private I input;

    /**
     * Call the FunctionCallable, and start computing the result of the function.
     */
    public final O call() throws Exception {
        // The input field is never assigned here, so call() passes null unless a subclass or
        // caller supplies it through compute directly.
        return compute(input);
    }

    /**
     * Computes the value returned by this task.
     *
     * @param input Input of the computation.
     * @return The computed result.
     * @throws Exception if unable to compute a result.
     */
    public abstract O compute(I input) throws Exception;
}
