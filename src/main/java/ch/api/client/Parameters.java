/*
 * Holds two mutable strings, primary and secondary, both null until set.
 */
package ch.api.client;

final class Parameters {
    String primary;
    String secondary;
}
