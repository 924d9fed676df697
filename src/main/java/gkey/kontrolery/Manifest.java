/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package gkey.kontrolery;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "gkey.kontrolery.permission.C2D_MESSAGE";
    }
}
