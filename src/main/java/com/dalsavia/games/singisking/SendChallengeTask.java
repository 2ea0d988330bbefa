/*
 * Sends a challenge in the background and then notifies each recipient by push message.
 * doInBackground first calls Challenge.sendChallenge and tries to publish a Facebook story. For
 * every recipient it then builds a NotiMessage whose album comes from the current playlist, the
 * rematch challenge or the current challenge, sends it through MessagingApi, and logs a counter on
 * success. Player data is saved to the database afterwards, and onPostExecute hands the
 * sendChallenge result to the listener and may show a toast. The og story object must be set
 * through setOg before execute.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalsavia.games.client.MessagingApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.singisking.NotiMessage.NotificationMessage;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendChallengeTask extends AsyncTask<String, Void, Boolean> {
	/**
	 * Challenge to send; it also supplies the recipient ids and the map from recipient to
	 * challenge id.
	 */
	Challenge ch;
	SendChallengeListener challengeListener;

	UserStorageClient userStore;
	/**
	 * Context used for payload encoding and for the toast; context below is a separate field, set
	 * only through setContext.
	 */
	Context ctx;
	Context context;
	/**
	 * When true, the success toast is suppressed.
	 */
	private boolean isChallengeSentFromSkipButton =false;

	public Facebook facebook;
	private OGStory og;

	public OGStory getOg() {
		return og;
	}

	public void setOg(OGStory og) {
		this.og = og;
	}

	/**
	 * Without a listener, only the toast reports the outcome.
	 */
	SendChallengeTask(Context c, Challenge ch){
		this.ch=ch;
		this.ctx = c;
	}

	SendChallengeTask(Context c, Challenge ch, boolean isChallengeSentFromSkipButton){
		this.ch=ch;
		this.ctx = c;
		this.isChallengeSentFromSkipButton = isChallengeSentFromSkipButton;
	}

	/**
	 * The listener must also be a Context, because it is cast to one for ctx; otherwise the cast
	 * throws ClassCastException.
	 */
	SendChallengeTask(SendChallengeListener challengeListener, Challenge ch, int request){
		this.challengeListener = challengeListener;
		this.ch=ch;
		this.ctx = (Context)challengeListener;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = false;
		try{
			// Clears the challenge send lock as soon as the background work starts.
			GameDataSingleton.getInstance().setChallengeSendLock(false);
				if(	this.ch == null ){
					// A null challenge returns false without sending; onPostExecute still runs but
					// shows no toast.
					return result;
				}
					// The notification loop below runs whatever sendChallenge returns; only this
					// value becomes the task result.
					result =  ch.sendChallenge();


					String[] reciepients = ch.getRecipientIds();
					Map<String,String> challenges = ch.getChallenges();



                    // Wrapped on its own so that a publish failure, including og never having been
                    // set, is logged and does not stop the notifications.
                    try{
                        if(PlayerDataSingleton.getInstance().getFbUser() != null){
                            og.publishOG(OGStory.OgStoryType.RANDOMCHALLENGE,null,null);
                        }
                    }
                    catch (Exception e){
                        Log.e("Og Story Error","Og publish problem");
                    }

				// Each recipient gets a separate message and MessagingKey carrying that
				// recipient's own challenge id.
				for(int i=0;i<reciepients.length;i++){
					List<String> bsbIds = new ArrayList<String>();
			        bsbIds.add(reciepients[i]);
					String challengeid = challenges.get(reciepients[i]);
					GameDataSingleton.getInstance().getGameMode();
					GameDataSingleton.PlayeMode mode = GameDataSingleton.PlayeMode.REMATCH;

					NotificationMessage.NotiMessage notiMsg =  new NotificationMessage.NotiMessage();


                    // Album details come from the current playlist if there is one, otherwise from the rematch or current challenge
					if(UserAlbumStore.getInstance().getPlaylistFromId(GameDataSingleton.getInstance().getCurrentPlaylistId())!=null){
                        if(PlayerDataSingleton.getInstance().getFbUser() == null){
                            notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge", PlayerDataSingleton.getInstance().getFirstName(),
                                        PlayerDataSingleton.getInstance().getPlayerId(),
                                        UserAlbumStore.getInstance().getPlaylistFromId(
                                            GameDataSingleton.getInstance().getCurrentPlaylistId()).getName(),
                                        String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()), SQDataType.ChallengeState.CH_NEW, 0, 0,
                                        Integer.toString(UserAlbumStore.getInstance().getPlaylistFromId(
                                            GameDataSingleton.getInstance().getCurrentPlaylistId()).getId()),
                                        PlayerDataSingleton.getInstance().getLevel());
                        }
                        else{
                            notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge", PlayerDataSingleton.getInstance().getFirstName(),
                                        PlayerDataSingleton.getInstance().getPlayerId(),
                                        UserAlbumStore.getInstance().getPlaylistFromId(
                                            GameDataSingleton.getInstance().getCurrentPlaylistId()).getName(),
                                        String.valueOf(PlayerDataSingleton.getInstance().getFbUser().getImageUrl()), SQDataType.ChallengeState.CH_NEW, 0, 0,
                                        Integer.toString(UserAlbumStore.getInstance().getPlaylistFromId(
                                        GameDataSingleton.getInstance().getCurrentPlaylistId()).getId()),
                                        PlayerDataSingleton.getInstance().getLevel());
                        }
					}
                    else{
                        // Without a playlist, the rematch challenge takes precedence over the
                        // current challenge, and both branches send the avatar id. If neither
                        // challenge exists, notiMsg is encoded and sent as constructed, without
                        // init.
                        if(PlayerDataSingleton.getInstance().getFbUser() != null){
                            if(GameDataSingleton.getInstance().getRematchChallenge()!=null){
                                notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge",
                                            PlayerDataSingleton.getInstance().getFirstName(),
                                            PlayerDataSingleton.getInstance().getPlayerId(),
                                            GameDataSingleton.getInstance().getRematchChallenge().getAlubumName(),
                                            String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()),
                                            SQDataType.ChallengeState.CH_NEW, 0, 0, GameDataSingleton.getInstance().getRematchChallenge().getAlubumID(),
                                            PlayerDataSingleton.getInstance().getLevel());
                            }
                            else if(GameDataSingleton.getInstance().getCurrentChallenge()!=null) {
                                notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge",
                                            PlayerDataSingleton.getInstance().getFirstName(),
                                            PlayerDataSingleton.getInstance().getPlayerId(),
                                            GameDataSingleton.getInstance().getCurrentChallenge().getAlubumName(),
                                            String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()),
                                            SQDataType.ChallengeState.CH_NEW, 0, 0, GameDataSingleton.getInstance().getCurrentChallenge().getAlubumID(),
                                            PlayerDataSingleton.getInstance().getLevel());
                            }
                        }
                        else{
                            if(GameDataSingleton.getInstance().getRematchChallenge()!=null){
                                notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge",
                                            PlayerDataSingleton.getInstance().getFirstName(),
                                            PlayerDataSingleton.getInstance().getPlayerId(),
                                            GameDataSingleton.getInstance().getRematchChallenge().getAlubumName(),
                                            String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()),
                                            SQDataType.ChallengeState.CH_NEW, 0, 0, GameDataSingleton.getInstance().getRematchChallenge().getAlubumID(),
                                            PlayerDataSingleton.getInstance().getLevel());
                            }
                            else if(GameDataSingleton.getInstance().getCurrentChallenge()!=null) {
                                notiMsg.init(challengeid, NotificationMessage.MessageType.CH_SEND, "Play this Challenge",
                                            PlayerDataSingleton.getInstance().getFirstName(),
                                            PlayerDataSingleton.getInstance().getPlayerId(),
                                            GameDataSingleton.getInstance().getCurrentChallenge().getAlubumName(),
                                            String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()),
                                            SQDataType.ChallengeState.CH_NEW, 0, 0, GameDataSingleton.getInstance().getCurrentChallenge().getAlubumID(),
                                            PlayerDataSingleton.getInstance().getLevel());
                            }
                        }
                    }


					// Encoded with ctx, the context passed to the constructor.
					Map<String,String> message = NotificationMessage.encodeGCMPaylod(ctx,notiMsg);



					MessagingKey messagingKey = new MessagingKey();

					messagingKey.setBsbKey(bsbIds);
					messagingKey.setMessage(message);


					messagingKey.setProjectId(SQAppDataMgr.getGcmprojectid());

					Log.d("SendChallengeTask", "Sending challenge to "+reciepients[i]);

					MessagingApi msgApi = new MessagingApi();
	                msgApi.setBasePath(LeanplumVariables.getInstance().messagingApiBasePath);
					MessagingOperationResultSummary msgResult;
					// Runs before the send attempt, so the played count grows for every recipient,
					// including those whose send fails or is skipped.
					PlayerDataSingleton.getInstance().addChallengesPlayed();

			     	 try {
			     		 // A recipient missing from the challenges map has a null id. Throwing
			     		 // here skips both the send and the counter, jumps to the catch below, and
			     		 // the loop moves on to the next recipient.
			     		 if(challengeid == null){
			     			 throw new ApiException();
			     		 }
			     		msgResult = msgApi.sendVerboseNotificationMessage_json(messagingKey);

	                        // The counter is logged only after the send call returns without an
	                        // exception.
	                        Counter count = new Counter();
                        count.execute(new String[]{"user_social"/*Counter Type*/,
                                    "message_send"/*Counter Short Name*/,
                                    "social_network"/*Channel Short Name*/
                                    ,"challenge_request", PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/
                                    , challengeid /*Id1*/, GameDataSingleton.getInstance().getGameId()/*GameId*/
                                    , reciepients[i] , notiMsg.albumName/*AlubumName*/, ""});
			     		Log.i("Send challengge", "Sent the notification: " + msgResult.toString());

			     	} catch (Exception e) {
			     		Log.i("Send challengge", "Exception while sending the notification: ");
			     		e.printStackTrace();
			     	}
				}

			    // Saves player data once after the loop, which keeps the played-challenge count
			    // added above.
			    SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs on the UI thread; the listener always gets the result, and the toast shows only on
	 * success unless sent from the skip button.
	 */
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(challengeListener != null){
			challengeListener.onChallengeSent(this.ch, result);
		}

		// Boolean.TRUE.equals treats a null result as failure.
		if(!isChallengeSentFromSkipButton && Boolean.TRUE.equals(result))
			Toast.makeText(ctx, "Challenges sent!!", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Callback run on the UI thread with the challenge and the sendChallenge result.
	 */
	public interface SendChallengeListener{
		public void onChallengeSent(Challenge challenge, boolean challengeSent);
	}

}
