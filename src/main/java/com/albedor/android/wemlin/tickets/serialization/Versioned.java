package com.albedor.android.wemlin.tickets.serialization;

/**
 * Interface for versioned objects.
 */
public interface Versioned {

  /**
   * Returns the version of this object.
   * @return the version
   */
  int getVersion();

}
