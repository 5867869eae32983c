package com.google.common.base;

import javax.annotation.Nullable;

/**
 * Transforms an input value into an output value.
 */
public interface    Function<F, T> {

    @Nullable
    T apply(@Nullable F input);
}
