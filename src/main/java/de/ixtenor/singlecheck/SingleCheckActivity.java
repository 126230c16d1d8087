/*
 * Shows search results in pages of six, two to a row, from one of three sources: Facebook friends
 * filtered here by gender, age and relationship status, friends on the breakup watch list, or
 * singles fetched from the singles server. onCreate reads the search from the intent, wires the
 * buttons and starts the friends request. The request's callback fills friends, and only after
 * that can showSingles build results. Every source replaces results and ends in showPage, which
 * renders the slice and enables or disables the paging buttons.
 */
package de.ixtenor.singlecheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import de.ixtenor.singlecheck.filter.BreakupNotificationFilterDialog;
import de.ixtenor.singlecheck.filter.FilterDialog;
import de.ixtenor.singlecheck.filter.FriendsFilterDialog;
import de.ixtenor.singlecheck.filter.SuggestionsFilterDialog;
import de.ixtenor.singlecheck.helper.Common;
import de.ixtenor.singlecheck.notification.BreakupNotificationAlarm;
import de.ixtenor.singlecheck.notification.SingleNotificationAlarmChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Results screen started by SelectActivity. It shows the matching Facebook friends, the watched
 * friends (breakup view) or the suggestions of the singles server, a page at a time.
 */
public class SingleCheckActivity extends TemplateActivity {

	/**
	 * Entries per page; showPage slices results with it, so page 2 covers indices 6 to 11.
	 */
	private static final int PAGE_SIZE = 6;

	/**
	 * Static, so one flag serves every instance of this screen; onCreate clears it and
	 * setActivityDestroyed sets it.
	 */
	private static boolean isDestroyed = false;

	private String gender;
	private int minAge;
	private int maxAge;
	private boolean isLocalSearch;
	private double radius;

	/**
	 * When true, friends whose age is unknown (-1) also pass the age check in showSingles.
	 */
	private boolean addUnknownAge = false;
	/**
	 * The status showSingles keeps outside the breakup view: Single, Unknown, or any other value,
	 * which keeps friends that are neither single nor unknown.
	 */
	private RelationshipStatus listsRelationshipStatus = RelationshipStatus.Single;
	/**
	 * Sent as the days limit of the server search.
	 */
	private SingleVerifiedTime singleVerifiedTime = SingleVerifiedTime.LAST_30_DAYS;

	/** null until the friends request has answered. */
	private List<Friend> friends = null;
	/**
	 * Makes showSingles use the breakup watch list instead of the status filter; only the Friends
	 * and Breakup buttons change it.
	 */
	private boolean isBreakupView = false;
	/**
	 * Each source button replaces it, so the Filter button opens the dialog that belongs to the
	 * list on screen.
	 */
	private FilterDialog filterDialog = new FriendsFilterDialog();
	/**
	 * The list showPage renders; each source assigns a new list instead of changing this one in
	 * place.
	 */
	private List<FacebookMember> results = new ArrayList<FacebookMember>();
	/**
	 * 1-based number of the page on screen; the previous and next buttons step from it.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset because the static flag may still be true from an earlier instance.
		isDestroyed = false;
		setContentView(R.layout.results);

		// Without extras the search uses ages 24 to 29, a Km200 radius and no local search, and
		// gender stays null.
		gender = getIntent().getStringExtra("SELECTED_GENDER");
		minAge = getIntent().getIntExtra("SELECTED_MIN_AGE", 24);
		maxAge = getIntent().getIntExtra("SELECTED_MAX_AGE", 29);
		isLocalSearch = getIntent().getBooleanExtra("IS_LOCAL_SEARCH", false);
		radius = getIntent().getDoubleExtra("LOCAL_SEARCH_RADIUS", Radius.Km200.getRadius());

		// Passes true for every searched gender other than "male", null included, together with
		// the upper age.
		insertAdvertisment((LinearLayout) findViewById(R.id.Layout_single_check), !"male".equals(gender), maxAge);

		findViewById(R.id.button_friends).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isBreakupView = false;
				filterDialog = new FriendsFilterDialog();
				showSingles(1);
			}
		});
		findViewById(R.id.button_breakup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isBreakupView = true;
				filterDialog = new BreakupNotificationFilterDialog();
				showSingles(1);
			}
		});
		findViewById(R.id.button_suggestions).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterDialog = new SuggestionsFilterDialog();
				showOtherSingles();
			}
		});
		findViewById(R.id.button_filter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterDialog.showDialog(SingleCheckActivity.this, listsRelationshipStatus, addUnknownAge, isLocalSearch, radius, singleVerifiedTime);
			}
		});
		findViewById(R.id.button_page_previous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No bounds check here: showPage disables whichever button would step outside the
				// results.
				showPage(page - 1);
			}
		});
		findViewById(R.id.button_page_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(page + 1);
			}
		});

		loadFriends();
		// Runs on every creation of this screen; NotificationsTest counts the 15 alarms it leaves.
		new SingleNotificationAlarmChain().startNotificationAlarm(this);
	}

	private void loadFriends() {
		showTextScreen(getString(R.string.text_loading), R.id.Layout_results);

		Request request = Request.newMyFriendsRequest(BreakupNotificationAlarm.getOpenSession(this), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// The answer can arrive after the screen is gone; isActive() gates all view work
				// in this callback.
				if (!isActive()) {
					return;
				}
				// A failed request leaves friends null, so later showSingles calls return at once
				// and the Friends and Breakup buttons change nothing.
				if (users == null) {
					showTextScreen(getString(R.string.text_request_failed), R.id.Layout_results);
					return;
				}
				// Kept unfiltered, so each showSingles call filters the whole list again with the
				// settings current at that moment.
				friends = new ArrayList<Friend>();
				for (GraphUser user : users) {
					friends.add(new Friend(user.getInnerJSONObject()));
				}
				showSingles(1);
			}
		});
		Bundle parameters = new Bundle();
		// Friend reads these fields for gender, age (from birthday), status and the place it
		// shows, location before hometown.
		parameters.putString("fields", "id,name,relationship_status,gender,birthday,location,hometown");
		request.setParameters(parameters);
		Request.executeBatchAsync(request);
	}

	/**
	 * Shows the friends (or, in the breakup view, the watched friends) of the searched gender and
	 * age span, in alphabetical order. Unknown ages (-1) count only when they are added. The
	 * breakup view keeps every relationship status.
	 */
	public void showSingles(int page) {
		// Clicks that come before the friends answer do nothing.
		if (friends == null) {
			return;
		}
		// Read on every call, so an id toggled in a profile dialog counts on the next call.
		String breakupList = SinglesTableManager.getBreakupNotificationList(this);
		results = new ArrayList<FacebookMember>();
		for (Friend friend : friends) {
			int age = friend.getAge();
			// The age must lie in minAge..maxAge inclusive; with 24..29, both 24 and 29 pass, and
			// -1 passes only with addUnknownAge. The gender must match the friend's exactly.
			if (!gender.equals(friend.getGender()) || !((age >= minAge && age <= maxAge) || (addUnknownAge && age == -1))) {
				continue;
			}
			// In the breakup view a friend is kept if the whole id is on the list, whatever the
			// status.
			if (isBreakupView ? SinglesTableManager.isListed(breakupList, friend.getId()) : hasListedStatus(friend)) {
				results.add(friend);
			}
		}
		// Sorted before paging, so each page index always maps to the same entries.
		Collections.sort(results);
		showPage(page);
	}

	private boolean hasListedStatus(Friend friend) {
		// RulesTest shows isSingle accepts "divorced" and open relationships in any letter case,
		// and isUnknown accepts null.
		String status = friend.getJsonRelationshipStatus(this);
		if (RelationshipStatus.Single.equals(listsRelationshipStatus)) {
			return RelationshipStatus.isSingle(status);
		}
		if (RelationshipStatus.Unknown.equals(listsRelationshipStatus)) {
			return RelationshipStatus.isUnknown(status);
		}
		return !RelationshipStatus.isSingle(status) && !RelationshipStatus.isUnknown(status);
	}

	/**
	 * Asks the singles server off the main thread and shows what it answers.
	 */
	public void showOtherSingles() {
		// On a failed search the server client returns an empty list, so the no-results text
		// replaces this one.
		showTextScreen(getString(R.string.text_loading), R.id.Layout_results);
		// Built on the main thread from the current fields; the background task sees only this
		// snapshot.
		final SearchParameters parameters = new SearchParameters(gender, minAge, maxAge, isLocalSearch, radius, Common.getSelectedLatLng(this), singleVerifiedTime);
		new AsyncTask<Void, Void, List<Single>>() {
			@Override
			protected List<Single> doInBackground(Void... params) {
				return new SingleDatabase().searchSingles(SingleCheckActivity.this, parameters);
			}

			@Override
			protected void onPostExecute(List<Single> singles) {
				if (isActive()) {
					// The server's order is kept here; only friend lists are sorted.
					results = new ArrayList<FacebookMember>(singles);
					showPage(1);
				}
			}
		}.execute();
	}

	private void showPage(int page) {
		// Stored first so the paging buttons step from this page.
		this.page = page;
		// Exclusive end index: with 8 results, page 2 gets end 8 and shows indices 6 and 7, and
		// next is disabled because 8 is not below 8.
		int end = Math.min(results.size(), page * PAGE_SIZE);
		findViewById(R.id.button_page_previous).setEnabled(page > 1);
		findViewById(R.id.button_page_next).setEnabled(end < results.size());
		// The buttons are set before this check, so an empty list disables both (page 1, end 0).
		if (results.isEmpty()) {
			showTextScreen(getString(R.string.text_no_results), R.id.Layout_results);
			return;
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.Layout_results);
		layout.removeAllViews();
		LinearLayout row = null;
		for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
			// two entries a row
			if (row == null || row.getChildCount() == 2) {
				row = new LinearLayout(this);
				layout.addView(row);
			}
			// Width 0 with weight 1 splits a row evenly; a lone last entry fills the whole row.
			row.addView(createEntry(results.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private View createEntry(final FacebookMember member) {
		final boolean isFriend = member instanceof Friend;
		LinearLayout entry = new LinearLayout(this);
		entry.setOrientation(LinearLayout.VERTICAL);
		entry.setPadding(8, 8, 8, 8);

		ImageView picture = new ImageView(this);
		picture.setAdjustViewBounds(true);
		// This Photos loads the thumbnail in its own thread; the dialog gets a separate Photos of
		// its own.
		Photos photos = new Photos(this, member.getId(), isFriend);
		photos.setReplacementImageView(picture);
		photos.startReplaceImageThread();
		entry.addView(picture);

		TextView label = new TextView(this);
		// Friends show name and age through toString, and a 21-character name is cut to 17
		// characters plus "...". Server singles show the name alone.
		label.setText(isFriend ? member.toString() : member.getName());
		entry.addView(label);

		entry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Built on each click, with isLocalSearch as it is at that moment.
				new PhotoDialog(SingleCheckActivity.this, member, new Photos(SingleCheckActivity.this, member.getId(), isFriend), isLocalSearch);
			}
		});
		return entry;
	}

	/**
	 * These setters only store values; the list is rebuilt on the next showSingles or
	 * showOtherSingles call.
	 */
	public void setAddUnknownAge(boolean addUnknownAge) {
		this.addUnknownAge = addUnknownAge;
	}

	public void setListsRelationshipStatus(RelationshipStatus relationshipStatus) {
		this.listsRelationshipStatus = relationshipStatus;
	}

	public void setLocalSearch(boolean isLocalSearch) {
		this.isLocalSearch = isLocalSearch;
	}

	public void setSingleVerifiedTime(SingleVerifiedTime singleVerifiedTime) {
		this.singleVerifiedTime = singleVerifiedTime;
	}

	@Override
	protected boolean isActivityDestroyed() {
		return isDestroyed;
	}

	@Override
	protected void setActivityDestroyed(boolean isDestroyed) {
		SingleCheckActivity.isDestroyed = isDestroyed;
	}
}
