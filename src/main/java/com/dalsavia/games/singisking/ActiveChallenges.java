/*
 * Fetches the active challenge for a session on a background AsyncTask, keeps the last response,
 * and reports the outcome through a callback interface. fetchActiveChallenge stores the callback
 * and then starts the task. The task calls the server up to three times and runs the success or
 * failure callback on the background thread, not the UI thread.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;

public class ActiveChallenges {
	
	private OnActiveChallengeFetchComplete onActiveChallengeFetchComplete;
	
	private Trivia trivia;
	private ActiveChallengeResponse activeChallenge = null;
	
	public ActiveChallenges() {
		
	}
	
	public Trivia getTrivia() {
		return trivia;
	}

	public void setTrivia(Trivia trivia) {
		this.trivia = trivia;
	}

	private void setTriviaData() {
		
	}
	
	public ActiveChallengeResponse getActiveChallenge() {
		return activeChallenge;
	}
	
	
	public void fetchActiveChallenge(String sessionId, OnActiveChallengeFetchComplete onActiveChallengeFetchComplete) {
		this.onActiveChallengeFetchComplete = onActiveChallengeFetchComplete;
		new ActiveChallengeRequestAsyncTask().execute(sessionId);
	}
	
	private class ActiveChallengeRequestAsyncTask extends AsyncTask<String,Void,Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Retry 3 times
			int retry = 0;
			// An attempt is used up by an exception, a null callback or a null response. The loop
			// ends early only after the success callback has run.
			while (retry < 3) {
				
				try {
					
					Log.d("ActiveChallenge", "Calling api");
					// Make Api call
					ActiveChallengeResponse activeChallengeResponse = SWApp.fetchActiveChallenge(params[0]);
					// This is stored before the success check, so getActiveChallenge returns the
					// latest response even when the attempt counts as a failure.
					ActiveChallenges.this.activeChallenge = activeChallengeResponse;
					Log.d("ActiveChallenge", "Response :" + activeChallengeResponse.status.message);
					
					// Ensure callback is set
					if(onActiveChallengeFetchComplete != null && activeChallengeResponse != null) {
							onActiveChallengeFetchComplete.onActiveChallengeFetchComplete();
							break;
					}
					else {
						retry++;
						continue;
					}
					
				}
				catch(Exception e) {
					e.printStackTrace();
					retry++;
					continue;
				}
				
			}
			
			// Return failure if we reached 3rd attempt
			if(retry >= 3) {
				// retry reaches 3 only when all three attempts fail, because success breaks out of
				// the loop while retry is still below 3.
				onActiveChallengeFetchComplete.onActiveChallengeFetchFailed();
			}
			
			return null;
			
		}

	}
	
	public interface OnActiveChallengeFetchComplete {
		void onActiveChallengeFetchComplete();
		void onActiveChallengeFetchFailed();
	}
	
}
