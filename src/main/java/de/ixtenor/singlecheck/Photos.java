/*
 * Fetches and caches profile photos of one user from the Facebook Graph API as Bitmaps and can
 * place them into an ImageView. For friends, next() loads the user's "Profile Pictures" album once
 * through blocking Graph requests and steps through its photos, keeping the chosen photo's id and
 * link in instance fields. getCurrentPicture() then downloads that link, or a sized
 * profile-picture URL when no link is set. Downloaded bitmaps go into one of two static maps keyed
 * by URL, shared by all instances, which resetCache() replaces. startReplaceImageThread() runs
 * getCurrentPicture() on a background AsyncTask and hands the result to the ImageView set through
 * setReplacementImageView().
 */
package de.ixtenor.singlecheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import de.ixtenor.singlecheck.helper.Common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Photos {

    // Static variables
    private static Map<String, Bitmap> pictureCacheFriends = new HashMap<String, Bitmap>();
    /**
     * Bitmaps for non-friend users keyed by URL; the 6 is only the initial capacity, and the map
     * is emptied only by resetCache(false).
     */
    private static Map<String, Bitmap> pictureCacheSinglesPage = new HashMap<String, Bitmap>(6);

    // Constants
    private static final int DEFAULT_TIMEOUT_IN_MS = 30000;

    // facebook graph api request paths
    private static final String FB_REQUEST_USERS_ALBUMS = "%s/albums";
    private static final String FB_REQUEST_ALBUMS_PHOTOS = "%s/photos";

    // facebook api information
    private static final String FB_ALBUM_PROFILE_PICTURES = "Profile Pictures";

    private static final String FB_JSON_COVER_PHOTO = "cover_photo";
    private static final String FB_JSON_DATA = "data";
    private static final String FB_JSON_ID = "id";
    private static final String FB_JSON_NAME = "name";

    // parameters for finding the photo with the preffered hight
    private static final String FB_JSON_ALL_PICTURES = "images";
    private static final String FB_JSON_PICTURE = "picture";
    private static final String FB_JSON_PICTURE_HEIGHT = "height";
    private static final String FB_JSON_PICTURE_SOURCE = "source";

    // request parameter for requesting a picture
    private static final String FB_GRAPH = System.getProperty("singlecheck.graph", "https://graph.facebook.com");
    private static final String FB_REQUEST_PROFILE_PICTURE_LARGE = FB_GRAPH + "/%s/picture?type=large";
    private static final String FB_REQUEST_PROFILE_PICTURE_WIDTH = FB_GRAPH + "/%s/picture?width=%d";
    private static final String FB_REQUEST_NOTIFICATION_PICTURE = FB_GRAPH + "/%s/picture?type=normal";

    // item parameters for deleted Facebook user
    private static final int FB_DELETED_USER_PICTURE_SIZE = 50;

    /**
     * Target height in pixels for findPhotoLink, which picks the image variant whose height is
     * closest to it.
     */
    private static final int PREFFERD_PHOTO_HEIGTH = 320;

    private Context context = null;
    private ImageView replacementImageView = null;
    /**
     * Result of the last background fetch; a failed fetch leaves the earlier value in place.
     */
    private Bitmap replaceingBitmap = null;

    private String userId = null;
    private String coverPhotoId = null;
    private String currentPhotoId = null;
    private String currentPhotoLink = null;
    /**
     * Photos of the profile album, null until loadPhotosForFriend finds that album; getSize()
     * reports -1 while it is null.
     */
    private JSONArray jsonPhotos = null;

    private boolean isFriend = false;

    public Photos(Context c, String userId, boolean isFriend) {
        this.userId = userId;
        this.isFriend = isFriend;
        this.context = c;
    }

    /**
     * previous true moves to the previous photo and false to the next, wrapping round both ends.
     * Acts only for friends. If loading fails, the album is empty or the current id is not found,
     * the current id falls back to the cover photo id and the link is left unchanged.
     */
    public void next(Boolean previous) {
        if (isFriend) {
            try {

                // Loading happens at most once per instance once it succeeds; a failed load or a
                // missing album leaves jsonPhotos null, so the next call tries again.
                if (jsonPhotos == null) {
                    // load all images
                    loadPhotosForFriend();
                }

                // Try to find the current image
                for (int i = 0; i < jsonPhotos.length(); i++) {
                    if (((JSONObject)jsonPhotos.get(i)).getString(FB_JSON_ID).equalsIgnoreCase(currentPhotoId)) {
                        // found the current image
                        int newPhoto;
                        // Indices wrap: with 5 photos, previous from index 0 gives 4 and next from
                        // index 4 gives 0.
                        if (previous) {
                            newPhoto = i - 1;
                            if  (newPhoto < 0) {
                                newPhoto = jsonPhotos.length() - 1;
                            }
                        } else {
                            newPhoto = i + 1;
                            if (newPhoto >= jsonPhotos.length()) {
                                newPhoto = 0;
                            }
                        }

                        // cash the link
                        currentPhotoId = ((JSONObject)jsonPhotos.get(newPhoto)).getString(FB_JSON_ID);
                        currentPhotoLink = findPhotoLink((JSONObject)jsonPhotos.get(newPhoto));
                        return;
                    }
                }

                // there was no current picture set
            } catch (Exception e) {
                // do nothing here
            }

            // reset the current picture
            currentPhotoId = coverPhotoId;
        }
    }

    /**
     * Blocks the calling thread on up to two Graph requests per matching album, so it belongs off
     * the UI thread. It takes an album named exactly "Profile Pictures", stores its cover photo id
     * and photo list, and sets the current id and link to the cover photo when that photo is in
     * the list. If it is not, the loop goes on to any later album with that name, which would
     * replace the stored values.
     */
    private void loadPhotosForFriend() throws Exception {
        // search for the cover photo
        Request request = Request.newGraphPathRequest(Session.getActiveSession(), String.format(FB_REQUEST_USERS_ALBUMS, userId), null);
        Response  response = Request.executeAndWait(request);

        JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
        JSONArray jsonAlbums = jsonObject.getJSONArray(FB_JSON_DATA);
        for (int i = 0; i < jsonAlbums.length(); i++) {
            JSONObject jsonAlbum = (JSONObject)jsonAlbums.get(i);
            if (FB_ALBUM_PROFILE_PICTURES.equals(jsonAlbum.getString(FB_JSON_NAME))) {
                coverPhotoId = jsonAlbum.getString(FB_JSON_COVER_PHOTO);

                // we found the profile pictures albm
                Request request2 = Request.newGraphPathRequest(Session.getActiveSession(), String.format(FB_REQUEST_ALBUMS_PHOTOS, jsonAlbum.getString(FB_JSON_ID)), null);
                Response  response2 = Request.executeAndWait(request2);

                JSONObject jsonObject2 = response2.getGraphObject().getInnerJSONObject();
                jsonPhotos = jsonObject2.getJSONArray(FB_JSON_DATA);

                for (int j = 0; j < jsonPhotos.length(); j++) {
                    JSONObject jsonPhoto = (JSONObject)jsonPhotos.get(j);
                    if (coverPhotoId.equalsIgnoreCase(jsonPhoto.getString(FB_JSON_ID))) {
                        currentPhotoId = jsonPhoto.getString(FB_JSON_ID);
                        currentPhotoLink = findPhotoLink(jsonPhoto);
                        return;
                    }
                }
            }
        }


    }

    /**
     * Starts from the photo's "picture" field, whose absence throws to the caller. If the "images"
     * array is present, the entry with height closest to PREFFERD_PHOTO_HEIGTH wins, and a JSON
     * error partway through returns the best match found so far.
     */
    private String findPhotoLink(JSONObject photo) throws Exception {
        String bestMatch = photo.getString(FB_JSON_PICTURE);
        try {
            JSONArray pictures = photo.getJSONArray(FB_JSON_ALL_PICTURES);

            // search for the fitting picture height
            int bestDifference = Integer.MAX_VALUE;
            for (int i = 0; i < pictures.length(); i++) {
                JSONObject curPicture = (JSONObject) pictures.get(i);
                int difference = PREFFERD_PHOTO_HEIGTH - curPicture.getInt(FB_JSON_PICTURE_HEIGHT);
                // Using >= lets a later entry win ties: for heights 600, 400 and 240 the
                // differences are 280, 80 and 80, so the 240 entry is chosen.
                if (bestDifference >= Math.abs(difference)) {
                    bestDifference = Math.abs(difference);
                    bestMatch = curPicture.getString(FB_JSON_PICTURE_SOURCE);
                }
            }
            return bestMatch;

        } catch (Exception jsonProblem) {
            return bestMatch;
        }
    }

    /**
     * Builds a fallback URL for the user's profile picture, sized to about half the screen width
     * unless the quality preference is low, then prefers the friend album link when one is set.
     * The bitmap is fetched over the network only if its URL is not yet in the matching static
     * cache, so this can block. For non-friends, currentPhotoLink is overwritten with the fallback
     * URL on every call.
     */
    public Bitmap getCurrentPicture() throws Exception {
        URL fbLink = null;

        // if the current link is not set, then use the alternative one
        String requestPhotoLink = String.format(FB_REQUEST_PROFILE_PICTURE_LARGE, userId);
        try {

            final String qualityPref = context.getSharedPreferences(
                    "SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getString(
                    "SELECTED_PICTURE_QUALITY",
                    context.getString(R.string.item_picture_quality_auto));

            if (!context.getString(R.string.item_picture_quality_low).equals(qualityPref)) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();

                final int space = 6;
                final int margin = 16;

                // Half the screen width minus a 16-pixel margin and 6 dp of spacing; with a
                // 1080-pixel screen and a spacing that converts to 18 pixels this gives 540 - 16 -
                // 18 = 506.
                int widthForPicture = dm.widthPixels / 2 - margin - Common
                        .transformDpiToPixel(space, context);

                if (context.getString(R.string.item_picture_quality_auto).equals(
                        qualityPref)) {

                    if (!Common.isConnectedWifi(context)) {
                        // In auto mode without Wi-Fi the width shrinks to three quarters: 506 / 4
                        // * 3 = 379.5, truncated to 379.
                        widthForPicture = (int) (((float) widthForPicture / 4) * 3);
                    }
                }

                // Widths of 200 or less keep the type=large URL; any exception while reading
                // preferences or metrics also leaves that URL in place.
                if (widthForPicture > 200) {
                    requestPhotoLink = String.format(FB_REQUEST_PROFILE_PICTURE_WIDTH, userId, widthForPicture);
                }
            }

        } catch (final Exception ex) {
            // nothing
        }

        // A friend's link set by next() is used. Otherwise the fallback URL becomes
        // currentPhotoLink, so a friend with no album link keeps reusing that first fallback URL
        // on later calls.
        if (isFriend && currentPhotoLink != null) {
            fbLink = new URL(currentPhotoLink);
        } else {
            currentPhotoLink = requestPhotoLink;
            fbLink = new URL(requestPhotoLink);
        }

        Map<String, Bitmap> pictureCache = pictureCacheSinglesPage;
        if (isFriend) {
            pictureCache = pictureCacheFriends;
        }

        // Uses containsKey rather than a null check, so a null bitmap from a failed decode is
        // cached too, and that URL is not downloaded again until the cache is replaced.
        if (!pictureCache.containsKey(currentPhotoLink)) {
            Bitmap picture = getBitmapFromFacebook(fbLink);
            pictureCache.put(currentPhotoLink, picture);
        }

        return pictureCache.get(currentPhotoLink);
    }

    public Bitmap getNotificationPicture() throws Exception {
         return getBitmapFromFacebook(new URL(String.format(FB_REQUEST_NOTIFICATION_PICTURE, userId)));
    }

    /**
     * Opens the URL with a 30-second read timeout and decodes the whole stream; BitmapFactory
     * returns null when the data is not a decodable image.
     */
    private Bitmap getBitmapFromFacebook(URL fbLink) throws Exception {
        URLConnection fbConn = fbLink.openConnection();
        fbConn.setReadTimeout(DEFAULT_TIMEOUT_IN_MS);
        InputStream in = fbConn.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // A null decode triggers exactly one retry on a fresh connection to the connection's URL;
        // a second null is returned to the caller.
        if (bitmap == null && fbConn.getURL() != null) {
            // try one more time
            fbConn = fbConn.getURL().openConnection();
            fbConn.setReadTimeout(DEFAULT_TIMEOUT_IN_MS);
            in = fbConn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }

        return bitmap;
    }

    public int getSize() {
        // -1 means the album has not been loaded.
        return (jsonPhotos != null) ? (jsonPhotos.length()) : -1;
    }

    public void startReplaceImageThread() {
        ReplacePictureTask asyncTask = new ReplacePictureTask();
        asyncTask.execute();
    }

    /**
     * Downloads the current picture on a background thread, then shows it in replacementImageView
     * on the UI thread. Exceptions are swallowed, so after a failed fetch the earlier bitmap, if
     * not null, is shown again.
     */
    private class ReplacePictureTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // nothing here
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                replaceingBitmap = getCurrentPicture();
            } catch (Exception e) {
                // nothing here
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void thread) {
            if (replaceingBitmap != null && replacementImageView != null) {
                replacementImageView.setImageBitmap(replaceingBitmap);

                // A bitmap of at most 50 by 50 pixels is taken as the deleted-user picture and the
                // view is hidden; a 50x60 picture stays visible.
                if (Photos.FB_DELETED_USER_PICTURE_SIZE >= replaceingBitmap.getHeight() &&
                    Photos.FB_DELETED_USER_PICTURE_SIZE >= replaceingBitmap.getWidth()) {
                    replacementImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public ImageView getReplacementImageView() {
        return replacementImageView;
    }

    public void setReplacementImageView(ImageView replacementImageView) {
        this.replacementImageView = replacementImageView;
    }

    public Bitmap getReplaceingBitmap() {
        return replaceingBitmap;
    }

    public void setReplaceingBitmap(Bitmap replaceingBitmap) {
        this.replaceingBitmap = replaceingBitmap;
    }

    /**
     * With true, the friends cache is replaced only when it holds more than 20 bitmaps, so up to
     * 20 stay. With false, only the singles cache is replaced and the friends cache is untouched.
     */
    public static void resetCache(boolean onlyFriendsCache) {
        if (onlyFriendsCache) {
            if (pictureCacheFriends != null 
                    && pictureCacheFriends.size() > 20) {
                pictureCacheFriends = new HashMap<String, Bitmap>();
            }
        } else {
            pictureCacheSinglesPage = new HashMap<String, Bitmap>(6);
        }
    }

}
