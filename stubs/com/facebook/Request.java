// Stands in for the Facebook Android SDK 3.x (Request): Graph requests answered from users.json beside this class; posts get new ids.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private static final String PUBLISH_ACTIONS = "publish_actions";
	private static final AtomicLong NEXT_ID = new AtomicLong(500000000000000L);
	private static JSONObject users = null;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * GET "me", "me/friends" and "<user id>" answer from users.json; POST "me/apprequests" and,
	 * with publish_actions granted, any other "me/..." path answer a new id.
	 */
	public final Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "OAuthException",
					"Session is not open"));
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		// Unlike the SDK, which sends each request over HTTP to the Graph API, answers here come
		// from the users.json resource, and any other path or method ends in the error below.
		try {
			if (httpMethod == HttpMethod.GET) {
				JSONObject data = users();
				if (path.equals("me")) {
					return new Response(data.getJSONObject("me"), null);
				}
				if (path.equals("me/friends")) {
					return new Response(new JSONObject().put("data", data.getJSONArray("friends")), null);
				}
				if (path.equals(data.getJSONObject("me").getString("id"))) {
					return new Response(data.getJSONObject("me"), null);
				}
				JSONArray friends = data.getJSONArray("friends");
				for (int i = 0; i < friends.length(); i++) {
					if (path.equals(friends.getJSONObject(i).getString("id"))) {
						return new Response(friends.getJSONObject(i), null);
					}
				}
			} else if (httpMethod == HttpMethod.POST && path.equals("me/apprequests")) {
				return new Response(new JSONObject().put("request", String.valueOf(NEXT_ID.incrementAndGet()))
						.put("to", parameters.getString("to")), null);
			} else if (httpMethod == HttpMethod.POST && path.startsWith("me/")) {
				if (!session.getPermissions().contains(PUBLISH_ACTIONS)) {
					return new Response(null, new FacebookRequestError(200, "OAuthException",
							"Requires extended permission: " + PUBLISH_ACTIONS));
				}
				return new Response(new JSONObject().put("id", String.valueOf(NEXT_ID.incrementAndGet())), null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(-1, "JSONException", e.getMessage()));
		} catch (IOException e) {
			return new Response(null, new FacebookRequestError(-1, "IOException", e.getMessage()));
		}
		return new Response(null, new FacebookRequestError(803, "OAuthException",
				"Unknown path components: /" + path));
	}

	/**
	 * The callback gets the response on the main thread.
	 */
	public final void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The request itself also runs on the main thread here, whereas the SDK runs it in
				// a background task and only hands the callback to the main thread.
				Response response = executeAndWait();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private static synchronized JSONObject users() throws IOException, JSONException {
		if (users == null) {
			InputStream in = Request.class.getResourceAsStream("users.json");
			if (in == null) {
				throw new IOException("users.json is not on the class path");
			}
			users = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
		}
		return users;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
