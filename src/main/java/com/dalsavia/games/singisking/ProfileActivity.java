/*
 * Full-screen profile screen that fills its views from PlayerDataSingleton and UserAlbumStore
 * once, in onCreate, and loops the dashboard music while in the foreground. The Facebook button
 * either connects or shares: with no stored user it starts a login through FacebookLogin, whose
 * result comes back via onActivityResult and the OnFacebookLogin callbacks; with a stored user it
 * captures the screen and offers it in an AskFacebookShare dialog. Back navigation returns to the
 * activity named in the launching intent, or else to HomeScreenActivity.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.utils.CustomImages;
import com.leanplum.Leanplum;

import java.io.File;

public class ProfileActivity extends Activity implements View.OnClickListener, FacebookLogin.OnFacebookLogin,
        FbPostPhoto.FbPicPosted {

    /**
     * Kept for the activity's whole life, since the login result reaches it later through
     * onActivityResult.
     */
    private FacebookLogin fbLoginWorker;
    /**
     * Decided once in onCreate; because updateUI runs only there, a login during this visit does
     * not relabel the button.
     */
    private boolean isFbConnected = false;
    private MediaPlayer mp;
    /**
     * True while no player is held; it keeps a second player from being created and stops a
     * release from running twice.
     */
    private boolean loadingMusicOff = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // make the activity full screen with no notifications bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features are requested before setContentView, as the platform requires.
        setContentView(R.layout.profile_screen);

        if (PlayerDataSingleton.getInstance().getFbUser() != null) {
            isFbConnected = true;
        } else {
            isFbConnected = false;
        }

        fbLoginWorker = new FacebookLogin(this, this);

        setOnClickListeners();
        updateUI();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fbLoginWorker != null) {
            // Forwards each result so the login worker can finish a sign-in begun by
            // fbLoginWorker.login().
            fbLoginWorker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDashboardMusic();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Music also stops when the user leaves with Home, not only in onPause.
        stopDashboardMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playDashboardMusic();
    }

    /**
     * Starts only when nothing is playing and background sound is on. If MediaPlayer.create
     * returns null the flag stays true, so the next onResume tries again.
     */
    void playDashboardMusic() {
        if (loadingMusicOff == true && !PlayerDataSingleton.getInstance().isBgSoundOff()) {
            mp = MediaPlayer.create(this, R.raw.dashboard_music);
            if (mp != null) {
                loadingMusicOff = false;
                mp.setLooping(true);
                mp.start();
            }
        }
    }

    /**
     * Releases the player rather than pausing it, so the next playDashboardMusic builds a new one.
     * The flag is set first, so a second call from onPause after onUserLeaveHint does nothing.
     */
    void stopDashboardMusic() {
        if (loadingMusicOff == false) {
            loadingMusicOff = true;
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the overflow menu, the className extra names the activity to return to.
        if (this.getIntent().getBooleanExtra("isFromOverflowMenu", false)) {
            // Used from the over flow menu
            try {
                Intent intent = new Intent(this, Class.forName(this.getIntent().getStringExtra("className")));
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
                finish();
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If the class is not found, the default back handling runs and control then falls
                // through to start HomeScreenActivity as well.
                super.onBackPressed();
            }
        }
        Intent intent = new Intent(this, HomeScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
        finish();
    }

    /**
     * Method to populate/update all the data once it is fetched
     */
    private void updateUI() {

        // Update Facebook button
        Button facebookButton = (Button) findViewById(R.id.facebook_button);

        // Change button text if its connected
        if (isFbConnected) {
            facebookButton.setText("Share");
        } else {
            facebookButton.setText("Connect");
        }

        // Update profile photo
        ImageView profilePic = (ImageView) findViewById(R.id.player_image);
        File imgFile = new File(PlayerDataSingleton.getInstance().getProfilePicLocation());
        // A file that is missing or cannot be decoded falls back to the avatar resource for the
        // stored avatar id.
        if (imgFile != null && imgFile.exists()) {
            Log.d("ProfileActivity", "Setting Image from file");
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if (myBitmap != null) {
                profilePic.setBackgroundResource(R.drawable.fb_pic_bg);
                // Converts 4dp to pixels by screen density, e.g. 12 pixels at density 3, used as
                // padding and passed with yellow to getRoundedBitmap.
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (4 * scale);
                profilePic.setPadding(pixels, pixels, pixels, pixels);
                profilePic.setAdjustViewBounds(true);
                myBitmap = CustomImages.getRoundedBitmap(myBitmap, pixels, Color.YELLOW);
                profilePic.setImageBitmap(myBitmap);
            } else {
                Log.d("ProfileActivity", "Setting Image");
                int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
                profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
            }
        } else {
            Log.d("ProfileActivity", "Setting Image");
            int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
            profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
        }


        // Populate player name
        TextView playerName = (TextView) findViewById(R.id.player_name);
        playerName.setText(PlayerDataSingleton.getInstance().getFirstName());

        // Populate player level
        TextView levelNum = (TextView) findViewById(R.id.profile_item_level);
        levelNum.setText(String.valueOf(PlayerDataSingleton.getInstance().getLevel()));

        TextView playerLevel = (TextView) findViewById(R.id.player_level);
        playerLevel.setText(PlayerDataSingleton.getInstance().getSkillLevel());

        TextView playerskill = (TextView) findViewById(R.id.skill_level);
        playerskill.setText(PlayerDataSingleton.getInstance().getSkillLevel());

        TextView playerPoints = (TextView) findViewById(R.id.player_points);
        playerPoints.setText("Total Points : " + UserAlbumStore.getInstance().getTotalPoints());

        TextView skillUnlock = (TextView) findViewById(R.id.skill_footer);
        skillUnlock.setText("Next unlock at level " + getNextSkillUnlock(PlayerDataSingleton.getInstance().getLevel()));

        int currentLevel = PlayerDataSingleton.getInstance().getLevel();
        int nextLevel = currentLevel + 1;

        int currentExp = PlayerDataSingleton.getInstance().getExp();
        int nextLevelExp = currentExp + PlayerDataSingleton.getInstance().getNextLevelDelta();

        TextView expLevel = (TextView) findViewById(R.id.experiance_footer);
        // getNextLevelDelta is shown as the XP still needed to reach the next level.
        expLevel.setText(PlayerDataSingleton.getInstance().getNextLevelDelta() + " XP more to reach level " + nextLevel);

        TextView expUnlock = (TextView) findViewById(R.id.experiance_level);
        expUnlock.setText(String.valueOf(PlayerDataSingleton.getInstance().getExp()) + " XP");

        // Populate albums unlocked
        TextView numAlbumUnlocked = (TextView) findViewById(R.id.unlocked_level);
        // A null list from the store shows as 0 instead of failing.
        if (UserAlbumStore.getInstance().getDashboardPlaylists() != null) {
            numAlbumUnlocked.setText(String.valueOf(UserAlbumStore.getInstance().getDashboardPlaylists().size()));
        } else {
            numAlbumUnlocked.setText("0");
        }

        // Populate albums mastered
        TextView numAlbumMastered = (TextView) findViewById(R.id.mastered_level);
        if (UserAlbumStore.getInstance().getMasteredPlaylists() != null) {
            numAlbumMastered.setText(String.valueOf(UserAlbumStore.getInstance().getMasteredPlaylists().size()));
        } else {
            numAlbumMastered.setText("0");
        }

        // Populate challenges won
        TextView numchallengesWon = (TextView) findViewById(R.id.challenges_level);
        // Shown as won of played, e.g. "3 of 7".
        numchallengesWon.setText(String.valueOf(PlayerDataSingleton.getInstance().getChallengesWon() + " of " + PlayerDataSingleton.getInstance().getChallengesPlayed()));

    }

    /**
     * Maps a level to the next unlock level by bands: 1-3 gives 4, 4-10 gives 11, 11-17 gives 18,
     * 18-24 gives 25, 25-49 gives 50, and 50 or above gives 100. Only a level of 0 or below
     * reaches the final 15. Example: level 7 gives 11.
     */
    private int getNextSkillUnlock(int level) {
        if (level > 0 && level <= 3) {
            return 4;
        } else if (level >= 4 && level <= 10) {
            return 11;
        } else if (level >= 11 && level <= 17) {
            return 18;
        } else if (level >= 18 && level <= 24) {
            return 25;
        } else if (level >= 25 && level <= 49) {
            return 50;
        } else if (level >= 50) {
            return 100;
        }
        return 15;

    }

    /**
     * Returns the same label for every level.
     */
    private String getPlayerLevel(int level) {
        return "Intermediate";
    }

    private void setOnClickListeners() {
        findViewById(R.id.home_button).setOnClickListener(this);
        findViewById(R.id.facebook_button).setOnClickListener(this);
        findViewById(R.id.settings_title).setOnClickListener(this);
        findViewById(R.id.header_settings_feedback).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_button) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
            finish();
        } else if (view.getId() == R.id.facebook_button) {
            // Checks the stored user at click time rather than isFbConnected, so a login finished
            // on this screen leads to the share path on the next click.
            if (PlayerDataSingleton.getInstance().getFbUser() != null) {
                try {
                    // Analytics errors are caught and logged, so they never block the share dialog
                    // or the login.
                    Leanplum.track("fb_profile_share");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AskFacebookShare askFacebookShare = new AskFacebookShare(this, takeScreenshot());
                askFacebookShare.setDialogText("Do you want to share your profile on Facebook?");
                askFacebookShare.show();
            } else {
                try {
                    Leanplum.track("login_fb_profile_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fbLoginWorker.login();
            }

        } else if (view.getId() == R.id.left_arrow) {
            onBackPressed();
        } else if (view.getId() == R.id.settings_header_image) {
            onBackPressed();
        } else if (view.getId() == R.id.settings_title) {
            // The settings title and the feedback header both act as back navigation.
            onBackPressed();
        } else if (view.getId() == R.id.header_settings_feedback) {
            onBackPressed();
        }
    }


    /**
     * Enables the drawing cache on the root view and returns its bitmap of the whole window, which
     * is handed to the share dialog.
     */
    private Bitmap takeScreenshot() {
        View v = findViewById(android.R.id.content).getRootView();
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }


    @Override
    public void onFacebookLogin(boolean isSuccessful) {
        if (isSuccessful) {
            try {
                Leanplum.track("login_fb_total_done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletionOfRegisterFB(boolean isSuccessful) {
        if (isSuccessful) {
            Toast.makeText(this, "Logged In", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onSuccessfulPost() {
        Toast.makeText(this, "Successfully shared", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorOfPicPost() {

    }

}
