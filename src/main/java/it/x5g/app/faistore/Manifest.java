/*
 * Declares a public constant holding the app's C2D_MESSAGE permission name.
 */
package it.x5g.app.faistore;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "it.x5g.app.faistore.permission.C2D_MESSAGE"; //$NON-NLS-1$
    }
}
