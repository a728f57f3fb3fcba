/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class for use from code.
 */
package uk.co.calreno.hackmeter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "uk.co.calreno.hackmeter.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "uk.co.calreno.hackmeter.permission.MAPS_RECEIVE";
    }
}
