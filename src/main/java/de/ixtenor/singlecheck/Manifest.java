/*
 * Exposes the app's own map-receive permission string as a constant.
 */
package de.ixtenor.singlecheck;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.ixtenor.singlecheck.permission.MAPS_RECEIVE";
    }
}
