/*
 * Runs a Facebook sign-in and then links the Facebook account to the game's player records. login
 * builds the config, shows a blocking progress dialog and starts the Facebook flow. The host
 * activity must pass its onActivityResult calls here, and the SocialNetworkListener callbacks then
 * move the flow on: onLogin asks once for publish permission, and either onLogin or
 * onNewPermission reaches onFbLoginComplete. That method reports login success to OnFacebookLogin
 * and starts RegisterFBData, which associates the accounts through UserStorageClient, copies
 * profile fields into the BSB user and PlayerDataSingleton, saves the friend list and player data,
 * and reports again through onCompletionOfRegisterFB. The progress dialog in pdia is shared by
 * these steps, and each step dismisses or replaces it.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.wordnik.swagger.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookLogin implements SocialNetworkListener {

	private FBConfig mFBConfig = null;
	private Facebook mFacebook = null;
	private SocialUser fbUser = null;
	/**
	 * Set by login only when the BSB session is already logged in; otherwise it stays null, and
	 * RegisterFBData then skips association and reports false.
	 */
	private BSBProfileUser mBSBUser;
	private Activity activity;
	private ProgressDialog pdia = null;
	private OnFacebookLogin onFacebookLogin;

	/**
	 * Holds what requestPublishPermissions returned; when it is true, onLogin stops and the flow
	 * waits for onNewPermission.
	 */
	private boolean pubPermRes = true;
	/**
	 * Makes onLogin request publish permission only on its first call.
	 */
	private boolean pubPermRquested = false;
	/**
	 * Set once registration starts and never cleared in this class, so onFbLoginComplete gets past
	 * its guard at most once per FacebookLogin instance.
	 */
	private boolean registerFBDATARunning = false;
	
	public FacebookLogin(Activity activity, OnFacebookLogin onFacebookLogin) {
		this.activity = activity;
		this.onFacebookLogin = onFacebookLogin;
	}

	/**
	 * Any exception while building the config, the BSB check or the Facebook object is caught and
	 * reported as onFacebookLogin(false), so the caller hears back even when login never starts.
	 */
	public void login() {
		try {
			
		
		//Create progress dialog
		pdia = new ProgressDialog(activity);
		// Back and outside touches cannot close the dialog, so it stays up until a later callback
		// dismisses it.
		pdia.setCancelable(false);
		pdia.setCanceledOnTouchOutside(false);
		pdia.setMessage("Syncing Friends...");
			
		// Create social network configurations
		mFBConfig = new FBConfig(LeanplumVariables.getInstance().FB_APP_ID, 
				LeanplumVariables.getInstance().FB_APP_SECRET, 
				// What data to retrieve from the user
				Arrays.asList(FacebookScope.FB_EMAIL, FacebookScope.FB_USER_ABOUT_ME, FacebookScope.FB_FRIENDS_PHOTOS, FacebookScope.FB_PUBLISH_ACTIONS, FacebookScope.FB_USER_BIRTHDAY, FacebookScope.FB_USER_LOCATION));
	
		//Check if user is logged into BSB
		BSB mBsb = new BSB(activity, this);
		// The BSB user is captured before the Facebook login so that RegisterFBData can later link
		// both accounts.
		if(mBsb.isLoggedIn())
		{
			Log.d("FacebookLogin", "Logged into BSB");
			mBSBUser = (BSBProfileUser) mBsb.getCurrentUser();
		}
			
		mFacebook = new Facebook(activity, this, mFBConfig);
		pdia.show();
		
		mFacebook.login();
		} 
		catch (Exception e) {
			e.printStackTrace();
			if (onFacebookLogin != null)
		        onFacebookLogin.onFacebookLogin(false);
		    
		}
		
	}
	
	/**
	 * The host activity must call this with its own onActivityResult arguments; before login has
	 * created mFacebook the call does nothing. The old dialog is dismissed before the result is
	 * passed on, and a new one is shown afterwards while the session finishes; a failure to show
	 * it is only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mFacebook!=null)
		{
			if (pdia != null) { pdia.dismiss(); pdia = null;}
			mFacebook.onActivityResult(requestCode, resultCode, data);
			try
			{
				pdia = new ProgressDialog(activity);
			 	pdia.setMessage("Syncing FB...");
			 	pdia.show();
			}
			catch(Exception e) {e.printStackTrace();}
		}
			
	}
		
	public interface OnFacebookLogin {
		//Call back method. Invoke when facebook login is complete 
		public void  onFacebookLogin(boolean facebookLoginStatus );
		
		//Call back method. Invoke when register FB data is complete 
		public void onCompletionOfRegisterFB( boolean status );
	}
	

	/**
	 * On the first call this asks for publish permission: if the request returns true it returns,
	 * and the flow resumes in onNewPermission; otherwise it carries on at once. Later calls skip
	 * the request and go straight on. A failure to read the current user is only logged, because
	 * onFbLoginComplete reads the user again from mFacebook.
	 */
	@Override
	public void onLogin(SocialNetwork network) {
		Log.d("FacebookLogin", "In onLogin()");
		if (!pubPermRquested) {
			pubPermRquested = true;
			pubPermRes = ((Facebook)network).requestPublishPermissions();
			if (pubPermRes) {
				return;
			}
		} 
		if (pubPermRes && !pubPermRquested) {
			return;
		}
		
		if (pdia != null) { pdia.dismiss(); pdia = null;}
		try {
			fbUser = network.getCurrentUser();
		} catch (IllegalLoginStateException e) {
			e.printStackTrace();	
		} catch (NetworkErrorException e) {
			e.printStackTrace();	
		}
		
		onFbLoginComplete();
	}
	
	
	/**
	 * Handler binds to the calling thread's Looper and only queues the Runnable, so
	 * onFacebookLogin(true) below runs before RegisterFBData is started. If an earlier step such
	 * as getCurrentUser throws, the listener gets false instead.
	 */
	private void onFbLoginComplete() {
		   try
		   {
			   // onLogin and onNewPermission can both reach this method, and this guard lets
			   // registration start only once.
			   if( registerFBDATARunning == true) return;
			   registerFBDATARunning = true;

			
				if (pdia != null) { 
					if(pdia.isShowing())
						pdia.dismiss(); 
					pdia = null;
				}	
			
			   Log.d("onFbLoginComplete", "Sync friends");
			    
			    
			   fbUser = mFacebook.getCurrentUser();
			    
			   //Register the FB data
			   Handler mHandler = new Handler();
			   mHandler.post(new Runnable() {
					public void run() {
							// Creates a new task on each run, because an AsyncTask instance can
							// execute only once.
							new RegisterFBData().execute(new String[] {"FB"});
						    Log.d("onLogin", "Response recieved from facebook: " + fbUser.getFirstName());
						    Log.d("onLogin", "Response recieved from facebook: " + fbUser.getFirstName());
					}
			   });
		
			   if (onFacebookLogin != null)
			        onFacebookLogin.onFacebookLogin(true);
	            
		   }
		   catch(Exception e) 
		   {
			   e.printStackTrace();
			   if (onFacebookLogin != null)
			        onFacebookLogin.onFacebookLogin(false);
		   }
	}


	
	
	/**
	 * Runs on a worker thread and reports through onCompletionOfRegisterFB. A null fbUser skips
	 * all work and yields true. A missing BSB user or a failed association yields false.
	 */
	private class RegisterFBData extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Filled by fetchFBData, either from the list cached with fbUser or from Facebook.
		 */
		private List<String> friendIds;
		private BSBProfileUser bsbUser;
		
		/**
		 * The order matters. fbUser is associated with the current player id first, and the nid on
		 * the returned user is then used to associate the BSB user, so the BSB record points at
		 * the linked Facebook account.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			if(fbUser!=null){
			  	UserStorageClient userStore = null;
				Log.v("fb User",fbUser.toString());

				try {
				 userStore = new UserStorageClient(activity);
				} catch (IncompleteConfigException e1) {
				 e1.printStackTrace();
				}
				try {
				    if (mBSBUser != null) {
						
				    	 fbUser = userStore.associate(fbUser, PlayerDataSingleton.getInstance().getPlayerId());
				    	 mBSBUser = (BSBProfileUser) userStore.associate(mBSBUser, fbUser.getNid());

						} 
						else {
							Log.d("doInBackground", "bsb user returned null");
						 }

				} catch(Exception e){
				     e.printStackTrace();
				     return false;
				}
				
				
				    Log.v("Get user","setting fb user details to player data");
					
				    //first set the data in the BSB user from FB user	 
					if (mBSBUser == null) return false;
					
						
					// Each listed field is overwritten with the Facebook value, nulls included,
					// before the user is stored locally; a storage failure is only logged and the
					// sync carries on.
					mBSBUser.setFirstName(fbUser.getFirstName());
					mBSBUser.setMiddleName(fbUser.getMiddleName());
					mBSBUser.setLastName(fbUser.getLastName());
					mBSBUser.setEmail(fbUser.getEmail());
					mBSBUser.setBirthdate(fbUser.getBirthdate());
					mBSBUser.setGender(fbUser.getGender());
					mBSBUser.setNickName(fbUser.getNickName());
					mBSBUser.setImageUrl(fbUser.getImageUrl());
					// save the user in local storage
					try {
						mBSBUser.store(activity);
					} catch (IncompleteConfigException e) {
						e.printStackTrace();
					} catch (StorageException e) {
						e.printStackTrace();
					} catch (StorageSpaceException e) {
						e.printStackTrace();
					}		
					Log.d("User fb image", String.valueOf(fbUser.getImageUrl()));
						
					try {
						 // Names are first set from the BSB user and then replaced by the Facebook
						 // names where those are non-null; the player id becomes the BSB user's
						 // nid.
						 PlayerDataSingleton.getInstance().setFirstName(mBSBUser.getFirstName());
						 PlayerDataSingleton.getInstance().setSecondName(mBSBUser.getLastName());
						 PlayerDataSingleton.getInstance().setUser(mBSBUser);
						 PlayerDataSingleton.getInstance().setPlayerId(mBSBUser.getNid());
						 PlayerDataSingleton.getInstance().setFbUser(fbUser);
					 	
					 	if (fbUser.getFirstName() != null) {
					 		PlayerDataSingleton.getInstance().setFirstName(fbUser.getFirstName());
					 	}
					 	
					 	if (fbUser.getLastName() != null) {
					 		PlayerDataSingleton.getInstance().setSecondName(fbUser.getLastName());
					 	}
						 
						// The picture path is fixed inside the app-private data directory, so
						// every sync downloads to the same file, and the path is saved with the
						// player data before the download finishes.
						Context c = GameDataSingleton.getInstance().context;
						 File d = c.getDir("data", Context.MODE_PRIVATE);
						 File myFile = new File(d, String.valueOf("profilePicture"));
					
					 	PlayerDataSingleton.getInstance().setProfilePicLocation(myFile.getAbsolutePath());
						SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
						SQResource.getDb().setPlayeBuddySingleton(PlayerBuddySingleton.getInstance());
						
						
						// get the friends list and fill in the player buddy singleton
						fetchFBData(userStore);
						
						// The picture download starts last, after the friends are saved; an
						// exception from any step in this block makes the task return false.
						DownloadFile downloadProfilePic = new DownloadFile();
						downloadProfilePic.setUrl(fbUser.getImageUrl());
						downloadProfilePic.setDest(myFile.getAbsolutePath());
						downloadProfilePic.execute("");
						 
						 
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					
					
			}
			return true;
		}
	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}
		
		/**
		 * Runs on the main thread. Only on success is the device-level Facebook login flag set and
		 * persisted; an exception here still leads to onCompletionOfRegisterFB(false).
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				super.onPostExecute(result);
	
				if (result) {
					Log.v("Facebook Login","Facebook Login complete");
		
					PlayerDataSingleton.getInstance().setDevie_fb_login(true);
					SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
					
								if (onFacebookLogin != null)
									onFacebookLogin.onCompletionOfRegisterFB(true);
			} else {
					if (onFacebookLogin != null)
						onFacebookLogin.onCompletionOfRegisterFB(false);
							
				  }
		}  catch(Exception e){
			  e.printStackTrace();
			  if (onFacebookLogin != null)
					onFacebookLogin.onCompletionOfRegisterFB(false);
		}
	
	}
		
   /**
    * Runs on the worker thread from doInBackground. Friend ids cached with fbUser are used when
    * present; otherwise they come from Facebook and are stored back, and a failure to store them
    * is only logged. Each friend profile becomes a PlayerBuddy handed to PlayerBuddySingleton.
    */
   void fetchFBData(UserStorageClient userStore) {
		
			
			friendIds = fbUser.getFriendIds();
			
		 	if ( friendIds == null || friendIds.isEmpty()) {
			// If there are no cached friend nids stored on the BSB server get
			// friend list directly from Facebook
			friendIds = mFacebook.getFriends();
			// Remember the friend nids to avoiding having to fetch the
			// friend list from Facebook again
				try {
					userStore.storeFriendIds(fbUser.getNid(), friendIds);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			 }
				
			 final List<SocialUser> friends = mFacebook.getUsers(friendIds);
			
			
			PlayerDataSingleton.getInstance().setFirstName(fbUser.getFirstName());
			PlayerDataSingleton.getInstance().setSecondName(fbUser.getLastName());
			
			
			boolean status=false;
	
			
			List<PlayerBuddy> buddyList = new ArrayList<PlayerBuddy>();
			for(SocialUser friend: friends)
			{
				PlayerBuddy pb = new PlayerBuddy();
				pb.setFirstName(friend.getFirstName());
				pb.setLastName(friend.getLastName());
				pb.setImageUrl(friend.getImageUrl());
				pb.setUserID(friend.getNid());
				buddyList.add(pb);
				Log.d("setting user buddy", "buddy id:"+pb.getUserID());
			}
			PlayerBuddySingleton.getInstance().setFbBuddyList(buddyList);
	
			
		    //Save the player data, retrying on failure
				 int retries = 0;
					status = false;		
		  
					
		  
							PlayerDataSingleton.getInstance().setFbUser(fbUser);
			    		    int maxTry = 5;
							retries = 0;
							status = false;
							// Makes up to five save attempts, sleeping 500 ms before each one and
							// stopping at the first that does not throw. For example, two failures
							// and then a success make three attempts and about 1.5 s of sleep.
							// After five failures the loop ends with status false and the method
							// returns normally.
							while(retries<maxTry && status == false) {
								try
								{
									Thread.sleep(500);
									SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
									status = true;
									retries++;
								}
								catch(Exception e) { 
									 Log.d("BattleResult", "Fb sync failed");
									 status = false;
									 retries++;
								}
							
							}
							
		  
							
						 Log.v("Set user","User has been set in db");
		  
      }
		
	
}


	@Override
	public void onLogout(SocialNetwork network) {
		
	}

	@Override
	public void onUpdateUser(SocialNetwork network) {
		
	}

	/**
	 * Resumes the flow that onLogin paused after requesting publish permission.
	 */
	@Override
	public void onNewPermission(SocialNetwork network) {
		onFbLoginComplete();
		
		
	}

	
	
	/**
	 * The dialog is touched only on the UI thread. Apart from dismissing it, nothing happens here,
	 * and no OnFacebookLogin callback is made.
	 */
	@Override
	public void onError(SocialNetwork network, Exception e) {
		  activity.runOnUiThread(new Runnable() {
		    public void run() {
			try
			{
				if (  pdia != null && pdia.isShowing())
					pdia.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
    	});

	      
	} 
	
}
