/*
 * Holds the app's C2D_MESSAGE permission name as a constant that code can reference.
 */
package at.braroro.mfs.fotofuermich;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "at.braroro.mfs.fotofuermich.permission.C2D_MESSAGE";
     }
}
