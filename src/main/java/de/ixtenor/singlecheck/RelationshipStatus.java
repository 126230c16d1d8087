/*
 * Groups the relationship status strings reported by Facebook into three app categories and turns
 * a reported string into a localized label. Each FacebookRelationshipStatus pairs the exact
 * Facebook text with a string resource, and each RelationshipStatus holds the statuses that fall
 * into it. Lookups compare the text ignoring case.
 */
package de.ixtenor.singlecheck;

import android.content.Context;

public enum RelationshipStatus {
    Single(new FacebookRelationshipStatus[] { FacebookRelationshipStatus.Single, FacebookRelationshipStatus.OpenRelationship, FacebookRelationshipStatus.Widowed,
            FacebookRelationshipStatus.Separated, FacebookRelationshipStatus.Divorced }), 

    /**
     * Complicated and Unknown both count as unknown, so isUnknown treats "It's Complicated" the
     * same as a missing status.
     */
    Unknown(new FacebookRelationshipStatus[] { FacebookRelationshipStatus.Complicated, FacebookRelationshipStatus.Unknown }), 

    InRelationsship(new FacebookRelationshipStatus[] { FacebookRelationshipStatus.InRelationship, FacebookRelationshipStatus.Engaged,
            FacebookRelationshipStatus.Married, FacebookRelationshipStatus.CivilUnion, FacebookRelationshipStatus.DomesticPartnership });

    private FacebookRelationshipStatus[] facebookRelationships;

    private RelationshipStatus(FacebookRelationshipStatus[] facebookRelationships) {
        this.facebookRelationships = facebookRelationships;
    }

    /**
     * True only when the text matches one of the five statuses grouped under Single, ignoring
     * case; null and unrecognized text give false.
     */
    public static boolean isSingle(String fbRelationshipStatus) {
        for (FacebookRelationshipStatus relationshipState : Single.facebookRelationships) {
            if (relationshipState.facebookId.equalsIgnoreCase(fbRelationshipStatus)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null counts as unknown and returns true, but an unrecognized non-null text returns false, so
     * such a text is neither single nor unknown.
     */
    public static boolean isUnknown(String fbRelationshipStatus) {
        if (fbRelationshipStatus != null) {
            for (FacebookRelationshipStatus relationshipState : Unknown.facebookRelationships) {
                if (relationshipState.facebookId.equalsIgnoreCase(fbRelationshipStatus)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Searches every Facebook status, not only one group, and falls back to the localized Unknown
     * label for null or unmatched text.
     */
    public static String getLocalizedRelationshipStatus(
            Context applicationContext, String facebookRelationshipStautsString) {
        for (FacebookRelationshipStatus facebookRelationshipStatus : FacebookRelationshipStatus.values()) {
            if (facebookRelationshipStatus.facebookId.equalsIgnoreCase(facebookRelationshipStautsString)) {
                return facebookRelationshipStatus.getLocalizedFacebookRelationshipStatus(applicationContext);
            }
        }

        return FacebookRelationshipStatus.Unknown.getLocalizedFacebookRelationshipStatus(applicationContext);
    }

    public enum FacebookRelationshipStatus {
        Single("Single", R.string.fb_single),
        OpenRelationship("In an Open Relationship", R.string.fb_open_relationship),
        Widowed("Widowed", R.string.fb_widowed),
        Separated("Separated", R.string.fb_separated),
        Divorced("Divorced", R.string.fb_divorced),

        Unknown("Unknown", R.string.fb_unknown),
        Complicated("It's Complicated", R.string.fb_complicated),

        InRelationship("In a Relationship", R.string.fb_in_relationship),
        Engaged("Engaged", R.string.fb_engaged),
        Married("Married", R.string.fb_married),
        CivilUnion("In a civil union", R.string.fb_civil_union),
        DomesticPartnership("In a domestic partnership", R.string.fb_domestic_partnership);

        /**
         * Exact text as sent by Facebook, e.g. "In a Relationship"; matching ignores case, so "in
         * a relationship" also maps to InRelationship.
         */
        private String facebookId;
        private int stringId;

        private FacebookRelationshipStatus(String facebookId, int stringId) {
            this.facebookId = facebookId;
            this.stringId = stringId;
        }

        public String getJsonRelationshipStatus() {
            return this.facebookId;
        }

        public String getLocalizedFacebookRelationshipStatus(Context context) {
            return context.getString(this.stringId);
        }
    }
}
