/*
 * Builds a profile dialog for one member, with text lines, a Facebook-link button, a close button
 * and a photo area fed by a Photos object. The constructor first builds the dialog and then starts
 * a background load of the first picture. The dialog is only shown once that load finishes.
 * Friends get previous and next buttons, swipe support and a breakup-notification checkbox, while
 * other members get a last-checked line instead. Each navigation starts a new LoadNextPictureTask,
 * which moves Photos forward or back, fetches the bitmap off the UI thread and applies it on the
 * UI thread.
 */
package de.ixtenor.singlecheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixtenor.singlecheck.helper.AdFacade;
import de.ixtenor.singlecheck.helper.TouchImageView;

public class PhotoDialog {
	private TemplateActivity parent = null;
	private FacebookMember member = null;
	private Photos photos = null;
	private AlertDialog photoDialog = null;
	private ImageButton previousButton, nextButton;
	
	public PhotoDialog(TemplateActivity parent, FacebookMember member, Photos photos, boolean isLocalSearch) {
		this.parent = parent;
		this.member = member;
		this.photos = photos;
		// The order matters, because the load task reads photoDialog and the buttons, which
		// createPhotoDialog assigns.
		createPhotoDialog(isLocalSearch);
		loadNextPicture(false);
	}
	
	private void createPhotoDialog(boolean isLocalSearch) {
		// Layout inflation
		LayoutInflater inflater = (LayoutInflater) parent.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.photo, (ViewGroup) parent.findViewById(R.id.layout_photo));
		
		// Dialog setup
		photos.setReplacementImageView((ImageView) layout.findViewById(R.id.image_profile));
		// Photos now holds the image_profile view, and each load task writes its bitmap there. A
		// touch outside the dialog cancels it.
		photoDialog = new AlertDialog.Builder(parent).create();
		photoDialog.setView(layout);
		photoDialog.setCanceledOnTouchOutside(true);
		
		AdFacade.showInterstitialAdForDialog(parent, member);
		
		// Text setup
		previousButton = (ImageButton) layout.findViewById(R.id.button_previous);
		nextButton = (ImageButton) layout.findViewById(R.id.button_next);
		((TextView) layout.findViewById(R.id.text_popup_name)).setText(String.format(parent.getString(R.string.text_single_name), member.getName()));
		// Being a Friend decides whether navigation, swipe and the checkbox are offered. Only
		// non-friends show the last-checked line.
		boolean isFriend = member instanceof Friend;
		
		// A breakup notification replaces the age and origin lines with the old and new status.
		// The new status is localized from the JSON, while the old one is shown as stored.
		if(member.isBreakupNotification()) {
			((TextView) layout.findViewById(R.id.text_popup_line2)).setText(String.format(parent.getString(R.string.text_old_relationship_status), member.getOldRelationshipStatus()));
			((TextView) layout.findViewById(R.id.text_popup_line3)).setText(String.format(parent.getString(R.string.text_new_relationship_status), member.getLocalizedRelationshipStatus(parent)));
			layout.findViewById(R.id.text_popup_line4).setVisibility(View.GONE);			
		} else {
			((TextView) layout.findViewById(R.id.text_popup_line2)).setText(String.format(parent.getString(R.string.text_single_age), member.getDisplayAge(parent)));
			((TextView) layout.findViewById(R.id.text_popup_line3)).setText(String.format(parent.getString(R.string.text_single_from), member.getDisplayFrom(parent, isLocalSearch)));
			TextView lastCheckedTextView = (TextView) layout.findViewById(R.id.text_popup_line4);
			if(!isFriend) {
				lastCheckedTextView.setText(String.format(parent.getString(R.string.text_single_status_checked), member.getDisplayLastChecked(parent)));
				lastCheckedTextView.setVisibility(View.VISIBLE);
			} else {
				lastCheckedTextView.setVisibility(View.GONE);
			}
		}
		
		// Buttons
		DialogInterface.OnClickListener openInFacebook = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openFacebookApp(member);
			}
		};
		photoDialog.setButton(DialogInterface.BUTTON_POSITIVE, parent.getString(R.string.button_visit), openInFacebook);
		
		DialogInterface.OnClickListener closeDialog = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		photoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, parent.getString(R.string.button_close), closeDialog);
		
		CheckBox breakupNotifierCheckBox = (CheckBox) layout.findViewById(R.id.checkBox_breakup_notification);
		if(isFriend) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadNextPicture(false);
				}
			});
			
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadNextPicture(true);
				}
			});
			
			// Hands this dialog to the touch view. onPostExecute detaches it again when there is
			// at most one photo.
			if(photos.getReplacementImageView() instanceof TouchImageView) {
				((TouchImageView) photos.getReplacementImageView()).setExecuteSwipeInThisDialog(this);
			}
			
			// The checkbox starts from whether the member's id is on the stored breakup list. Each
			// click calls setBreakupNotificationStatus for the member.
			breakupNotifierCheckBox.setChecked(SinglesTableManager.isListed(SinglesTableManager.getBreakupNotificationList(parent), member.getId()));
			breakupNotifierCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SinglesTableManager.setBreakupNotificationStatus(parent, member);
				}
			});
		} else {
			nextButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			breakupNotifierCheckBox.setVisibility(View.GONE);
		}
	}

	private void openFacebookApp(final FacebookMember member) {
		try {
			// getPackageInfo throws when the Facebook app package is not installed, which drops
			// control into the browser fallback.
			parent.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, member.getFacebookAppUri());
			parent.startActivityForResult(intent, 20000);
			
			// The same profile intent is sent a second time 500 ms later, through a Handler bound
			// to the calling thread's looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent followIntent = new Intent(Intent.ACTION_VIEW, member.getFacebookAppUri());
					parent.startActivityForResult(followIntent, 20000);
				}
			}, 500);
		} catch (Exception e) {
			// The browser fallback opens the mobile web profile URL. If that start also throws, an
			// error text is shown in the results layout.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(member.getFacebookBrowserUri());
				parent.startActivityForResult(intent, 20000);
			} catch (Exception e2) {
				parent.showTextScreen(parent.getString(R.string.error_browser), R.id.Layout_results);
			}
		}
	}
	
	public void loadNextPicture(boolean previous) {
		new LoadNextPictureTask().execute(previous);
	}
	
	private class LoadNextPictureTask extends AsyncTask<Boolean, Void, Void> {
		private ProgressDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			// Before the first show, the progress dialog uses the activity as its context. Once
			// the photo dialog is visible, it uses the dialog's context instead.
			Context context = parent;
			if(photoDialog.isShowing()) {
				context = photoDialog.getContext();
			}
			loadingDialog = ProgressDialog.show(context, "", parent.getString(R.string.text_loading), true, true);
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// This runs off the UI thread. If the fetch throws, the replacing bitmap is not
			// updated, so Photos keeps whatever bitmap it held before.
			photos.next(params[0]);
			
			try {
				photos.setReplaceingBitmap(photos.getCurrentPicture());
			} catch (Exception e) { } // Pictures that fail to load are ignored
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			Bitmap bitmap = photos.getReplaceingBitmap();
			ImageView picture = photos.getReplacementImageView();
			if (picture instanceof TouchImageView) {
				((TouchImageView) picture).fitToScreen();
				
				// Only for a touch image view: with zero or one photo, both buttons are hidden and
				// swipe is detached.
				if(photos.getSize() <= 1) {
					nextButton.setVisibility(View.GONE);
					previousButton.setVisibility(View.GONE);
					((TouchImageView) picture).setExecuteSwipeInThisDialog(null);
				}
			}
			
			if(bitmap != null && picture != null) {	
				picture.setImageBitmap(bitmap);
			}
			
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			// The first completed load shows the dialog, unless the activity is no longer active.
			// Later loads only swap the image.
			if(!photoDialog.isShowing() && parent != null && parent.isActive()) {
				photoDialog.show();
			}
		}
	}
}
