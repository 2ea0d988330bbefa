/*
 * Runs the sign-in screen and hands the player on to the dashboard or home screen. The guest
 * button signs in only to the device-backed network. The social button signs in to that network
 * first and then to Facebook, and loginList holds the ids of logins still pending. RegisterBSBUSer
 * stores the device user's id in PlayerDataSingleton; on the social path, RegisterFBData links the
 * two accounts, copies the profile and friends, saves them to db and downloads the picture.
 * userLoginComplete starts the data fetches, and the language-preference callback then leaves the
 * screen, at most once per activity instance.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalsavia.games.Promotion.PromoRewardListener;
import com.dalsavia.games.Promotion.PromoSingleton;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LoginPage extends FragmentActivity implements SocialNetworkListener,SessionMgr.SessionListener,OnInternetConnection,SendLanguagePreferences.OnUpdateOfLanguagePreference{
    enum LoginType{
        DEFAULT,
        MAC_LOGIN,
        FB_LOGIN,
        GOOGLE_LOGIN
    }


    /**
     * Both credentials are read once, when the class loads, from whatever LeanplumVariables holds
     * then; values changed later are not seen here.
     */
    private static final String FB_APP_ID = LeanplumVariables.getInstance().FB_APP_ID; 
    private static final String FB_APP_SECRET = LeanplumVariables.getInstance().FB_APP_SECRET; 
    private SQDb db; 

    private boolean langPrefCallCount = false;

    SocialUser fbUser;
    BSBProfileUser mBSBUser;//Bsb User
    String text = " ";

    /**
     * Created lazily by getHelper so that the pause, resume and stop callbacks all share one
     * instance.
     */
    private LeanplumActivityHelper helper;

    /**
     * Set by the first call to moveToHomescreen. After that, later language-preference callbacks
     * and repeat navigations return early, so only one target activity is started.
     */
    private boolean movedToHomeScreen;

    /**
     * Shared by every step of the login flow. onError dismisses it and sets it to null, so the
     * guest path and userLoginComplete rebuild it when it is null.
     */
    private ProgressDialog pdia;

    private LeanplumActivityHelper getHelper() {
        if (helper == null) {
            helper = new LeanplumActivityHelper(this);
        }
        return helper;
    }

    private class RegisterBSBUSer extends AsyncTask<String, Void, Boolean>{
        /**
         * Runs after a device-network login: it reads the user's id and, for the social path,
         * starts the Facebook login.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if(result){
                    Log.d("Mac User login", "success");
                    scheduleGCMRefreshService(); 
                    initUserSession();
                    db.setPlayerData(PlayerDataSingleton.getInstance());

                    // Facebook logins complete after the Facebook data is registered
                    if (!isFacebookLogin) {
                        userLoginComplete();
                    }
                } else {
                    if (pdia != null) {
                        pdia.dismiss();
                    }
                    Toast.makeText(LoginPage.this, "Login unsuccessful. Please try again.",
                                   Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try{
                // This overwrites the user that onLogin stored. If the call throws, the error is
                // only logged and the earlier value is kept.
                mBSBUser = (BSBProfileUser) mBSB.getCurrentUser();
            }catch(IllegalLoginStateException e){
                e.printStackTrace();
            }catch(NetworkErrorException e){
                e.printStackTrace();
            }
            try {
                // If getCurrentUser failed and onLogin left mBSBUser null, this throws and the
                // task returns false, so onPostExecute reports the failure.
                mBSBId = mBSBUser.getNid();

                // A guest in the first-run flow gets the fixed name "Player" and avatar 4. The
                // name is stored both on the profile and in the player singleton.
                if (isFTUEGuestlogin) {
                    mBSBUser.setFirstName("Player");
                    mBSBUser.store(getApplicationContext());
                    PlayerDataSingleton.getInstance().setFirstName(mBSBUser.getFirstName());
                    PlayerDataSingleton.getInstance().setAvatarId(4);
                }

                PlayerDataSingleton.getInstance().setPlayerId(mBSBId);
                // The Facebook login starts only after the device user's id is known. mFacebook is
                // rebuilt here if onError cleared it after a failed earlier attempt.
                if (loginType == LoginType.FB_LOGIN) {
                    Log.d("RegisterBSBUSer: onPostExecute", "initiate fb login");
                    if (mFacebook == null) {
                        mFacebook = new Facebook(LoginPage.this, LoginPage.this, mFBConfig);
                    }
                    mFacebook.login();
                }
                Log.d("doInBackground", "bsb user details: " + mBSBUser.toString());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("Stored BSBid", "Stored BSBID : " + mBSBId);
                Log.v("Get user", "getting user data from user store");
                return false;
            }
        }
    }

    /**
     * Merges the Facebook account into the device-network profile and fills the player and buddy
     * singletons.
     */
    private class RegisterFBData extends AsyncTask<String,Void,Boolean>{
        List<String> friendIds;
        /**
         * The dialog may already be showing from the button click; here it is shown again with the
         * same settings, so nothing can cancel it while syncing runs.
         */
        @Override
        protected void onPreExecute() {
            if (pdia != null) {
                pdia.setCancelable(false);
                pdia.setCanceledOnTouchOutside(false);
                pdia.setMessage("Syncing...");
                pdia.show();
            }
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // userLoginComplete runs whatever doInBackground returned, so a failed sync still
            // moves the flow on to the data fetches.
            super.onPostExecute(result);
            
            userLoginComplete();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no Facebook user this does nothing and returns true.
            if(fbUser != null){
                Log.v("fb User", fbUser.toString());
                UserStorageClient userStore = null;
                try {
                    // If the client cannot be built, userStore stays null. The associate calls
                    // below then throw, and the catch swallows the error, so the copy still goes
                    // ahead without linking.
                    userStore = new UserStorageClient(LoginPage.this);
                } catch (IncompleteConfigException e1) {
                    e1.printStackTrace();
                }
                try {
                	if(mBSBUser != null) {
                		// Each account is linked to the other's nid. The Facebook user is linked
                		// first, so that the device user can then be linked using the returned
                		// Facebook nid.
                		fbUser = userStore.associate(fbUser, mBSBUser.getNid());
                		mBSBUser = (BSBProfileUser)userStore.associate(mBSBUser, fbUser.getNid());
                	}
                	else {
                		Log.d("doInBackground","bsb user returned null");
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("Get user", "setting fb user details to player data");
                if(mBSBUser == null)
                	return false;
                // The Facebook profile fields overwrite the device profile's fields wholesale,
                // null values included. Only then is the profile stored locally.
                mBSBUser.setFirstName(fbUser.getFirstName());
                mBSBUser.setMiddleName(fbUser.getMiddleName());
                mBSBUser.setLastName(fbUser.getLastName());
                mBSBUser.setEmail(fbUser.getEmail());
                mBSBUser.setBirthdate(fbUser.getBirthdate());
                mBSBUser.setGender(fbUser.getGender());
                mBSBUser.setNickName(fbUser.getNickName());

                mBSBUser.setImageUrl(fbUser.getImageUrl());
                try {
                    mBSBUser.store(getApplicationContext());
                } catch (IncompleteConfigException e1) {
                    e1.printStackTrace();
                } catch (StorageException e1) {
                    e1.printStackTrace();
                } catch (StorageSpaceException e1) {
                    e1.printStackTrace();
                }
                                
                Log.d("User fb image", String.valueOf(fbUser.getImageUrl()));
                try {
                    // setPlayerId is called twice. The second call, with the profile's nid, is the
                    // one that sticks.
                    PlayerDataSingleton.getInstance().setPlayerId(mBSBId);
                    PlayerDataSingleton.getInstance().setFirstName(mBSBUser.getFirstName());
                    PlayerDataSingleton.getInstance().setSecondName(mBSBUser.getLastName());
                    PlayerDataSingleton.getInstance().setUser(mBSBUser);
                    PlayerDataSingleton.getInstance().setPlayerId(mBSBUser.getNid());
                    PlayerDataSingleton.getInstance().setFbUser(fbUser);
                    // The Facebook names replace the profile names only when they are not null.
                    // For example, a null last name keeps the last name already taken from the
                    // profile.
                    if(fbUser.getFirstName() != null){
                        PlayerDataSingleton.getInstance().setFirstName(fbUser.getFirstName());
                    }
                    if(fbUser.getLastName() != null){
                        PlayerDataSingleton.getInstance().setSecondName(fbUser.getLastName());
                    }


                    // The picture always goes to the same file, profilePicture, in the app-private
                    // "data" directory. Each login overwrites the previous picture, and the stored
                    // location stays fixed.
                    File dir = GameDataSingleton.getInstance().context.getDir("data", MODE_PRIVATE);
                    File myFile = new File(dir, String.valueOf("profilePicture"));
                    PlayerDataSingleton.getInstance().setProfilePicLocation(myFile.getAbsolutePath());
                    db.setPlayerData(PlayerDataSingleton.getInstance());
                    db.setPlayeBuddySingleton(PlayerBuddySingleton.getInstance());
                    fetchFBData(userStore);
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

        /**
         * Builds the Facebook buddy list and replaces the one in PlayerBuddySingleton.
         */
        void fetchFBData(UserStorageClient userStore){
            // The friend ids stored on the user are used first. The network is asked for friends
            // only when that list is null or empty.
            friendIds = fbUser.getFriendIds(); 
            if(friendIds == null || friendIds.isEmpty()){ 
                friendIds=((Facebook)mFacebook).getFriends(); 
            }

            // All friend profiles are fetched in one call, and each becomes a PlayerBuddy carrying
            // its name, picture and nid.
            List<SocialUser> friends=mFacebook.getUsers(friendIds); 

            List<PlayerBuddy> buddyList=new ArrayList<PlayerBuddy>(); 
            for(SocialUser friend:friends) 
            { 
                PlayerBuddy pb=new PlayerBuddy(); 
                pb.setFirstName(friend.getFirstName()); 
                pb.setLastName(friend.getLastName()); 
                pb.setImageUrl(friend.getImageUrl());
                pb.setUserID(friend.getNid());
                buddyList.add(pb);

                Log.d("setting user buddy", "buddy id:" + pb.getUserID());
            } 
            PlayerBuddySingleton.getInstance().setFbBuddyList(buddyList);
            Log.v("Set user", "User has been set in db");
        }

    }

    private SocialNetwork mBSB;
    FBConfig mFBConfig;
    static SocialNetworkListener Listener;
    SocialNetwork mFacebook; 

    /**
     * Holds the ids of logins not yet done: "FB" and "DEVICE" on the social path, "DEVICE" alone
     * for a guest. onLogin and onNewPermission remove entries, and the flow completes when the
     * list is empty.
     */
    private List<String> loginList = new ArrayList<String>();
    Handler mHandler; 

    LoginType loginType = LoginType.DEFAULT;
    /**
     * pubPermRquested makes sure publish permissions are requested only once per attempt.
     * pubPermRes records whether that request is now pending on the user.
     */
    boolean pubPermRquested = false;
    boolean pubPermRes = true;
    /**
     * Set when the Facebook network reports an error, so that removing "FB" completes the flow
     * even if other entries remain.
     */
    private boolean isError = false;
    /**
     * Keeps onAllLoginCompleted to a single run per button press; the flag is reset in
     * ButtonOnClick.
     */
    private boolean loginCompleteDone = false;

    private String mBSBId;
    
    private boolean isFacebookLogin = false;
    
    private CheckInternetConnection connReceiver = new CheckInternetConnection(this);

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_main_screen);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pdia = new ProgressDialog(this);
        // When the default login is Facebook, the guest button and its "or" label are hidden,
        // leaving only the social option.
        if(LeanplumVariables.getInstance().isDefaultFbLogin) {        	
        	findViewById(R.id.playAsGuestButton).setVisibility(View.GONE);
        	findViewById(R.id.login_or).setVisibility(View.GONE);
        }
        mHandler = new Handler();

        // The publish scope is requested with the others, but onLogin also asks for publish
        // permissions separately on the first Facebook login.
        mFBConfig = new FBConfig(FB_APP_ID, FB_APP_SECRET,
                                 Arrays.asList(FacebookScope.FB_EMAIL,
                                               FacebookScope.FB_USER_ABOUT_ME,
                                               FacebookScope.FB_FRIENDS_PHOTOS,
                                               FacebookScope.FB_PUBLISH_ACTIONS,
                                               FacebookScope.FB_USER_BIRTHDAY,
                                               FacebookScope.FB_USER_LOCATION));
        // mBSB is built after mFacebook. If either constructor throws the config exception, the
        // error is only logged and mBSB can stay null, which is why onActivityResult checks for
        // null.
        try {
            mFacebook = new Facebook(this, this, mFBConfig);
            mBSB = new BSB(this, this);
        } catch (IncompleteConfigException e) {

            e.printStackTrace();
        }
        
        db = SQResource.getDb();  
        PlayerDataSingleton.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (mBSB != null) {
                mBSB.onActivityResult(requestCode, resultCode, data);
            }

            // Results go to Facebook only for non-guest logins. Results for the device network are
            // always forwarded.
            if(!isFTUEGuestlogin){
                if (mFacebook != null) {
                    mFacebook.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUserData() {
        PlayerDataSingleton.getInstance().setPlayerId(mBSBId);
    }

    /**
     * Sets a repeating alarm that sends the player id to RefreshTokenService.
     */
    void scheduleGCMRefreshService(){ 
        AlarmManager m = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 
        Calendar TIME = Calendar.getInstance();
        // The first trigger is the start of the current hour. For example, at 10:37:12.500 it is
        // 10:00:00.000, a time already past, so the alarm fires at once and then about every
        // fifteen minutes.
        TIME.set(Calendar.MINUTE, 0);
        TIME.set(Calendar.SECOND, 0);
        TIME.set(Calendar.MILLISECOND, 0);
        Intent msgIntent = new Intent(getApplicationContext(),RefreshTokenService.class);
        msgIntent.putExtra("REFRESH_TOKEN", 
                PlayerDataSingleton.getInstance().getPlayerId());
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier alarm intent, so only one
        // schedule exists and it carries the latest player id.
        PendingIntent service = 
            PendingIntent.getService(getApplicationContext(), 0, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The RTC alarm type does not wake the device; inexact repeating lets the system batch the
        // deliveries.
        m.setInexactRepeating(AlarmManager.RTC, TIME.getTime().getTime(),  AlarmManager.INTERVAL_FIFTEEN_MINUTES, service);
    }


    public void ButtonOnClick(View v) {

        switch (v.getId()) {

            // Every per-attempt flag and the pending list are reset before the new login starts.
            // Facebook is queued behind the device login, which RegisterBSBUSer starts once the
            // device id is known.
            case R.id.facebookButton:
                try {
                    pubPermRquested = false;
                    pubPermRes = true;
                    isError = false;
                    isFacebookLogin = true;
                    isFTUEGuestlogin = false;
                    loginCompleteDone = false;
                    loginList.clear();
                    try {
                        Leanplum.track("login_fb_main_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loginType = LoginType.FB_LOGIN;
                    loginList.add("FB");
                    loginList.add("DEVICE");
                    mBSB.login();
                    pdia.setCancelable(false);
                    pdia.setCanceledOnTouchOutside(false);
                    pdia.setMessage("Syncing...");
                    pdia.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.playAsGuestButton:
                // A guest login happens here only while the first-run login-skip step is still on.
                // Otherwise the player goes to profile selection and this screen closes.
                if(SQFtueState.isFTUEOn(getApplicationContext(), SQFtueState.FTUE_LOGIN_SKIP)){
                    isFTUEGuestlogin = true;
                    pubPermRquested = false;
                    pubPermRes = true;
                    isError = false;
                    loginCompleteDone = false;
                    loginList.clear();
                    loginType = LoginType.MAC_LOGIN;
                    loginList.add("DEVICE");
                    try {
                        Leanplum.track("login_guest_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mBSB.login();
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
                }else{
                    Intent intent = new Intent(LoginPage.this, UserProfileSelection.class);
                    startActivity(intent);
                    finish();
                }

                break;
        }

    }

    /**
     * Guest logins ignore Facebook callbacks. Only the device network's login leads on to
     * registration.
     */
    void ftueOnLogin(SocialNetwork network){
        Log.d("on login network id: " , network.getNetworkId());
        try {
            if (!"FB".equals(network.getNetworkId())) {
                loginList.remove("DEVICE");
                mBSBUser = (BSBProfileUser) network.getCurrentUser();
                new RegisterBSBUSer().execute("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLogin(SocialNetwork network) {
        Log.d("on login network id: " , network.getNetworkId());
        // A guest login goes through ftueOnLogin instead, so Facebook permission handling never
        // runs for it.
        if(isFTUEGuestlogin){
            try {
                Leanplum.track("login_guest_done");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ftueOnLogin(network);
            return;
        }

        try {
            if ("FB".equals(network.getNetworkId())) {
                try {
                    Leanplum.track("login_fb_main_done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On the first Facebook callback, publish permissions are requested. If that
                // request is pending, completion waits for onNewPermission; if it returns false,
                // the flow goes on here.
                if(pubPermRquested == false){
                    pubPermRquested = true;
                    pubPermRes = ((Facebook)network).requestPublishPermissions();
                    if(pubPermRes)
                        return;
                }
                Log.v("Login Complete XXX", "pubPermRes:" + pubPermRes);
                // The check on "FB" keeps a Facebook login from being processed twice, since both
                // this method and onNewPermission remove it.
                if ((pubPermRes == false || pubPermRquested == true) && loginList.contains("FB")) {
                    loginList.remove("FB");
                    fbUser = network.getCurrentUser();
                    // isError lets completion go ahead even when the device entry is still pending
                    // after a Facebook error.
                    if (loginList.isEmpty()) {
                        onAllLoginCompleted();
                    }else if(isError == true){
                        onAllLoginCompleted();
                    }
                }
            }else{
                loginList.remove("DEVICE");
                mBSBUser = (BSBProfileUser) network.getCurrentUser();
                new RegisterBSBUSer().execute("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for the social login, and only once per attempt.
     */
    private void onAllLoginCompleted(){
        if(loginType == LoginType.FB_LOGIN && loginCompleteDone == false) {
            loginCompleteDone = true;
            // Posting through mHandler, which onCreate creates on the main thread, starts
            // RegisterFBData on the main thread whatever thread this method is called on.
            mHandler.post(new Runnable(){
                public void run()
                {
                    new RegisterFBData().execute("FB");
                    try {
                        Log.d("onLogin", "Response recieved from facebook: "
                                            + fbUser.getFirstName());
                        Log.d("onLogin", "Response recieved from facebook: "
                                            + fbUser.getFirstName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A session is requested here as well as in RegisterBSBUSer. Each session response
            // calls userLoginComplete, which can therefore run more than once per login.
            initUserSession();
        }
    }

    @Override
    public void onLogout(SocialNetwork network) {

    }

    /**
     * Starts the user and player data fetches and keeps a non-cancellable progress dialog up. The
     * dialog is dismissed by onUpdateOfLanguagePreference.
     */
    private void userLoginComplete(){
        Log.v("userLoginComplete", "Login complete, opening language chooser fragment");
        new GetUserData(LoginPage.this, this).execute("");
        new GetPlayerData().execute("");

        try {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void moveToHomescreen() {
        if(movedToHomeScreen){
            return;
        }
        movedToHomeScreen = true;
        Intent i ;
        
        // The first dashboard visit in the first-run flow goes to DashboardActivity and marks that
        // step over, so later logins land on HomeScreenActivity.
        if (SQFtueState.isFTUEOn(getApplicationContext(), 
                SQFtueState.FTUE_FIRST_DASHBOARD)) {
            i = new Intent(LoginPage.this, DashboardActivity.class);
    	    SQFtueState.setFTUEOver(getApplicationContext(), 
    	    		SQFtueState.FTUE_FIRST_DASHBOARD);
        } else {
            i = new Intent(LoginPage.this, HomeScreenActivity.class);
        }
        // Promotion setup needs the player id, which is set by now, and it runs before this
        // activity finishes.
        setPromoTTR();
        startActivity(i);
        finish();
    }

    private void setPromoTTR() {
        try {
            // Promotion dev mode follows the app's debug flag.
            if(LeanplumVariables.getInstance().isDebugMode) {
                PromoSingleton.getInstance().setDevMode(true);
            } else {
                PromoSingleton.getInstance().setDevMode(false);
            }

            PromoSingleton.getInstance().init(GameDataSingleton.getInstance().context,
            		"1",
            		PlayerDataSingleton.getInstance().getPlayerId(),
            		"0A@!" ,
            		new PromoRewardListener(){
                @Override
                public void onActionSuccess(Integer quantity) {
                    Log.d("TTRAdReferer","onActionSuccess: Success. Quantity: "+quantity);

                    PlayerDataSingleton.getInstance().addCoins(quantity);
                    SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());

                }

                @Override
                public void onActionFailure() {
                    Log.d("TTRAdReferer","onActionSuccess: Failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUserSession(){ 
        SQAppDataMgr.getInstance().getsMgr().InitiateSession(this); 
    } 

    private boolean isFTUEGuestlogin;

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
    protected void onStop() {
        super.onStop();
        getHelper().onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onSessionResponse(boolean status, String session) {
        try {
            Log.d("onSessionResponse", "User session status: " + status);
            userLoginComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(pdia != null){
                pdia.isShowing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateUser(SocialNetwork network) {
        Log.d("onUpdateUser", "nid:" + network.getNetworkId());
    }

    @Override
    public void onNewPermission(SocialNetwork network) {
        try {
            fbUser = network.getCurrentUser();
        } catch (IllegalLoginStateException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }

        if(loginList.contains("FB")) {
            loginList.remove("FB");
        Log.d("LoginPage", "In onNewPermission");
            if (loginList.isEmpty()) {
                onAllLoginCompleted();
            }else if(isError == true){
                onAllLoginCompleted();
            }
        }
    }

    @Override
    public void onInternetConnectionCheck(final boolean isConnected) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onError(SocialNetwork network, Exception e) {
        try {
            // Only a Facebook error clears mFacebook and sets isError. A device-network error just
            // shows the message.
            if(network == mFacebook){
                mFacebook = null;
                isError = true;
            }
            if (pdia != null) {
                pdia.dismiss();
                pdia = null;
            }
            Toast.makeText(LoginPage.this, "Login unsuccessful. Please try again. "+e.getMessage(),  
                           Toast.LENGTH_SHORT).show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
    }

    @Override
    public void onUpdateOfLanguagePreference(boolean isSuccessful) {
        // Callbacks after navigation are ignored, so the home screen is not opened twice.
        if(movedToHomeScreen){
            return;
        }
        try {
            if (pdia != null) {
                if (pdia.isShowing()) {
                    pdia.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed update still goes to the home screen if a playlist set is already loaded.
        // Otherwise the player stays here and is asked to retry.
        if(isSuccessful){
            moveToHomescreen();
        }else{
            if(UserAlbumStore.getInstance().getAllPlayList() != null){
                moveToHomescreen();
            }else {
                Toast.makeText(this, "Something went wrong. Please try again",
                               Toast.LENGTH_SHORT).show();
            }
        }
    }
}
