/*
 * Holds one challenge from a sender to a list of recipients in a game, and sends it to the app
 * server. sendChallenge posts the sender id, the game id and the recipient ids joined with
 * semicolons to the challenge creation endpoint. It reads the reply into a map from recipient id
 * to the challenge id the server assigned, and stores that map so getChallenges returns it
 * afterwards. Until a send succeeds or setChallenges is called, getChallenges returns the empty
 * map created with the object. The unlocked playlists and the user level are plain stored values
 * set from outside.
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay.impl;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.response.ChallengeCreateResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.SingleChallengeCreateResponse;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

import java.util.HashMap;
import java.util.logging.Logger;

public class ChallengeImpl implements Challenge {
	private static final Logger LOGGER = Logger.getLogger(ChallengeImpl.class.getName());
	private String gameid;
	private String senderid;
	private String[] recipientIds;
	/**
	 * Each successful send replaces this map rather than merging into it, so ids from an earlier
	 * send are dropped.
	 */
	private HashMap<String, String> challengeIdMap = new HashMap<String, String>();
	//key is recipient id, value is challenge id
	private Playlist[] unlockedplaylists;
	private int userLevel;

	public ChallengeImpl(String gameId, String senderBsbId, String[] recipientIds) {
		this.gameid = gameId;
		this.senderid = senderBsbId;
		this.recipientIds = recipientIds;
	}

	@Override
	public Player getChallenger() {
		return null;
	}

	@Override
	public String getGameId() {
		return gameid;
	}
	
	public String getChallengerId() {
		return senderid;
	}

	@Override
	public Player[] fetchRandomPlayers(long maxLevelDrop) {
		return null;
	}

	@Override
	public String[] getRecipientBSBIds() {
		return null;
	}

	@Override
	public String[] getRecipientIds() {
		return recipientIds;
	}

	@Override
	public HashMap<String, String> getChallenges(){
		return challengeIdMap;
	}
	
	public void setChallenges(HashMap<String, String> challenges){
		challengeIdMap = challenges;
	}
	
	public Playlist[] getUnlockedPlaylist() {
		return unlockedplaylists;
	}

	/**
	 * The PlaylistImpl array is kept in the Playlist array field. Java arrays are covariant, so
	 * storing a different Playlist type into the array returned by getUnlockedPlaylist throws
	 * ArrayStoreException.
	 */
	public void setUnlockedPlaylist(PlaylistImpl[] playlists) {
		unlockedplaylists = playlists;
	}
	
	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userlevel) {
		userLevel = userlevel;
	}
	@Override
	public boolean sendChallenge() throws SWAppException {
		
			HashMap<String, String> challenges = new HashMap<String, String>();
			SWAppClient client = new SWAppClient();
			client.addPostParam("uid", this.getChallengerId());
			client.addPostParam("gid", String.valueOf(this.getGameId()));
			String allRecipients = "";
			// Loop through each one and build separated by semicolon
			String[] recipientIDs = this.getRecipientIds();
			// Every id is followed by a semicolon, so {"a","b"} gives "a;b;" and an empty array
			// gives an empty string; a null array throws NullPointerException here.
			for (int i = 0; i < recipientIDs.length; i++) {
				allRecipients += recipientIDs[i] + ";";
			}
			client.addPostParam("recipient_id", allRecipients);

			client.post("/challenge/new");
			// The reply is read first as a list of challenges, and if that throws SWAppException
			// the catch reads it again as one challenge object. The non-OK status thrown just
			// below is also an SWAppException, so it too lands in the catch and leads to the
			// second read.
			try {
				ChallengeCreateResponse response = client.getResponse(ChallengeCreateResponse.class);
				
				if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
					throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is "+response.status.message+":"+response.status.description);
				}
				else{
					
					for (ChallengeCreateResponse.ChallengeData cd : response.body.challenge) {
						String recipientid=cd.user_id;
						String challengeid =  cd.id;
						// If a recipient id appears twice in the reply, only the last challenge id
						// is kept.
						challenges.put(recipientid, challengeid);
					}
					setChallenges(challenges);
					return true;
				}
			} 
			catch(SWAppException e)	{
				// Here body.challenge is a single object, so the stored map ends up with exactly
				// one entry.
				SingleChallengeCreateResponse response = client.getResponse(SingleChallengeCreateResponse.class);	
				if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
					throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is "+response.status.message+":"+response.status.description);
				}
				else	{
					SingleChallengeCreateResponse.SingleChallengeData cd = response.body.challenge;
					String recipientid=cd.user_id;
					String challengeid =  cd.id;
					challenges.put(recipientid, challengeid);
					setChallenges(challenges);
					return true;
				}
			}
	}
}
