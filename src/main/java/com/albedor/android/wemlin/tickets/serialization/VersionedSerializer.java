/*
 * Base Kryo serializer that writes an int version before each object's body and hands that version
 * back to readBody, so subclasses can read bodies written in earlier formats.
 */
package com.albedor.android.wemlin.tickets.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public abstract class VersionedSerializer<T> extends Serializer<T> {

    /**
     * Objects that do not implement Versioned are refused with a RuntimeException before anything
     * is written.
     */
    @Override
    public void write(Kryo kryo, Output output, T object) {
        if (object instanceof Versioned) {
            int version = ((Versioned) object).getVersion();
            output.writeInt(version);

            writeBody(kryo, output, object);
        } else {
            throw new RuntimeException(object.getClass().getSimpleName() + " must implement SerializableModel in order to be serialized.");
        }
    }

    public abstract void writeBody(Kryo kryo, Output output, T object);

    @Override
    public T read(Kryo kryo, Input input, Class<T> t) {
        // Read with the same fixed-width int encoding that write uses, so the body starts right
        // after these bytes.
        int version = input.readInt();

        return readBody(kryo, input, version);
    }

    public abstract T readBody(Kryo kryo, Input input, int version);
}
