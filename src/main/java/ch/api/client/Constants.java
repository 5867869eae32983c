package ch.api.client;

/**
 * The library's name and version. Their texts stand in the library's hidden string tables, which
 * are blank in this tree, so they are blank too.
 */
final class Constants {
    /**
     * These are compile-time constants, so users in the package copy the value when compiled.
     */
    static final String libraryName = "";
    static final String libraryVersion = "";
}
