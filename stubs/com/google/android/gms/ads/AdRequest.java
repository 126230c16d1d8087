// Stand-in for the ad service's AdRequest: takes the targeting and drops it, as nothing is sent.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	public static class Builder {
		public Builder setGender(int gender) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
