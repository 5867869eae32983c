/*
 * Converts objects to and from byte streams with standard Java serialization, reading through
 * CompatibleObjectInputStream so that a stream whose stored serialVersionUID differs from the
 * local class can still be read. readObject and writeObject each wrap the given stream, perform
 * one read or write, and turn any RuntimeException, IOException or ClassNotFoundException into a
 * StreamSerializationException. Each closes what it opened in a finally block. The MessageLogger
 * given to the constructor is passed on to every CompatibleObjectInputStream.
 */
package com.albedor.android.wemlin.tickets.serialization;

import static com.albedor.android.girders.core.io.IoUtils.closeQuietly;

import com.albedor.android.girders.core.serialization.stream.AbstractStreamSerializer;
import com.albedor.android.girders.core.serialization.stream.StreamSerializationException;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * {@link AbstractStreamSerializer} subclass using the plain Java serialization mechanism. 
 */
public final class JavaSerializer extends AbstractStreamSerializer {
  
  private MessageLogger log;

  /**
   * @param messageLogger the message logger
   */
  public JavaSerializer(MessageLogger messageLogger) {
    log = messageLogger;
  }

  /**
   * @see AbstractStreamSerializer#readObject(InputStream)
   */
  @Override
  public Object readObject(InputStream is) throws StreamSerializationException {
    Object readObj = null;
    ObjectInputStream ois = null;

    new StringBuilder("Reading is: ").append(is);
    try {

      try {
        // The logger is handed to the compatible stream, which reports missing local classes and
        // overridden version mismatches through it.
        ois = new CompatibleObjectInputStream(is, log);
        readObj = ois.readObject();
      } catch (RuntimeException e) {
        // Read failures carry a null object because nothing has been decoded yet, while write
        // failures carry the object being written.
        throw new StreamSerializationException(e, null);
      } catch (ClassNotFoundException e) {
        throw new StreamSerializationException(e, null);
      } catch (IOException e) {
        throw new StreamSerializationException(e, null);
      }
    } finally {
      // This runs on success and on failure, so the caller's input stream is passed to
      // closeQuietly along with the wrapper. If the wrapper's constructor threw, ois is still null
      // here.
      closeQuietly((Closeable) is);
      closeQuietly((Closeable) ois);
    }

    return readObj;

  }

  /**
   * @see AbstractStreamSerializer#writeObject(OutputStream, Object)
   */
  @Override
  public void writeObject(OutputStream os, Object object) throws StreamSerializationException {
    ObjectOutputStream oos = null;

    new StringBuilder("Writing os: ").append(os);
    try {
      try {
        oos = new ObjectOutputStream(os);
        oos.writeObject(object);
      } catch (RuntimeException e) {
        throw new StreamSerializationException(e, object);
      } catch (IOException e) {
        throw new StreamSerializationException(e, object);
      }
    } finally {
      // Only the wrapper is passed here, and the caller's output stream is not passed directly.
      closeQuietly(oos);
    }
  }
}
