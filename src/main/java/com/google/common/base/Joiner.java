package com.google.common.base;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.CheckReturnValue;

public class Joiner {

    private final String separator;

    /**
     * Returns a joiner which automatically places {@code separator} between consecutive elements.
     */
    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    private Joiner(String separator) {
        this.separator = Preconditions.checkNotNull(separator) ;
    }

    private Joiner(Joiner prototype) {
        this.separator = prototype.separator;
    }

    /**
     * Appends the string representation of each of {@code parts}, using the previously configured
     * separator between each, to {@code appendable}.
     */
    public final StringBuilder appendTo(StringBuilder appendable, Iterator<?> parts) {
        try {
            Preconditions.checkNotNull(appendable);
            if (parts.hasNext()) {
                appendable.append(toString(parts.next()));
                while (parts.hasNext()) {
                    ((Appendable) appendable).append(separator);
                    appendable.append(toString(parts.next()));
                }
            }
            return appendable;
        } catch (IOException impossible) {
            throw new AssertionError(impossible);
        }
    }

    /**
     * Returns a joiner with the same behavior as this joiner, except
     * automatically substituting {@code nullText} for any provided null elements.
     */
    @CheckReturnValue
    public Joiner useForNull(final String nullText) {
        Preconditions.checkNotNull(nullText) ;
        return new Joiner(this) {
            @Override
            final CharSequence toString(Object part) {
                return part == null ? nullText : Joiner.this.toString(part);
            }

            @Override
            public final Joiner useForNull(String nullText) {
                Preconditions.checkNotNull(nullText) ;
                throw new UnsupportedOperationException("already specified useForNull");
            }
        };
    }

    CharSequence toString(Object part) {
        Preconditions.checkNotNull(part) ;
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }


    /**
     * Pairs a joiner with a separator placed between keys and values.
     */
    public static final class MapJoiner {
        private final Joiner joiner;
        private final String keyValueSeparator;

        private MapJoiner(Joiner joiner, String keyValueSeparator) {
            this.joiner = joiner;
            this.keyValueSeparator = Preconditions.checkNotNull(keyValueSeparator) ;
        }


    }

}
