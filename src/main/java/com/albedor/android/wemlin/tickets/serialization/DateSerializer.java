/*
 * Kryo serializer for Date that stores only the millisecond timestamp as a variable-length long
 * and builds a new Date from it on read; copy returns a clone, so the copy and the original share
 * no state.
 */
package com.albedor.android.wemlin.tickets.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Date;

@SuppressWarnings(value="unchecked")
public final class DateSerializer extends Serializer {
    @Override
    public final Object copy(Kryo kryo, Object original) {
        return (Date) ((Date) original).clone();
    }

    @Override
    public final Object read(Kryo kryo, Input input, Class c) {
        return readDate(input);
    }

    @Override
    public final void write(Kryo kryo, Output output, Object object) {output.writeLong(((Date) object).getTime(), true);
    }

    /**
     * Any failure while reading is rethrown wrapped in a RuntimeException.
     */
    private static Date readDate(Input input) {
        try {
            return new Date(input.readLong(true));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
