// Stand-in for the Facebook SDK's Request: reads a graph path's JSON from the address in the system property singlecheck.graph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
	private final String graphPath;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private Request(String graphPath, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/**
	 * The session is ignored and no access token is sent, unlike in the Facebook SDK.
	 */
	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(graphPath, callback);
	}

	/** The callback gets the objects of the answer's "data" array, or null when there is none. */
	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request("me/friends", response -> {
			List<GraphUser> users = null;
			try {
				JSONArray data = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
				users = new ArrayList<GraphUser>();
				for (int i = 0; i < data.length(); i++) {
					users.add(new GraphUser(data.getJSONObject(i)));
				}
			} catch (Exception e) {
				users = null;
			}
			callback.onCompleted(users, response);
		});
	}

	/** Ignored: the stand-in answers with every field. */
	public void setParameters(Bundle parameters) {
	}

	public static Response executeAndWait(Request request) {
		String address = System.getProperty("singlecheck.graph", "https://graph.facebook.com") + "/" + request.graphPath;
		try (InputStream in = new URL(address).openStream()) {
			return new Response(new GraphObject(new JSONObject(new String(in.readAllBytes(), "UTF-8"))));
		} catch (Exception e) {
			// Any failure gives a Response with no graph object and no error detail, where the SDK
			// reports a FacebookRequestError.
			return new Response(null);
		}
	}

	/** Reads on a new thread, then calls each callback on the main thread. */
	public static void executeBatchAsync(Request... requests) {
		new Thread(() -> {
			for (Request request : requests) {
				Response response = executeAndWait(request);
				if (request.callback != null) {
					new Handler(Looper.getMainLooper()).post(() -> request.callback.onCompleted(response));
				}
			}
		}).start();
	}
}
