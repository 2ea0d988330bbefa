package com.dalsavia.games.social.impl.facebook;

/**
 * Why a Facebook post or app request failed.
 */
public enum FBError {
	SESSION_NOT_OPEN, REQUEST_FAILED
}
