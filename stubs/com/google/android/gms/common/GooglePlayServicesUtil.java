// Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	// Missing, update required, disabled and invalid services can be fixed by the user.
	public static boolean isUserRecoverableError(int status) {
		return status == 1 || status == 2 || status == 3 || status == 9;
	}

	public static Dialog getErrorDialog(int status, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		// A blank dialog that ignores the status and request code, while the library's dialog
		// explains the error and offers a fix.
		Dialog dialog = new Dialog(activity);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
