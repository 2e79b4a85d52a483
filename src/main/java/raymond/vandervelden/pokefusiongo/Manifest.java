/*
 * Defines the name string of the app's custom C2D_MESSAGE permission.
 */
package raymond.vandervelden.pokefusiongo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.example.pokefusiongo.permission.C2D_MESSAGE";
    }
}
