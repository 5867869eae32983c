/*
 * Checks that an ObjectStore persists its map under the store's name using plain Java
 * serialization, so a second store with the same name reads back every entry.
 */
package com.albedor.android.girders.core.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.serialization.stream.AbstractStreamSerializer;
import com.albedor.android.girders.core.serialization.stream.StreamSerializationException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Values put in an ObjectStore are read back from its file by a new store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class ObjectStoreTest {

    /** Java serialization, as the app's serializer does it. */
    private static final class JavaStreamSerializer extends AbstractStreamSerializer {
        /**
         * Any failure, including an unknown class or a corrupt stream, is rethrown as
         * StreamSerializationException carrying the source.
         */
        @Override
        public Object readObject(final InputStream source) throws StreamSerializationException {
            try {
                return new ObjectInputStream(source).readObject();
            } catch (final Exception e) {
                throw new StreamSerializationException(e, source);
            }
        }

        @Override
        public void writeObject(final OutputStream target, final Object objectToSerialize) throws StreamSerializationException {
            try {
                final ObjectOutputStream out = new ObjectOutputStream(target);
                out.writeObject(objectToSerialize);
                // ObjectOutputStream buffers block data, so without the flush the target could get
                // little more than the stream header; the target itself is left open for the
                // caller.
                out.flush();
            } catch (final Exception e) {
                throw new StreamSerializationException(e, objectToSerialize);
            }
        }
    }

    @Test
    public void putSaveLoadRoundTrip() throws Exception {
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        final ObjectStore store = new ObjectStore("aliases", new JavaStreamSerializer());
        assertTrue(store.load().isEmpty());

        store.put("alias", "70119122433810042");
        store.put("count", 3);
        // Copied into a HashMap so the test can add an entry without changing the map that load
        // returned.
        final Map<String, Object> more = new HashMap<>(store.load());
        more.put("holder", "A. Muster");
        // save writes the whole map, here three entries: alias, count and holder.
        store.save(more);

        final ObjectStore reopened = new ObjectStore("aliases", new JavaStreamSerializer());
        assertEquals(more, reopened.load());
        // The 3 is boxed to an Integer, so this passes only if the stored value comes back as an
        // Integer.
        assertEquals(3, reopened.get("count"));
    }
}
