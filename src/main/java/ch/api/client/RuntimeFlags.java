/*
 * Three mutable static boolean flags, shared process-wide and false until set.
 */
package ch.api.client;

public final class RuntimeFlags {
    public static boolean enabled;
    public static boolean toggled;
    public static boolean enabledFlag;
}
