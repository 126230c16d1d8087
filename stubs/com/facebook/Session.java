// Stand-in for the Facebook SDK's Session: opens at once, without a login.
package com.facebook;

import android.content.Context;

public class Session {
	private static Session activeSession;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public void openForRead(OpenRequest openRequest) {
		activeSession = this;
	}

	public static class OpenRequest {
	}
}
