package com.albedor.android.wemlin.tickets.serialization;

import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Override the default behavior in the superclass to make classes able to override
 * the serialVersionUID of a previous version of the class.
 */
public final class CompatibleObjectInputStream extends ObjectInputStream {

  private MessageLogger log;

  /**
   * @param in Input stream.
   * @param messageLogger the message logger
   * @throws IOException The usual exception convention.
   */
  public CompatibleObjectInputStream(InputStream in, MessageLogger messageLogger) throws IOException {
    super(in);
    this.log = messageLogger;
  }

  /**
   * Overriding readClassDescriptor to drop the check on serialVersionUID.
   * @throws IOException see super
   * @throws ClassNotFoundException see super
   * @return see super
   * @see java.io.ObjectInputStream#readClassDescriptor()
   */
  @Override
  protected ObjectStreamClass readClassDescriptor()
      throws IOException, ClassNotFoundException {

    // The descriptor read from the stream carries the serialVersionUID recorded at write time,
    // which may differ from the local class.
    ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
    Class localClass; // the class in the local JVM that this descriptor represents.

    try {
      localClass = Class.forName(resultClassDescriptor.getName());
    } catch (ClassNotFoundException e) {
      // A class missing locally is only logged; the stream descriptor is returned unchanged, so
      // the failure surfaces later when the class is resolved.
      log.logError("NoSuidInputStream", "No local class for " + resultClassDescriptor.getName(), e);
      return resultClassDescriptor;
    }

    long oldSSID = resultClassDescriptor.getSerialVersionUID();

    new StringBuilder("Class: ").append(localClass.getName()).append(", old: ").append(oldSSID);

    // lookup returns null for classes that are not Serializable, and those keep the stream
    // descriptor.
    ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);

    if (localClassDescriptor != null) { // only if class implements serializable

      long newSSID = localClassDescriptor.getSerialVersionUID();
      new StringBuilder("Class: ").append(localClass.getName()).append(", newSSID: ").append(newSSID)
          .append(", old: ").append(oldSSID);

      if (oldSSID != newSSID) {
        StringBuffer message = new StringBuffer("Overriding serialized class version mismatch: ");
        message.append("local serialVersionUID = ").append(newSSID);
        message.append(" stream serialVersionUID = ").append(oldSSID);
        log.logInfo("NoSuidInputStream", message.toString());
        // Swapping in the local descriptor makes the UID check pass, but fields are then matched
        // against the local layout, so incompatible field changes can still corrupt or fail the
        // read.
        resultClassDescriptor = localClassDescriptor; // Use local class descriptor for deserialization
      }
    }

    return resultClassDescriptor;
  }
}
