/*
 * Wraps a body string that RequestEncoder.parseByteResult stores unchanged.
 */
package ch.api.client;

final class ByteResult {
    final String body;

    ByteResult(String body) {
        this.body = body;
    }
}
