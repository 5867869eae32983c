package com.google.common.base;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Combines predicates: and wraps two non-null predicates in a fixed list held by AndPredicate,
 * which applies them in order and stops at the first false. Equality and hashing follow that list,
 * and toString joins the components with the shared comma joiner.
 */
public  final class Predicates {
    private static final Joiner COMMA_JOINER = Joiner.on(",");

    /**
     * Returns a predicate that evaluates to {@code true} if both of its components evaluate to {@code
     * true}. The components are evaluated in order, and evaluation will be "short-circuited" as soon
     * as a false predicate is found.
     */
    public static <T> Predicate<T> and(Predicate<? super T> first, Predicate<? super T> second) {
        // A null argument fails here rather than at apply time; Arrays.asList gives a fixed-size
        // list in argument order.
        return new AndPredicate<T>(Arrays.asList(Preconditions.checkNotNull(first), Preconditions.checkNotNull(second)));
    }

    private static final class AndPredicate<T> implements Predicate<T>, Serializable {
        private final List<? extends Predicate<? super T>> components;

        private AndPredicate(List<? extends Predicate<? super T>> components) {
            this.components = components;
        }

        @Override
        public final boolean apply(T t) {
            for (int i = 0; i < this.components.size(); i++) {
                if (!this.components.get(i).apply(t)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // The offset keeps the hash apart from that of the bare list while staying consistent
            // with equals.
            return this.components.hashCode() + 0x12472c2c;
        }

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (obj instanceof AndPredicate) {
                AndPredicate<?> that = (AndPredicate<?>) obj;
                // Order matters: and(a, b) does not equal and(b, a), because list equality is
                // positional.
                return this.components.equals(that.components);
            }
            return false;
        }

        @Override
        public final String toString() {
            Iterator<? extends Predicate<? super T>> iterator = this.components.iterator();
            // Each component's toString is joined with commas, so two components x and y give
            // And(x,y).
            return "And(" + COMMA_JOINER.appendTo(new StringBuilder(), iterator).toString() + ")";
        }
    }
}
