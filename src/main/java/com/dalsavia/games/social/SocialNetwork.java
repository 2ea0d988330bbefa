package com.dalsavia.games.social;

import android.content.Intent;
import android.os.Bundle;

import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;

import java.util.List;

/**
 * A network a player can log in with (the device-based BSB network, Facebook). Results arrive
 * through the SocialNetworkListener given to the implementation.
 */
public interface SocialNetwork {

	boolean login();

	boolean logout();

	SocialUser getCurrentUser() throws IllegalLoginStateException,
			NetworkErrorException;

	List<SocialUser> getUsers(List<String> ids);

	String getNetworkId();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void postStory(Bundle storyBundle) throws MethodNotSupportedException;

	void sendChallenge(Bundle challengeBundle)
			throws MethodNotSupportedException;

	void onDestroy();
}
