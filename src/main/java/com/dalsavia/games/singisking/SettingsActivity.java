/*
 * Runs the settings screen: the player's profile picture and sign-in state, three collapsible
 * sections for languages, sound and about text, Facebook login, and the background music loop.
 * Language options get their availability from the game data's semicolon list and their starting
 * ticks from the player's stored selection. Each tap edits both langPrefs and that stored list,
 * and at least one language must stay ticked. onStop sends a changed list to the server on a
 * background task and saves the player data. Music follows the pause and resume callbacks, guarded
 * by loadingMusicOff.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.FacebookLogin.OnFacebookLogin;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.utils.CustomImages;
import com.leanplum.Leanplum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the header buttons and its own Facebook login
 * callback.
 */
public class SettingsActivity extends Activity implements OnClickListener,OnFacebookLogin {
	/**
	 * Looping player for the dashboard music; it is non-null only between a successful create in
	 * playDashboardMusic and the release in stopDashboardMusic.
	 */
	private MediaPlayer mp;
	/**
	 * Each open flag says whether its section is expanded; a header tap flips it and calls the
	 * matching set...Frame method.
	 */
	protected boolean musicSettingOpen = false;
	protected boolean soundSettingOpen = false;
	protected boolean aboutSettingOpen = false;
	/**
	 * Raw tokens from the game data's language string; availableLangList keeps only the codes 1 to
	 * 4 found among them.
	 */
	private String[] availablelangs;
	private List<Integer> availableLangList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so the no-title request and
		// the fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings_screen);
		
		try{			
			// Example: "1;3" splits to ["1","3"] and gives availableLangList [1, 3]. Tokens other
			// than "1" to "4" are skipped. If anything throws, the list stays empty, so no
			// language tap changes a flag and options 2 to 4 are hidden.
			availablelangs = GameDataSingleton.getInstance().getLanguagesAvailable().split(";");
			for (int i = 0; i < availablelangs.length; i++) { 
				if(availablelangs[i].equals("1")){
					availableLangList.add(new Integer(1));
				}else if(availablelangs[i].equals("2")){
					availableLangList.add(new Integer(2));
				}else if(availablelangs[i].equals("3")){
					availableLangList.add(new Integer(3));
				}else if(availablelangs[i].equals("4")){
					availableLangList.add(new Integer(4));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Every flag starts cleared; only codes found in the player's stored selection set them
		// again.
		langPrefs[0] = false;
		langPrefs[1] = false;
		langPrefs[2] = false;
		langPrefs[3] = false;
		
		// Each stored code from 1 to 4 marks index code minus 1 in both arrays, so a stored [2, 4]
		// sets indexes 1 and 3. Other codes leave the flags untouched.
		for (int i = 0; i < PlayerDataSingleton.getInstance().getLanguageSelection().size(); i++) { 
			if(Integer.valueOf(PlayerDataSingleton.getInstance().getLanguageSelection().get(i)) == 1) {
				langPrefsSelectedAlready[0] = true;
				langPrefs[0] = true;
			}else if(Integer.valueOf(PlayerDataSingleton.getInstance().getLanguageSelection().get(i)) == 2)  {
				langPrefsSelectedAlready[1] = true;
				langPrefs[1] = true;
			}else if(Integer.valueOf(PlayerDataSingleton.getInstance().getLanguageSelection().get(i)) == 3) {
				langPrefsSelectedAlready[2] = true;
				langPrefs[2] = true;
			}else if(Integer.valueOf(PlayerDataSingleton.getInstance().getLanguageSelection().get(i)) == 4) {
				langPrefsSelectedAlready[3] = true;
				langPrefs[3] = true;
			} 
		}
		
		// The activity is passed as the context and as the OnFacebookLogin listener that later
		// gets onFacebookLogin.
		fbLoginWorker= new FacebookLogin(this, this);
		
		// Listeners are attached before initUiData, which hides the Facebook button for players
		// already logged in through Facebook.
		setOnClickListerners();
		initUiData();
	}

	/**
	 * Index i holds the ticked state of language code i + 1, for the four option rows.
	 */
	boolean[] langPrefs = new boolean[4];
	/**
	 * Records which language codes were selected when the screen was created.
	 */
	boolean[] langPrefsSelectedAlready = new boolean[4];
	/**
	 * Set by a tap on any language option; onStop reads it to decide whether the list goes to the
	 * server.
	 */
	private boolean isLangPrefChanged = false;

	@Override
	protected void onStop() {
		super.onStop();
		// The server call runs only when a language tap happened. The player data is written to
		// the database on every stop.
		if(isLangPrefChanged){ 
			sendLangPrefToServer();
			
		}
		SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the Facebook worker so its login flow gets the answer from the
		// activity it started.
		if (fbLoginWorker!=null) {
			fbLoginWorker.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private FacebookLogin fbLoginWorker;

	
	
	/**
	 * Registers the activity itself for the home, Facebook, title and feedback views; onClick
	 * tells them apart by id.
	 */
	private void setOnClickListerners() {
		findViewById(R.id.home_button).setOnClickListener(this);
		findViewById(R.id.facebook_button).setOnClickListener(this);
		findViewById(R.id.settings_title).setOnClickListener(this);
		findViewById(R.id.header_settings_feedback).setOnClickListener(this);
		
	}
	
	/**
	 * Runs SWApp.changeLanguageSettings on a background thread so the call does not block the UI
	 * thread. The value to send is set with setLangPref before execute, not taken from the execute
	 * arguments.
	 */
	private class SendLangPref extends AsyncTask<String, Integer, Boolean>
	{
		private String langPref = "";
		
		

		public String getLangPref() {
			return langPref;
		}



		public void setLangPref(String langPref) {
			this.langPref = langPref;
		}



		@Override
		protected Boolean doInBackground(String... params) {
			try{
				Log.d("UserSettingsDismiss","Seding language preference change");
				// An SWAppException is logged with its stack trace, and the task still finishes.
				SWApp.changeLanguageSettings(langPref);
			}catch(SWAppException e) {
				Log.d("UserSettingsDismiss","Something went wrong trying to change language preferences");
				e.printStackTrace();
			}catch(Exception e){
				
			}
			return null;
		}
		
	}



	/**
	 * Joins the player's selection into a semicolon list: [1, 3] builds "1;3;" and the trailing
	 * semicolon is cut to leave "1;3". An empty selection stays "", because the endsWith check
	 * fails.
	 */
	private void sendLangPrefToServer() {
		String langPref = "";
		Log.d("UserSettingsDismiss", "Size of langPref :"+PlayerDataSingleton.getInstance().getLanguageSelection().size());
		for (int i = 0; i < PlayerDataSingleton.getInstance().getLanguageSelection().size(); i++) { 
			langPref=langPref.concat(PlayerDataSingleton.getInstance().getLanguageSelection().get(i)+";");
		}
		
		if(langPref.endsWith(";")){
			langPref=langPref.substring(0,langPref.length() - 1);
		}
		
		Log.d("UserSettingsDismiss", "LangPref string : " + langPref);
		
		Log.d("UserSettingsDismiss", "Calling language preference change api");
		
		SendLangPref worker = new SendLangPref();
		worker.setLangPref(langPref);
		// The "" argument is not read; doInBackground uses the value stored by setLangPref.
		worker.execute("");
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and the user-leave hint both stop the music. The loadingMusicOff guard makes the
		// second call a no-op, so the player is released only once.
		stopDashboardMusic();
	};
	
	@Override
	protected void onUserLeaveHint(){
	    super.onUserLeaveHint();
	    stopDashboardMusic();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume tries to start the music again; playDashboardMusic does nothing while a
		// player is already running or background sound is off.
		playDashboardMusic();
	}
	/**
	 * True while no music player is running. It turns false only after MediaPlayer.create succeeds
	 * and back to true when stopDashboardMusic releases the player.
	 */
	private boolean loadingMusicOff = true;
	void playDashboardMusic() { 
		if(loadingMusicOff){
			if( !PlayerDataSingleton.getInstance().isBgSoundOff() ){
				// MediaPlayer.create returns null when it fails. The flag then stays true, so a
				// later call can try again.
				mp = MediaPlayer.create(this, R.raw.dashboard_music);
				if(mp!=null){
					loadingMusicOff = false;
					mp.setLooping(true);
					mp.start();
				}
			}
		}
	}
	
	void stopDashboardMusic() {
		if(!loadingMusicOff)
		{
			loadingMusicOff = true;
			if(mp!=null){
				// The player is released and nulled rather than just paused, so the next
				// playDashboardMusic builds a new one.
				mp.release();
				mp = null;
			}
		}
	}
	
	void initUiData() { 
		ImageView profilePic = (ImageView) findViewById(R.id.player_image);
		File imgFile = new File(PlayerDataSingleton.getInstance().getProfilePicLocation());
		// A stored picture file is used only if it exists and decodes to a bitmap. Otherwise the
		// avatar resource for the player's avatar id is shown.
		if(imgFile.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			if(myBitmap!=null){
				profilePic.setBackgroundResource(R.drawable.fb_pic_bg);
				float density = getResources().getDisplayMetrics().density;
				// Four density-independent pixels turned into pixels: at density 2.0 this is 8,
				// used for both the view padding and the rounded border.
				int padding = (int)(4f*density);
				profilePic.setPadding(padding,padding, padding, padding);
				profilePic.setAdjustViewBounds(true);
				myBitmap = CustomImages.getRoundedBitmap(myBitmap,padding,0xFFFFFF00);
				profilePic.setImageBitmap(myBitmap);
			}else{
				int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
				profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
			}			
		}else{
			Log.d("ProfileActivity", "Setting Image");
			int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
			profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
		}
	
		
		TextView playerName = (TextView) findViewById(R.id.player_name);
		playerName.setText(PlayerDataSingleton.getInstance().getFirstName());
		TextView playerSignedIn = (TextView) findViewById(R.id.player_signin);
		// A player with no Facebook user is shown as a guest. A Facebook user means the login
		// button is hidden.
		if ( PlayerDataSingleton.getInstance().getFbUser() == null ) {
			playerSignedIn.setText("logged in as guest");
		}else{
			// Already logged in via Facebook, so the login button is not needed
			removeFacebookButton();
			playerSignedIn.setText("logged in via Facebook");
		}
		
		findViewById(R.id.settingsMusic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Header taps only flip the open flag; the frame method redraws the section to
				// match it.
				musicSettingOpen = !musicSettingOpen;
				setMusicFrame();
			}
		});
		findViewById(R.id.settingsSound).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				soundSettingOpen = !soundSettingOpen;
				setSoundFrame();
			}
		});
		findViewById(R.id.settingsAbout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				aboutSettingOpen = !aboutSettingOpen;
				setAboutFrame();
			}
		});
	
		// The music and sound frames start closed, so these calls redraw the option ticks from the
		// stored state and hide unavailable languages. The about frame keeps its layout state
		// until its first tap.
		setMusicOptionListeners();
		setMusicFrame();
		setSoundFrame();
		setSoundOptionListeners();
	}

	void setSoundOptionListeners() { 
		TextView settingsSoundOptionBG = (TextView)findViewById(R.id.settingsSoundOptionBG);
		TextView settingsSoundOptionFX = (TextView)findViewById(R.id.settingsSoundOptionFX);
		settingsSoundOptionBG.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				TextView sound = (TextView)v;
				// The stored background-sound flag is flipped first, so the tick, the redraw and
				// the music start or stop below all read the new value.
				PlayerDataSingleton.getInstance().setBgSoundOff(!PlayerDataSingleton.getInstance().isBgSoundOff());	
				if(!PlayerDataSingleton.getInstance().isBgSoundOff()){ 
					sound.setTextColor(Color.parseColor("#777777"));
					sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
				}else{	 
					sound.setTextColor(Color.parseColor("#777777"));
					sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
				}
				// Redraws both sound rows, including the background colour that this listener does
				// not set.
				setSoundSettings();
				if( PlayerDataSingleton.getInstance().isBgSoundOff() ) {
					stopDashboardMusic();
				}else{
					playDashboardMusic();
				}
			}
		});
		settingsSoundOptionFX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView sound = (TextView)v;
				// Effects sound only changes the stored flag and the row's look; no player is
				// started or stopped here.
				PlayerDataSingleton.getInstance().setFxSoundOff(!PlayerDataSingleton.getInstance().isFxSoundOff());	
				if( !PlayerDataSingleton.getInstance().isFxSoundOff() ){ 
					sound.setTextColor(Color.parseColor("#777777"));
					sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
				}else{	 
					sound.setTextColor(Color.parseColor("#777777"));
					sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
				}
				setSoundSettings();
			}
		});
	}
	
	/**
	 * Returns true when at least one of the four language flags is set, e.g. false only when all
	 * four are false.
	 */
	Boolean checkLanguageSelection(){
		Boolean selection=false;
		for (int i = 0; i < langPrefs.length ; i++) {
			if(langPrefs[i])
				selection=true;
		}
		
		return selection;
	}
	void showLangDialog() {
		LangDialog dialog = new LangDialog(this);
		dialog.show();
		
	}

	void setMusicOptionListeners() { 
		TextView music1 = (TextView)findViewById(R.id.settingsMusicOption1);
		TextView music2 = (TextView)findViewById(R.id.settingsMusicOption2);
		TextView music3 = (TextView)findViewById(R.id.settingsMusicOption3);
		TextView music4 = (TextView)findViewById(R.id.settingsMusicOption4);
		music1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				
				try{
					// A tap on a language code missing from availableLangList changes no flag and
					// no list, but the rows are still redrawn and the change flag is still set
					// below.
					if(availableLangList.contains(1)){
					langPrefs[0] = !langPrefs[0];
					// If this tap would clear the last ticked language, the flip is undone and
					// LangDialog is shown. The early return skips the redraw and leaves
					// isLangPrefChanged as it was.
					if(!checkLanguageSelection()){
						// At least one language must stay selected
						langPrefs[0] = !langPrefs[0];
						showLangDialog();
						return;
					}
					TextView music = (TextView)v;
					if( langPrefs[0] ){ 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
						// The player's stored selection is kept in step with langPrefs, so
						// sendLangPrefToServer and the next onCreate see the same choice.
						PlayerDataSingleton.getInstance().getLanguageSelection().add(new Integer(1));
					}else{	 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
						// The boxed Integer makes this remove an element equal to 1, not the
						// element at index 1.
						PlayerDataSingleton.getInstance().getLanguageSelection().remove(new Integer(1));
					}
					
					}
					// Redraws all four rows from langPrefs so their background colours match the
					// new ticks.
					setMusicSettings();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// Reached on every tap that is not undone by the at-least-one rule, including taps
				// on unavailable codes and taps that hit an exception.
				isLangPrefChanged = true;
			}
		});
		
		music2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Same toggle as option 1, for language code 2 at langPrefs index 1.
					if(availableLangList.contains(2)){
					langPrefs[1] = !langPrefs[1];
					if(!checkLanguageSelection()){
						langPrefs[1] = !langPrefs[1];
						showLangDialog();
						return;
					}
					TextView music = (TextView)v;
					if( langPrefs[1] ){ 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
						PlayerDataSingleton.getInstance().getLanguageSelection().add(new Integer(2));
					}else{	 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
						PlayerDataSingleton.getInstance().getLanguageSelection().remove(new Integer(2));
					}
					
					}
					setMusicSettings();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				isLangPrefChanged = true;
			}
		});	
		
		music3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Same toggle as option 1, for language code 3 at langPrefs index 2.
					if(availableLangList.contains(3)){
						langPrefs[2] = !langPrefs[2];
						if(!checkLanguageSelection()){
							langPrefs[2] = !langPrefs[2];
							showLangDialog();
							return;
						}
						TextView music = (TextView)v;
						if( langPrefs[2] ){ 
							music.setTextColor(Color.parseColor("#777777"));
							music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
							PlayerDataSingleton.getInstance().getLanguageSelection().add(new Integer(3));
						}else{	 
							music.setTextColor(Color.parseColor("#777777"));
							music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
							PlayerDataSingleton.getInstance().getLanguageSelection().remove(new Integer(3));
						}
						
					}
					setMusicSettings();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				isLangPrefChanged = true;
			}
		});
		
		music4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Same toggle as option 1, for language code 4 at langPrefs index 3.
					if(availableLangList.contains(4)){
					langPrefs[3] = !langPrefs[3];
					if(!checkLanguageSelection()){
						langPrefs[3] = !langPrefs[3];
						showLangDialog();
						return;
					}
					TextView music = (TextView)v;
					if( langPrefs[3] ){ 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
						PlayerDataSingleton.getInstance().getLanguageSelection().add(new Integer(4));
					}else{	 
						music.setTextColor(Color.parseColor("#777777"));
						music.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
						PlayerDataSingleton.getInstance().getLanguageSelection().remove(new Integer(4));
					}
					
					}
					setMusicSettings();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				isLangPrefChanged = true;
			}
		});
	}
	
	
	void setAboutFrame() { 
		if(aboutSettingOpen)
		{
			findViewById(R.id.settingsAbout).setBackgroundResource(R.drawable.rectangle_settings_inner_radius);
			findViewById(R.id.aboutSelect).setBackgroundResource(R.drawable.settings_up);
			findViewById(R.id.settingsAboutSelector).setVisibility(View.VISIBLE);
			TextView about_text = (TextView)findViewById(R.id.about_text);
			// LinkMovementMethod makes links in the HTML about text respond to taps. The text is
			// set again every time the section opens.
			about_text.setMovementMethod(LinkMovementMethod.getInstance());
	        about_text.setText(Html.fromHtml(getResources().getString(R.string.about)));
		}else{
			findViewById(R.id.settingsAbout).setBackgroundResource(R.drawable.rectangle_white);
			findViewById(R.id.aboutSelect).setBackgroundResource(R.drawable.settings_down);
			findViewById(R.id.settingsAboutSelector).setVisibility(View.GONE);
		}
	}
	
	void setSoundFrame() { 
		if(soundSettingOpen)
		{
			findViewById(R.id.settingsSound).setBackgroundResource(R.drawable.rectangle_settings_inner_radius);
			findViewById(R.id.soundSelect).setBackgroundResource(R.drawable.settings_up);
			findViewById(R.id.settingsSoundSelector).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.settingsSound).setBackgroundResource(R.drawable.rectangle_white);
			findViewById(R.id.soundSelect).setBackgroundResource(R.drawable.settings_down);
			findViewById(R.id.settingsSoundSelector).setVisibility(View.GONE);
			// Closing the sound section redraws both rows from the stored sound flags.
			setSoundSettings();
		}
	}
	
	void setSoundSettings()
	{
		TextView settingsSoundOptionBG = (TextView)findViewById(R.id.settingsSoundOptionBG);
		TextView settingsSoundOptionFX = (TextView)findViewById(R.id.settingsSoundOptionFX);
		
		// A sound that is on gets a tick and a grey background. A sound that is off gets the grey
		// tick and the item selector background.
		if( !PlayerDataSingleton.getInstance().isBgSoundOff() ){ 
			settingsSoundOptionBG.setTextColor(Color.parseColor("#777777"));
			settingsSoundOptionBG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			settingsSoundOptionBG.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			settingsSoundOptionBG.setTextColor(Color.parseColor("#777777"));
			settingsSoundOptionBG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			settingsSoundOptionBG.setBackgroundResource(R.drawable.settings_item_selector);
		}
		if( !PlayerDataSingleton.getInstance().isFxSoundOff() ){ 
			settingsSoundOptionFX.setTextColor(Color.parseColor("#777777"));
			settingsSoundOptionFX.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			settingsSoundOptionFX.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			settingsSoundOptionFX.setTextColor(Color.parseColor("#777777"));
			settingsSoundOptionFX.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			settingsSoundOptionFX.setBackgroundResource(R.drawable.settings_item_selector);
		}
	}

	void setMusicFrame() { 
		if(musicSettingOpen)
		{
			findViewById(R.id.settingsMusic).setBackgroundResource(R.drawable.rectangle_settings_inner_radius);
			findViewById(R.id.musicSelect).setBackgroundResource(R.drawable.settings_up);
			findViewById(R.id.settingsMusicSelector).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.settingsMusic).setBackgroundResource(R.drawable.rectangle_white);
			findViewById(R.id.musicSelect).setBackgroundResource(R.drawable.settings_down);
			findViewById(R.id.settingsMusicSelector).setVisibility(View.GONE);
			// Closing the language section redraws the rows and hides unavailable options.
			setMusicSettings();
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the screen was opened from the overflow menu, back returns to the activity named by
		// the className extra, loaded by reflection. Otherwise back goes to HomeScreenActivity.
		boolean isFromOverflowMenu = getIntent().getBooleanExtra("isFromOverflowMenu", false);
		if(isFromOverflowMenu){
			String className = getIntent().getStringExtra("className");
			Intent intent = null;
			try {
				// Class.forName throws ClassNotFoundException for an unknown name, and the catch
				// then hands off to the default back handling.
				intent = new Intent(this, Class.forName(className));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
				finish();
				return;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				super.onBackPressed();
			}
		}
		Intent intent = new Intent(this, HomeScreenActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
			finish();
	}
	
	void setMusicSettings() { 
		TextView music1 = (TextView)findViewById(R.id.settingsMusicOption1);
		TextView music2 = (TextView)findViewById(R.id.settingsMusicOption2);
		TextView music3 = (TextView)findViewById(R.id.settingsMusicOption3);
		TextView music4 = (TextView)findViewById(R.id.settingsMusicOption4);
		// Rows are drawn from langPrefs, not from the player's list. A ticked row gets the tick
		// icon and a grey background, an unticked one the grey tick and the selector.
		if( langPrefs[0] ){ 
			music1.setTextColor(Color.parseColor("#777777"));
			music1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			music1.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			music1.setTextColor(Color.parseColor("#777777"));
			music1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			music1.setBackgroundResource(R.drawable.settings_item_selector);
		}
		if( langPrefs[1] ){ 
			music2.setTextColor(Color.parseColor("#777777"));
			music2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			music2.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			music2.setTextColor(Color.parseColor("#777777"));
			music2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			music2.setBackgroundResource(R.drawable.settings_item_selector);
		}
		
		if( langPrefs[2] ){ 
			music3.setTextColor(Color.parseColor("#777777"));
			music3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			music3.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			music3.setTextColor(Color.parseColor("#777777"));
			music3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			music3.setBackgroundResource(R.drawable.settings_item_selector);
		}
		
		if( langPrefs[3] ){ 
			music4.setTextColor(Color.parseColor("#777777"));
			music4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_icon, 0);
			music4.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{	 
			music4.setTextColor(Color.parseColor("#777777"));
			music4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_icon, 0);
			music4.setBackgroundResource(R.drawable.settings_item_selector);
		}
		
		// Options 2 to 4 and their divider lines are hidden when their code is not available.
		// Option 1 stays visible, so code 1 is always on screen even when it cannot be toggled.
		if(!availableLangList.contains(2)){
			music2.setVisibility(View.GONE);
			findViewById(R.id.mid_line2).setVisibility(View.GONE);
		}
		if(!availableLangList.contains(3)){
			music3.setVisibility(View.GONE);
			findViewById(R.id.mid_line3).setVisibility(View.GONE);
		}
		if(!availableLangList.contains(4)){
			music4.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Home starts HomeScreenActivity with the slide transition and finishes this screen. The
		// four header ids after it all route to onBackPressed.
		if(view.getId()==R.id.home_button){			
			startActivity(new Intent(this, HomeScreenActivity.class));
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
			finish();
		}else if(view.getId()==R.id.facebook_button){
			try{
				// A failure in the Leanplum tracking call is caught and printed, so the login
				// still starts.
				Leanplum.track("login_fb_set_click");
			}catch(Exception e){
				e.printStackTrace();
			}
			fbLoginWorker.login();
		}else if(view.getId() == R.id.left_arrow ) {
			onBackPressed();
		}else if(view.getId() == R.id.settings_header_image ){
			onBackPressed();
		}else if(view.getId() == R.id.settings_title) {
			onBackPressed();
		}else if(view.getId() == R.id.header_settings_feedback){
			onBackPressed();
		}
	}

	


	@Override
	public void onFacebookLogin(boolean isSuccessful) {
		// The button is hidden on either outcome; only a successful login tracks the event and
		// shows the toast.
		removeFacebookButton();
		if(isSuccessful){
			try{
				Leanplum.track("login_fb_total_done");
			}catch(Exception e){
				e.printStackTrace();
			}
			Toast.makeText(this, "Logged In", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void removeFacebookButton() {
		// GONE also removes the button's space from the layout.
		findViewById(R.id.facebook_button).setVisibility(View.GONE);
	}
	@Override
	public void onCompletionOfRegisterFB(boolean isSuccessful) {
		
	}
}
