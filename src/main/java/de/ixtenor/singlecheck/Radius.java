/*
 * Lists the selectable search radii in order, each with a miles label, a kilometre label and a
 * numeric radius value. It maps between constants, their values, their index positions and their
 * localized labels.
 */
package de.ixtenor.singlecheck;

import android.content.Context;

public enum Radius {
    Km20(R.string.radius_20km_miles, R.string.radius_20km_km, 0.14),        // 20km == 12.4mi
    Km30(R.string.radius_30km_miles, R.string.radius_30km_km, 0.21),        // 30km == 18.6mi
    Km40(R.string.radius_40km_miles, R.string.radius_40km_km, 0.28),        // 40km == 25mi
    Km50(R.string.radius_50km_miles, R.string.radius_50km_km, 0.35),        // 50km == 31mi
    Km60(R.string.radius_60km_miles, R.string.radius_60km_km, 0.42),        // 60km == 37.3mi
    Km80(R.string.radius_80km_miles, R.string.radius_80km_km, 0.56),        // 80km == 50mi
    Km100(R.string.radius_100km_miles, R.string.radius_100km_km, 0.70),     // 100km == 62mi
    Km150(R.string.radius_150km_miles, R.string.radius_150km_km, 1.10),     // 150km == 93mi
    Km200(R.string.radius_200km_miles, R.string.radius_200km_km, 1.5),      // 200km == 124mi
    Km300(R.string.radius_300km_miles, R.string.radius_300km_km, 2.1),      // 300km == 186mi
    Km400(R.string.radius_400km_miles, R.string.radius_400km_km, 2.7),      // 400km == 249mi
    Km500(R.string.radius_500km_miles, R.string.radius_500km_km, 3.3),      // 500km == 311mi
    /**
     * WorldWide uses the same label in both units and is the only constant for which
     * isLocalSearch() returns false.
     */
    WorldWide(R.string.radius_worldwide, R.string.radius_worldwide, 10000); // > 500km

    private double radius;
    private int stringIdMiles;
    private int stringIdKM;

    Radius(int stringIdMiles, int stringIdKM, double radius) {
        this.stringIdMiles = stringIdMiles;
        this.stringIdKM = stringIdKM;
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    /** returns a radius instance by the value. */
    public static Radius getRadiusByValue(double radius) {
        // Compares doubles exactly: 0.35 returns Km50, while a computed 0.3500001 matches nothing
        // and throws.
        for (final Radius r : values()) {
            if (r.radius == radius) {
                return r;
            }
        }

        throw new IllegalArgumentException("Unknown value for radius.");
    }

    /**
     * Returns the constant at index progress, so 0 gives Km20 and 12 gives WorldWide; negative or
     * larger values give Km200.
     */
    public static Radius getRadiusByProgress(int progress) {
        for (int i = 0; i < values().length; i++) {
            if (i == progress) {
                return values()[i];
            }
        }

        return Km200;
    }

    /**
     * The loop always finds this constant, so the result equals its ordinal, e.g. 8 for Km200;
     * reordering the constants changes every position.
     */
    public int getPosition() {
        for (int i = 0; i < values().length; i++) {
            if (this.equals(values()[i])) {
                return i;
            }
        }

        return Radius.Km200.getPosition();
    }

    public boolean isLocalSearch() {
        return !Radius.WorldWide.equals(this);
    }

    /**
     * Overload that picks the miles or kilometre label from the stored unit preference; it does
     * not replace Object.toString().
     */
    public String toString(Context applicationContext) {
        String radiusText;
        if (isMilesSelected(applicationContext)) {
            radiusText = applicationContext.getString(stringIdMiles);
        } else {
            radiusText = applicationContext.getString(stringIdKM);
        }

        return radiusText;
    }

    /**
     * Reads IS_RADIUS_IN_MILES. When that preference was never saved, miles is the default only if
     * the radius_default resource is exactly "miles".
     */
    public static boolean isMilesSelected(Context applicationContext) {
        return applicationContext.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE)
                .getBoolean("IS_RADIUS_IN_MILES",
                        applicationContext.getString(R.string.radius_default).equals("miles"));
    }
}
