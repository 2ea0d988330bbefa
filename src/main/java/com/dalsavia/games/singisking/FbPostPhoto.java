/*
 * Uploads a bitmap to the signed-in user's Facebook photos with a fixed message, using the active
 * Facebook SDK session, and reports the outcome to an optional FbPicPosted listener.
 */
package com.dalsavia.games.singisking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.singisking.counters.Counter;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;

public class FbPostPhoto {

	private String TAG = "FbPostPhoto";
	public interface FbPicPosted {
		  public void onErrorOfPicPost();
		  public void onSuccessfulPost();
	}
	
	private FbPicPosted fbPicPosted ;

	public FbPicPosted getFbPicPosted() {
		return fbPicPosted;
	}


	public void setFbPicPosted(FbPicPosted fbPicPosted) {
		this.fbPicPosted = fbPicPosted;
	}


	/**
	 * Without an active session this only logs, and no listener is called. The bitmap itself is
	 * sent in the request as the picture parameter.
	 */
	public void postPhoto(Bitmap bitmap) {
		Session s = Session.getActiveSession();
		
		if (s != null) {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] data = baos.toByteArray();
			
			Request.Callback callback = new Request.Callback() {
			    @Override
			    public void onCompleted(Response response) {
			        Log.d(TAG, response.toString());
	
			        FacebookRequestError error = response.getError();
					if (error != null) {
						Log.i(TAG, "JSON not posted " + error.getErrorMessage());
						if(fbPicPosted!=null)
							fbPicPosted.onErrorOfPicPost();
					} 
					else {
						
						
						// The share counter is recorded only when a listener is set.
						if(fbPicPosted!=null){
							fbPicPosted.onSuccessfulPost();
							new Counter().execute( "user_social" , "message_send","social_network",
					                "score_share" , PlayerDataSingleton.getInstance().getPlayerId(),"" , "" , "" , "" , "");
						}
						Log.i(TAG, "JSON posted ");

					}

			    }
			};

			// Sizes the bundle for its two entries, the message and the picture.
			Bundle params = new Bundle(2);
			params.putString("message", "From the latest Bollywood hits to regional favourites to good old english rock and roll, this is a game for any music lover. Play Song Quest Now! : http://short.example/play");
			params.putParcelable("picture", bitmap);

			Request request = new Request(s, "/me/photos", params, HttpMethod.POST, callback);
			request.setCallback(callback);
			// Returns at once; the callback runs later, when the request completes.
			request.executeAsync();		
		} else {
			Log.d(TAG, "Session not open");
		}
	}
}
