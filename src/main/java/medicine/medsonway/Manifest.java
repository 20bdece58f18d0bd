/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package medicine.medsonway;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="medicine.medsonway.permission.C2D_MESSAGE";
    }
}
