package com.dalsavia.games.social.gcmclient;

/**
 * Results of GCM registration, delivered on the main thread.
 */
public interface GCMRegistrationListener {

	void onGCMRegistered(String regId);

	void onGCMUnRegistered();

	void onGCMRegistrationError(Exception e);
}
