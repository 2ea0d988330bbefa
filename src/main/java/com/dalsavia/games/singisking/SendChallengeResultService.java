/*
 * Sends a challenge-result push notification to one recipient on the IntentService worker thread.
 * The recipient id comes from the intent's "recipents" extra. The payload is encoded from the
 * NotiMessage already stored in GameDataSingleton, so the caller must set that message before
 * starting the service. The request goes through MessagingApi with the GCM project id and the base
 * path from LeanplumVariables.
 */
package com.dalsavia.games.singisking;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.client.MessagingApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.singisking.NotiMessage.NotificationMessage;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendChallengeResultService extends IntentService {

	public SendChallengeResultService() {
		super("SendChallengeResultService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//Send challenge result to challenger
		Log.d("SendChallengeResultService:onHandleIntent", "message to be sent");
		Bundle b = intent.getExtras();
		// MessagingKey takes a list of ids; here it holds the single recipient.
		List<String> bsbIds = new ArrayList<String>();
        bsbIds.add(b.getString("recipents"));

        NotificationMessage.NotiMessage notiMsg =GameDataSingleton.getInstance().getNotiMsg();
   		Map<String, String> message = NotificationMessage.encodeGCMPaylod(getApplicationContext(), notiMsg);

		MessagingKey messagingKey = new MessagingKey();
		messagingKey.setBsbKey(bsbIds);
		messagingKey.setMessage(message);
		messagingKey.setProjectId(SQAppDataMgr.getGcmprojectid());

		MessagingApi msgApi = new MessagingApi();
         msgApi.setBasePath(LeanplumVariables.getInstance().messagingApiBasePath);

     	 // Failures are only logged; there is no retry and nothing is reported back to the caller.
     	 try {


     		MessagingOperationResultSummary msgResult = msgApi.sendVerboseNotificationMessage_json(messagingKey);
     		Log.i("Send challengge", "Sent the notification: " + msgResult.toString());

     	} catch (ApiException e) {
     		Log.i("Send challengge", "Exception while sending the notification: " + e.getMessage());
     		e.printStackTrace();
     	}
     	catch (Exception e) {
     		Log.i("Send challengge", "Exception while sending the notification: " + e.getMessage());
     		e.printStackTrace();
     	}

	}
 }
