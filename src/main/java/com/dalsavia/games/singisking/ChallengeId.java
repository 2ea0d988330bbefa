package com.dalsavia.games.singisking;

/**
 * Stored holder of one challenge id (SQDb.setChallangeId).
 */
public class ChallengeId {

	private String challengeId;

	public ChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public String getChallengeId() {
		return challengeId;
	}
}
