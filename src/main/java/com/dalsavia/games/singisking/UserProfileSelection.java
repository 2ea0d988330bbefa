/*
 * Runs the screen where a new player picks a badge avatar from a horizontal gallery and types a
 * name, then saves both locally and to the profile service before moving to the dashboard.
 * onCreate wires the avatar gallery and a filtered name field. The field's watcher shows the play
 * button only once a name and an avatar are both present, and ButtonOnClick then uploads the
 * avatar, stores the name and advances. A second path waits for both registration and a session
 * callback, shows a sync dialog, runs the data and language-preference tasks, and leaves for the
 * home screen when onUpdateOfLanguagePreference reports back. The shared pdia dialog is created,
 * shown and dismissed across these callbacks, and each of them checks it for null before use.
 */
package com.dalsavia.games.singisking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.sdk.appserver.user.impl.PlayerImpl;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserProfileSelection extends FragmentActivity implements
		SocialNetworkListener, SessionMgr.SessionListener, OnInternetConnection,SendLanguagePreferences.OnUpdateOfLanguagePreference {

	int avatarSelected = 0;
	/**
	 * Last name text seen by afterTextChanged; every edit overwrites it.
	 */
	String text = " ";
	BSBProfileUser mBSBUser;
	private ProgressDialog pdia;
	private final static String FB_APP_SECRET = LeanplumVariables.getInstance().FB_APP_SECRET;
	private LeanplumActivityHelper helper;
	private final static String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	private SQDb db;
	private EditText nameText;
	private Gallery avatarChooserList;
	private AvatarChooser avatarChooser;
	private String bsbId;
	private SocialNetwork mBSB;
	Handler mHandler;
	/**
	 * userLoginComplete does nothing until both this and userSessionReady are true.
	 */
	public boolean userRegistered;
	static SocialNetworkListener Listener;
	int MAX_NUM_BATCHES = 17;
	/**
	 * Badge drawables indexed by gallery position; onItemSelected uses them as backgrounds, so
	 * their order must match AvatarChooser's own array.
	 */
	private Integer[] imageIds = {
			  R.drawable.badge1,
			  R.drawable.badge2,
			  R.drawable.badge3,
			  R.drawable.badge4,
			  R.drawable.badge5,
			  R.drawable.badge6,
			  R.drawable.badge7,
			  R.drawable.badge8,
			  R.drawable.badge9,
			  R.drawable.badge10,
			  R.drawable.badge11,
			  R.drawable.badge12
			  
	};

	LoginType loginType = LoginType.DEFAULT;
	private List<String> loginList= new ArrayList<String>();
	private boolean userSessionReady=false;
	private CheckInternetConnection connReceiver = new CheckInternetConnection(
			this);
	

	/**
	 * Creates the Leanplum helper lazily on first use, so onPause, onResume and onStop share one
	 * instance.
	 */
	private LeanplumActivityHelper getHelper() {
        if (helper == null) {
                helper = new LeanplumActivityHelper(this);
        }
        return helper;
}
	@Override
	public void onStart() {
  		super.onStart();
  		EasyTracker.getInstance().activityStart(this); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guest_login_page_v2);
		setupAvatarChooser();
		mHandler = new Handler();
		db = SQResource.getDb();

		// If the profile network config is incomplete, the error is only printed and mBSB stays
		// null; storeNameOnServer later catches the resulting NullPointerException.
		try {
			mBSB = new BSB(this, this);
		} catch (IncompleteConfigException e1) {
			e1.printStackTrace();
		}

		nameText = (EditText) findViewById(R.id.nameText);

		// only letters and digits are allowed in the player name
		InputFilter filter = new InputFilter() {

			// Rejects the whole inserted chunk when any character is not a letter or digit:
			// returning "" drops it, and returning null keeps the input unchanged. For example,
			// pasting "ab#c" inserts nothing and shows a toast, while "abc1" is accepted.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						Toast.makeText(UserProfileSelection.this,
								"Please do-not enter special charaters.",
								Toast.LENGTH_SHORT).show();
						return "";
					}
				}
				return null;
			}
		};
		// Runs after the character filter and caps the name at 8 characters, so a longer input is
		// cut to fit rather than rejected.
		InputFilter lengthFilter = new InputFilter.LengthFilter(8);
		nameText.setFilters(new InputFilter[] { filter, lengthFilter });
		hidePlayButton();
		nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameText.setHint("Enter your name");
				} else {
					if (nameText.getText().length() == 0) {
						nameText.setHint("Enter your name");
					}
				}
			}
		});
		nameText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Shows the play button only when the name has at least one non-whitespace character
			// and an avatar id other than -1 has been chosen; otherwise it hides the button.
			public void afterTextChanged(Editable s) {

				text = s.toString();
				if (text.length() > 0
						&& PlayerDataSingleton.getInstance().getAvatarId() != -1
						&& text.replaceAll("\\s", "").length() > 0) {
					showPlayButton();
				} else {
					hidePlayButton();
				}
			}
		});
		nameText.setSelected(false);

	}

	private void setupAvatarChooser() {
		avatarChooserList = (Gallery) findViewById(R.id.avatar_chooser_view);
		List<Integer> badgesList = new ArrayList<Integer>();
		for (int i = 0; i < MAX_NUM_BATCHES; i++)
			badgesList.add(1);

		Log.d("AvatarChooser", "Width : "
				+ avatarChooserList.getLayoutParams().width);
		Log.d("AvatarChooser", "Height : "
				+ avatarChooserList.getLayoutParams().height);

		avatarChooser = new AvatarChooser(this);
		avatarChooserList.setAdapter(avatarChooser);

		avatarChooserList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Shrinks every visible child to half the gallery height and grows the chosen
					// one to full height. With a 200px gallery, the others become 100x100 and the
					// selected one 200x200. Adding getFirstVisiblePosition to the child index maps
					// each child back to its adapter position for its background.
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// shrink all badges, then enlarge the selected one
						for (int i = 0; i < parent.getChildCount(); i++) {
							View childView = parent.getChildAt(i);
							childView.setLayoutParams(new Gallery.LayoutParams(
									avatarChooserList.getHeight() / 2,
									avatarChooserList.getHeight() / 2));
							childView.setBackgroundResource(imageIds[parent.getFirstVisiblePosition() + i]);

						}

						view.setLayoutParams(new Gallery.LayoutParams(
								avatarChooserList.getHeight(), avatarChooserList
										.getHeight()));
						view.setBackgroundResource(imageIds[position]);
						// Avatar ids are one-based: gallery position 0 stores id 1, and position
						// 11 stores id 12.
						PlayerDataSingleton.getInstance().setAvatarId(
								position + 1);

					}

					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("AvatarChooser", "Nothing is selected");

					}
				});
	}

	@Override
	public void onBackPressed() {
		// Leaves for the home screen instead of returning to whatever activity lies beneath this
		// one.
		super.onBackPressed();
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		finish();
	}

	private void hidePlayButton() {
		findViewById(R.id.macButton).setVisibility(View.INVISIBLE);
	}

	private void showPlayButton() {
		findViewById(R.id.macButton).setVisibility(View.VISIBLE);
	}

	/**
	 * The name goes into the singleton before setPlayerData, so the local database copy and the
	 * server copy carry the same name.
	 */
	void updateNameAndAvatar(){
		PlayerDataSingleton.getInstance().setFirstName(nameText.getText().toString());
		db.setPlayerData(PlayerDataSingleton.getInstance());
		storeNameOnServer();
	}
	
	void storeNameOnServer(){
		// Any failure here, including a missing network object or current user that surfaces as a
		// NullPointerException, is only printed, so the player moves on even if the name never
		// reaches the server.
		try{mBSBUser = (BSBProfileUser) mBSB.getCurrentUser();
		mBSBUser.setFirstName(nameText.getText().toString());
		mBSBUser.store(getApplicationContext());
	
		
		}
		catch(NullPointerException e){
			e.printStackTrace();
			
		} catch (IllegalLoginStateException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		} catch (StorageException e) {
			e.printStackTrace();
		} catch (StorageSpaceException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The avatar upload starts before the name check, so it runs even when an empty name keeps the
	 * player on this screen.
	 */
	public void ButtonOnClick(View v) {
		if (v.getId() == R.id.macButton) {

						new SetAvatarOnServer().execute("");
			
			if (nameText.getText().length() == 0) {
				Toast.makeText(this, "Please enter palyer name.",
						Toast.LENGTH_SHORT).show();
			} else {
				// Tracking errors are swallowed so analytics cannot stop the player from leaving
				// the screen.
				try {
					// Leanplum
					Leanplum.track("ftue_avatar_done");
				} catch (Exception e) {
					e.printStackTrace();
				}

				updateNameAndAvatar();
				// Marks the login/avatar step of the first-time flow as done before opening the
				// dashboard and finishing this activity.
				SQFtueState.setFTUEOver(getApplicationContext(),
						SQFtueState.FTUE_LOGIN_AVATAR);
				Intent intent = new Intent(this, DashboardActivity.class);
				startActivity(intent);
				finish();
			}

		}

	}

	public void onLogout(SocialNetwork network) {
	}

	public void onLogin(SocialNetwork network) {
		Log.d("on login network id: ",network.getNetworkId());
		try {
			
			// For any network other than "FB", the "DEVICE" entry is dropped from loginList and
			// the network's current user is cached.
			if(!"FB".equals(network.getNetworkId())){
				loginList.remove("DEVICE");
				mBSBUser = (BSBProfileUser) network.getCurrentUser();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	
	}

	public void onNewPermission(SocialNetwork network) {

	}

	/**
	 * Clearing the shared dialog here makes a later callback create a fresh one.
	 */
	public void onError(SocialNetwork network, Exception e) {
		if (pdia != null) {
			pdia.dismiss();
			pdia = null;
		}

		Toast.makeText(this, "Bad Internet connection. Try again after sometime.", Toast.LENGTH_SHORT).show();

	}

	public void onUpdateUser(SocialNetwork network) {

	}

	 /**
	  * Sets a repeating, non-waking RTC alarm that starts RefreshTokenService with the player id.
	  * The start time is the current hour with minutes, seconds and milliseconds cleared: 14:37:12
	  * becomes 14:00:00, which is already past, so the first run is due at once and later runs
	  * follow about every 15 minutes. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier
	  * pending intent instead of adding a second one.
	  */
	 void scheduleGCMRefreshService(){
		 
		 Log.d("GuestLoginActivity", "scheduleGCMRefreshService");
	 
		AlarmManager m = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar TIME = Calendar.getInstance();
		
		TIME.set(Calendar.MINUTE,0);
		TIME.set(Calendar.SECOND,0);
		TIME.set(Calendar.MILLISECOND,0);
	
		Intent msgIntent = new Intent(getApplicationContext(),RefreshTokenService.class);
		msgIntent.putExtra("REFRESH_TOKEN", PlayerDataSingleton.getInstance().getPlayerId());
		PendingIntent service = PendingIntent.getService(getApplicationContext(),0, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// refresh every 15 minutes
		m.setInexactRepeating(AlarmManager.RTC, TIME.getTime().getTime(),AlarmManager.INTERVAL_FIFTEEN_MINUTES,service);
	 }
	 
	 /**
	  * Returns without effect until both userRegistered and userSessionReady are true. It then
	  * dismisses any showing dialog, starts the user and player data tasks, shows a
	  * non-cancellable "Syncing..." dialog and begins the language preference upload, whose
	  * callback closes the dialog.
	  */
	 private void userLoginComplete(){
		Log.v("userLoginComplete", "Login complete, opening language chooser fragment");
       if(userRegistered && userSessionReady){
        	try {
				if (pdia != null && pdia.isShowing()) {
					pdia.dismiss();
					pdia = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	new GetUserData().execute("");
        	new GetPlayerData().execute("");
        	if (pdia != null) {
				pdia.setCancelable(false);
				pdia.setCanceledOnTouchOutside(false);
				pdia.setMessage("Syncing...");
				pdia.show();
			} else {
				pdia = new ProgressDialog(this);

				pdia.setCancelable(false);
				pdia.setCanceledOnTouchOutside(false);
				pdia.setMessage("Syncing...");
				pdia.show();
			}
        	SendLanguagePreferences languagePreferences = new SendLanguagePreferences(this, this);
        	languagePreferences.execute("");
        	
 }
 	}
	 
	 /**
	  * Asks the shared session manager to start a session; the answer arrives in
	  * onSessionResponse.
	  */
	 private void initUserSession(){
		 SQAppDataMgr.getInstance().getsMgr().InitiateSession(this);
	 }
	 
	 
	/**
	 * Uploads the current avatar id. The result is always null, and errors are only logged.
	 */
	private class SetAvatarOnServer extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// The cast and setter sit inside the try, so a player of another type, or a null one,
			// only prints a stack trace.
			Player player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
			try {
				
				((PlayerImpl) player).setAvatarId(PlayerDataSingleton.getInstance().getAvatarId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	/**
	 * Supplies one ImageView per badge drawable, sized to half the gallery height to match the
	 * unselected badges in onItemSelected.
	 */
	private class AvatarChooser extends BaseAdapter {
		private Context mContext;
		private Integer[] mImageIds = {
				  R.drawable.badge1,
				  R.drawable.badge2,
				  R.drawable.badge3,
				  R.drawable.badge4,
				  R.drawable.badge5,
				  R.drawable.badge6,
				  R.drawable.badge7,
				  R.drawable.badge8,
				  R.drawable.badge9,
				  R.drawable.badge10,
				  R.drawable.badge11,
				  R.drawable.badge12
				  
		};

		public AvatarChooser(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public void refreshList() {
			Log.d("AvatarChooser", "Refreshing List");
			notifyDataSetChanged();
		}

		/**
		 * Builds a new ImageView on every call instead of reusing the passed view, and FIT_XY
		 * stretches the drawable over the square.
		 */
		public View getView(int index, View view, ViewGroup viewGroup) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[index]);
			i.setLayoutParams(new Gallery.LayoutParams(avatarChooserList
					.getHeight() / 2, avatarChooserList.getHeight() / 2));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return i;
		}
	}

	enum LoginType {

		DEFAULT, MAC_LOGIN, FB_LOGIN, GOOGLE_LOGIN

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();
		 EasyTracker.getInstance().activityStop(this);
		
	}
	@Override
	public void onSessionResponse(boolean status, String session) {
		Log.d("onSessionResponse","User session status: "+status);
		if(status){
		userSessionReady=true;
		userLoginComplete();
		}else{
			if (pdia != null) {
				pdia.dismiss();
				pdia = null;
			}
			Toast.makeText(this,
					"Session not created. Try again after sometime.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		getHelper().onPause();
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();
		
	}
	@Override
	public void onInternetConnectionCheck(boolean isConnected) {
		new Handler().post(new Runnable() { 
			
			public void run() { 
			} 
		}); 
		
	}
	@Override
	public void onUpdateOfLanguagePreference(boolean isSuccessful) {
		// Dismisses the sync dialog shown by userLoginComplete before deciding where to go.
		if(pdia !=null && pdia.isShowing()){
			pdia.dismiss();
		}
		if(isSuccessful){
			moveToHomescreen();
		}else{ //on failure move forward if the album list is in memory, else show an error
			if(UserAlbumStore.getInstance().getAllPlayList()!=null){
				moveToHomescreen();
			}else{
				Toast.makeText(this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
		
	/**
	 * Finishing keeps this screen off the back stack once the home screen opens.
	 */
	private void moveToHomescreen(){
		Intent i = new Intent(this, HomeScreenActivity.class);
		startActivity(i);
		finish();
	}
}
