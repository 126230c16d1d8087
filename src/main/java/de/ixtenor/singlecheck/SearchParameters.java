/*
 * Holds the filters of one search, fixed at construction, and defines when two searches count as
 * the same.
 */
package de.ixtenor.singlecheck;

import com.google.android.gms.maps.model.LatLng;

public class SearchParameters {
    private String gender = null;
    private int minAge = 0;
    private int maxAge = 0;
    private boolean isLocalSearch = false;
    /**
     * Only meaningful together with isLocalSearch; equals compares it with ==, so 0.35 and a value
     * computed to 0.3500001 differ.
     */
    private double radius = 0;
    private LatLng centerOfSearch = null;
    private SingleVerifiedTime createdAtFilter;

    public SearchParameters(String gender, int minAge, int maxAge, boolean isLocalSearch,
                            double radius, LatLng centerOfSearch, SingleVerifiedTime singleVerifiedTime) {

        this.gender = gender;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.isLocalSearch = isLocalSearch;
        this.radius = radius;
        this.centerOfSearch = centerOfSearch;
        this.createdAtFilter = singleVerifiedTime;
    }

    public String getGender() {
        return gender;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isLocalSearch() {
        return isLocalSearch;
    }

    public double getRadius() {
        return radius;
    }

    public SingleVerifiedTime getCreatedAtFilter() {
        return createdAtFilter;
    }

    public LatLng getCenterOfSearch() {
        return centerOfSearch;
    }

    /**
     * Compares every field, doubles exactly. Centers match when both are null or when the other's
     * LatLng equals this one; a null center on the other side with a non-null center here gives
     * false. The other object's createdAtFilter must be non-null and equal to this one's.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof SearchParameters) {
            SearchParameters otherParameters = (SearchParameters) other;

            boolean sameCenterOfSearch = false;
            if (otherParameters.centerOfSearch == null && centerOfSearch == null) {
                sameCenterOfSearch = true;
            } else if (otherParameters.centerOfSearch != null) {
                sameCenterOfSearch = otherParameters.centerOfSearch.equals(centerOfSearch);
            }

            return otherParameters.isLocalSearch == isLocalSearch &&
                    otherParameters.gender.equals(gender) &&
                    otherParameters.radius == radius && sameCenterOfSearch &&
                    otherParameters.minAge == minAge &&
                    otherParameters.maxAge == maxAge &&
                    otherParameters.createdAtFilter != null &&
                    otherParameters.createdAtFilter.equals(createdAtFilter);
        } else {
            return false;
        }
    }
}
