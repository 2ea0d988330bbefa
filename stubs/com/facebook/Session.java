// Stands in for the Facebook Android SDK 3.x (Session): sessions open without login UI, and permissions are granted as asked.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	private static volatile Session activeSession = null;

	private final String applicationId;
	private volatile SessionState state = SessionState.CREATED;
	private final List<String> permissions = Collections.synchronizedList(new ArrayList<String>());

	private Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public final String getApplicationId() {
		return applicationId;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/**
	 * Opens at once with the asked permissions; the callback runs on the main thread.
	 */
	public final void openForRead(OpenRequest openRequest) {
		// Every asked permission is granted and the session opens without any login, unlike the
		// SDK, which starts a login activity and finishes in onActivityResult.
		permissions.addAll(openRequest.permissions);
		changeState(SessionState.OPENED, openRequest.callback);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		// Granted at once with no permission dialog, as in openForRead.
		permissions.addAll(newPermissionsRequest.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED, newPermissionsRequest.callback);
	}

	/**
	 * No login activity is ever started, so there is no result to take.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	public final void closeAndClearTokenInformation() {
		permissions.clear();
		state = SessionState.CLOSED;
	}

	private void changeState(final SessionState newState, final StatusCallback callback) {
		state = newState;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		/**
		 * The application id stays null when it is not set, whereas the SDK would read it from the
		 * app's manifest metadata.
		 */
		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public final NewPermissionsRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}
}
