package com.dalsavia.games.social.impl.facebook;

/**
 * Result of a Facebook post or app request, delivered on the main thread: the id Facebook gave
 * it, or the error.
 */
public interface FBListener {

	void onSuccess(String id);

	void onError(FBError error, String message);
}
