/*
 * Declares the app's custom message permission name as a string constant.
 */
package cc.solbevio.client;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "cc.solbevio.client.permission.JPUSH_MESSAGE";
    }
}
