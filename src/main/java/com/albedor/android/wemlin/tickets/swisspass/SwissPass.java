/*
 * Holds a SwissPass holder name and CKM number as an immutable value, and rejects numbers that
 * fail the check digits at construction.
 */
package com.albedor.android.wemlin.tickets.swisspass;

/**
 * A SwissPass with the holder's name and its CKM number.
 * 
 * 
 */
public final class SwissPass {
  public final String name;
  public final String number;
  
  public SwissPass(final String name, final String number) {
	// A null number makes the check throw NullPointerException before any field is set; the name
	// is not checked.
	if (!SwissPassManager.isValidCkmNumber(number)) {
	    throw new IllegalArgumentException(number + " is not valid SwissPass CKM number");
	}
    this.name = name;
    this.number = number;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final SwissPass swissPass = (SwissPass) o;

    if (name != null ? !name.equals(swissPass.name) : swissPass.name != null) return false;
    if (number != null ? !number.equals(swissPass.number) : swissPass.number != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines both fields with null-safe hashing, the same fields equals compares.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (number != null ? number.hashCode() : 0);
    return result;
  }
}
