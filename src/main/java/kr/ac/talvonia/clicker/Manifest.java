/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package kr.ac.talvonia.clicker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="kr.ac.talvonia.clicker.permission.C2D_MESSAGE";
    }
}
