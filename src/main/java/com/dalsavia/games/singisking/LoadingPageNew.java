/*
 * Shows the loading screen that runs before a song-trivia round and prepares that round. onCreate
 * reads intent extras to choose rematch, head-to-head challenge or single-player mode and records
 * the choice in GameDataSingleton. It then runs a chain of entry animations. When the last
 * animation ends, the game is built either from the stored active challenge or by GetTriviaTask on
 * a background thread, and every question's song is queued in the shared DownloadMgr. When the
 * first song is ready, downloadCompleted reveals the start button, which launches the play screen
 * stored in the intent field i.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.GameChallange.ChallengeMgr;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.gplay.GPlayPayments;
import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.singisking.ui.OverflowMenuPopup;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for clicks, downloads, payments, notification and rematch
 * popups, social login and Google Play sign-in, so each callback below runs against this screen's
 * fields.
 */
public class LoadingPageNew extends Activity implements SocialNetworkListener,
        View.OnClickListener, NotificationPopup.UpdateNotificationCount, OnDownloadComplete,
        AskRematchDialog.OnDissmissRematch, InAppBillingPopup.PaymentCompletion,
        Leaderboard.GoogleServicesListener {

    /**
     * Intent extra keys read in onCreate. A non-null REMACTH_CHALLENGE_ID selects rematch mode,
     * and CHALLENGE_PLAY carries the challenge id for head-to-head play.
     */
    public final static String REMACTH_CHALLENGE_ID = "REMACTH_CHALLENGE_ID",
            CHALLENGE_PLAY = "CHALLENGE_PLAY";
    /**
     * Filled from trivia once a game is loaded; until then it is null, which downloadCompleted
     * checks before indexing it.
     */
    public Question[] questions;
    /**
     * The server game, built either by GetTriviaTask or by setTriviaForQuickChallengeMode; the
     * start button reads its challenge id.
     */
    public Game game;
    /**
     * Target screen for the start button, set to the single-player or two-player activity by
     * whichever loading path runs; it is started only after the download finishes.
     */
    public Intent i;
    public Trivia trivia;
    /**
     * Shared DownloadMgr instance; this activity attaches as listener in onFinishOfAnimation and
     * detaches on back press or after the first song completes, so callbacks stop reaching it.
     */
    public DownloadMgr dwldSong;
    /**
     * Non-null means head-to-head: it picks the layout, whether player names animate, and which
     * play activity and Game constructor GetTriviaTask uses.
     */
    private String challengeId = null;
    /**
     * Only logged in onCreate.
     */
    private String challengeNoti = null;
    /**
     * Defaults to 0 when the extra is missing; GetTriviaTask builds a playlist game only when it
     * is nonzero.
     */
    private int playlistId;
    private TextView coinsNum, xpNum, loadingBarText, notiChalangeBtn;
    private SoundPool spool;
    private MediaPlayer mp;
    /**
     * Sample ids returned by SoundPool.load; they stay 0 when effects are off, and playSound then
     * does nothing because spool is null.
     */
    private int startButtonPopup;
    private int powerUpSound;
    private int soundNotification;
    private boolean isStartButtonShown = false;
    /**
     * Created when the activity is constructed, so it posts to the main thread; it schedules
     * updateTimerThread.
     */
    private Handler customHandler = new Handler();
    /**
     * Set once the start button is shown; the spinning CD checks it on each repeat and cancels
     * itself.
     */
    private boolean isDownloadDone = false;
    private NotificationPopup notiPopup;
    private SQCustomProgressBar xpBar;
    private LeanplumActivityHelper helper;

    /**
     * Used with facebook data
     */
    private Facebook mFacebook;

    /**
     * Posted when the album bar finishes rising and removed in stopLoadingTextAnimation; its run
     * body does nothing.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
        }
    };

    /**
     * Set in onStop and never cleared in this class; once true, the start-button sound is skipped.
     */
    private boolean isStopped = false;

    /**
     * Internal subclass used when downloading the trivia data
     */
    private GetTriviaTask triviaTask;

    private boolean loadingMusicOff;

    // For Itemclick of rematch popup
    NotificationPopup.OnActionItemClickListener notipopListener = new NotificationPopup.OnActionItemClickListener() {
        // Any item chosen in the notification popup refreshes the header counter.
        @Override
        public void onItemClick(NotificationPopup source, int pos, int actionId) {
            updateNotification();
        }
    };

    /**
     * Loading time runs from onCreate to the start button appearing and is reported in whole
     * seconds.
     */
    private Date startTime;

    /**
     * Set in startButtonAnimation just before the elapsed time is computed.
     */
    private Date endTime;

    /**
     * Guards the buy-coins dialog so repeated taps on a power-up with too few coins open only one
     * dialog; its dismiss listener clears it.
     */
    private boolean isDialogOpen = false;

    // Leaderboards and Achievements
    private Leaderboard leaderboard;

    /**
     * Creates the Leanplum helper on first use so onPause, onResume and onStop all share one
     * instance for this activity.
     */
    private LeanplumActivityHelper getHelper() {
        if (helper == null) {
            helper = new LeanplumActivityHelper(this);
        }
        return helper;
    }

    /**
     * Forwards the pause to the Leanplum helper after the platform handles it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getHelper().onPause();
    }

    /**
     * The default back handling finishes the activity; the steps after it stop work that would
     * otherwise call back into this finished screen, then choose where to return.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancel the trivia task
        if (triviaTask != null) {
            // cancel(true) interrupts the background thread. A pending Thread.sleep then throws,
            // the generic catch counts it as an attempt, and the loop exits because isCancelled()
            // is now true.
            triviaTask.cancel(true);
        }
        if (dwldSong != null) {
            // Detaching here means a later download completion no longer calls downloadCompleted
            // on this finished activity.
            dwldSong.attachListener(null);
        }

        // If this is an active challenge,
        Intent intent = getIntent();
        // Screens that opened this one with isActiveChallenge return to the home screen; all
        // others return to the dashboard.
        if (intent.getBooleanExtra("isActiveChallenge", false)) {
            Intent homeScreenActivity = new Intent(this,
                    HomeScreenActivity.class);
            this.startActivity(homeScreenActivity);
            overridePendingTransition(R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_right);
            this.finish();
        }
        // else go to the Dashboard (Single Player Mode)
        else {
            Intent intent1 = new Intent(this, DashboardActivity.class);
            this.startActivity(intent1);
            overridePendingTransition(R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_right);
            this.finish();
        }
    }

    /**
     * Forwards the resume to the Leanplum helper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getHelper().onResume();
    }

    /**
     * leaderboard is created in onCreate, which always runs before onStart, so it is non-null
     * here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        leaderboard.onStart();
    }

    /**
     * Marks the screen stopped so a download that finishes in the background does not play the
     * start-button sound.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getHelper().onStop();
        isStopped = true;
        EasyTracker.getInstance().activityStop(this);
        leaderboard.onStop();
    }

    /**
     * Releases the sound pool and nulls it, which turns any later playSound call into a no-op.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (spool != null) {
            spool.release();
            spool = null;
        }
    }

    /**
     * The hardware menu key opens the overflow popup and consumes the event; every other key gets
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(
                        LoadingPageNew.this, leaderboard);
                overflowMenuPopup.setCancelable(true);
                overflowMenuPopup.setCanceledOnTouchOutside(true);
                overflowMenuPopup.show();
                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * Mode state is written to GameDataSingleton before any view work, because the layout choice,
     * animations and later loading paths read it. The header is filled before listeners are
     * attached, and Facebook login runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the window contents
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen without a title and keep the screen on while songs download, so the display
        // does not sleep during a long load.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Start of the loading-time measurement reported in startButtonAnimation.
        startTime = Calendar.getInstance().getTime();

        // Sign into Google Play Services
        this.leaderboard = new Leaderboard(this, this);

        // Determine if we're running a Single Player game, Head-to-Head
        // challenge, or rematch
        Intent intent = this.getIntent();
        // Logged only; mode selection uses CHALLENGE_PLAY and the rematch key, not this extra.
        challengeNoti = intent.getStringExtra("ChallengeId");
        Log.d("Loading screen", "challengeNoti" + challengeNoti);
        // When this is non-null and no rematch key is present, the screen runs as a head-to-head
        // challenge.
        challengeId = intent.getStringExtra(CHALLENGE_PLAY);
        Log.d("Loading screen", "challengeId" + challengeId);
        // The playlist for a single-player game; 0 means none was passed.
        playlistId = intent.getIntExtra("PlaylistId", 0);
        // Clear the rematch challenge
        GameDataSingleton.getInstance().setRematchChallenge(null);

        // Init leaderboard var
        this.leaderboard = new Leaderboard(this, this);

        // Rematch
        String value = intent.getStringExtra(REMACTH_CHALLENGE_ID);
        // Rematch takes precedence over head-to-head. The layout and GetTriviaTask test
        // challengeId rather than the game mode, so a rematch intent that also carries
        // CHALLENGE_PLAY uses the two-player layout and path.
        if (value != null) {
            try {
                // Analytics failures are printed and ignored so tracking cannot stop the screen
                // from loading.
                Leanplum.track("2p_rematch");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Switches the shared game mode to rematch before the rematch challenge is chosen
            // below.
            GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.REMATCH);
            // Looks up the challenge named by the rematch extra in the challenge manager.
            GameChallenge gc = SQAppDataMgr.getInstance().getChMgr()
                    .findChanllenge(value);
            // Without the challengerematch extra, the challenge found by id becomes the rematch;
            // with it, the current challenge is reused instead.
            if (this.getIntent().getStringExtra("challengerematch") == null) {
                GameDataSingleton.getInstance().setRematchChallenge(gc);
            } else {
                GameDataSingleton.getInstance().setRematchChallenge(
                        GameDataSingleton.getInstance().getCurrentChallenge());
            }
        }
        // Head-to-head challenge
        else if (challengeId != null) {
            // Head-to-head mode; the rematch slot is cleared so the start button will not pick a
            // stale rematch challenge.
            GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.CHALLENGE);
            // Clear the rematch challenge
            GameDataSingleton.getInstance().setRematchChallenge(null);
            // Looks up the challenge named by CHALLENGE_PLAY in the challenge manager.
            GameChallenge gc = SQAppDataMgr.getInstance().getChMgr()
                    .findChanllenge(challengeId);
            // For an active challenge, the current challenge set elsewhere is left unchanged;
            // otherwise the one found by id replaces it.
            if (!this.getIntent()
                    .getBooleanExtra("isActiveChallenge", false)) {
                GameDataSingleton.getInstance().setCurrentChallenge(gc);
            }
            // Marks the shared game state as a challenge game.
            GameDataSingleton.getInstance().setChallengePlayerMode(true);
        }
        // Single Player Mode
        else {
            // Single-player mode also clears the rematch slot.
            GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
            // Clear the rematch challenge
            GameDataSingleton.getInstance().setRematchChallenge(null);
        }

        // Set the content of the page
        if (challengeId == null) {
            // Player 1 layout for single-player and rematch; the player 2 layout holds the
            // head-to-head name and level views used by startPlayerNameAnimation.
            setContentView(R.layout.loading_player1_v2);
        } else {
            setContentView(R.layout.loading_player2_v2);
        }

        // Set the header
        this.updateHeaderUI();

        // Set up the soundpool
        this.setSoundPref();

        // Start the animations
        this.startAlbumBarAnimation();

        // Add the listeners to the buttons
        this.setOnClickListeners();

        // Update device counters
        this.updateDeviceCounters();

        // Login to facebook
        this.loginToFacebook();

    }

    /**
     * First step of the entry animation chain. The loading bar rises; when it ends, the album
     * name, mastery stars and CD are revealed, and the CD spin and player-name steps start
     * together.
     */
    private void startAlbumBarAnimation() {
        this.findViewById(R.id.loading_bar_layout).setVisibility(View.VISIBLE);

        Animation bottomToTop = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.win_text_rise);
        bottomToTop.setAnimationListener(new Animation.AnimationListener() {

            TextView albumNameTextView;

            @Override
            public void onAnimationStart(Animation animation) {
                // The album details stay hidden while the bar is still rising.
                albumNameTextView = (TextView) findViewById(R.id.album_name);
                albumNameTextView.setVisibility(View.INVISIBLE);
                findViewById(R.id.mastery_star_layout).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.cd_icon).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                albumNameTextView = (TextView) findViewById(R.id.album_name);
                albumNameTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.mastery_star_layout).setVisibility(
                        View.VISIBLE);
                findViewById(R.id.cd_icon).setVisibility(View.VISIBLE);
                // Any exception from reading or upper-casing the playlist title is printed and the
                // rest of the setup still runs.
                try {
                    albumNameTextView.setText(GameDataSingleton.getInstance()
                            .getPlaylistTitle()
                            .toUpperCase(Locale.getDefault()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mastery stars are drawn only for a playlist the user's album store knows;
                // otherwise they keep their layout default.
                if (UserAlbumStore.getInstance().getPlaylistFromId(playlistId) != null) {
                    setAlbumMastery(
                            findViewById(R.id.mastery_star_layout),
                            UserAlbumStore.getInstance()
                                    .getPlaylistFromId(playlistId).getPoints());
                }
                loadingBarText = (TextView) findViewById(R.id.loading_bar_top);
                // A delay of 0 runs the timer on the next pass of the main message loop.
                customHandler.postDelayed(updateTimerThread, 0);

                startSpinningAlbumAnimation();
                startPlayerNameAnimation();
            }
        });
        this.findViewById(R.id.loading_bar_layout).startAnimation(bottomToTop);

    }

    /**
     * Spins the CD icon. Cancellation happens only in onAnimationRepeat, so the spin stops at the
     * end of the current cycle after isDownloadDone becomes true, not immediately.
     */
    protected void startSpinningAlbumAnimation() {
        Animation spinAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate_cd);
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (isDownloadDone) {
                    animation.cancel();
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        this.findViewById(R.id.cd_icon).startAnimation(spinAnimation);
    }

    /**
     * In head-to-head mode, both players slide in from opposite sides while the "vs" badge scales,
     * and only the badge's end continues the chain. Single-player goes straight to the power-up
     * step.
     */
    protected void startPlayerNameAnimation() {
        if (challengeId != null) {
            Animation leftToRight = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_left_to_right);
            Animation rightToLeft = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_right_to_left);
            Animation zoomOut = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.scale_normal);

            findViewById(R.id.challenge_layout).setVisibility(View.VISIBLE);

            TextView player1Name = (TextView) findViewById(R.id.player1_name);
            // Names of seven or more characters are cut to their first seven; for example, a name
            // of nine letters shows only its first seven.
            if (PlayerDataSingleton.getInstance().getFirstName().length() >= 7)
                player1Name.setText(PlayerDataSingleton.getInstance()
                        .getFirstName().subSequence(0, 7));
            else
                player1Name.setText(PlayerDataSingleton.getInstance()
                        .getFirstName());

            // Set the skill levels
            TextView player1Level = (TextView) findViewById(R.id.player1_level);
            // The local player's skill level comes straight from PlayerDataSingleton as text.
            player1Level.setText(PlayerDataSingleton.getInstance()
                    .getSkillLevel());

            TextView player2Level = (TextView) findViewById(R.id.player2_level);
            // If the challenger's level cannot be read or mapped, the label falls back to
            // "Intermediate".
            try {
                player2Level.setText(this
                        .getSkillLevel(GameDataSingleton.getInstance()
                                .getChallengerLevel()));

            } catch (Exception ex) {
                ex.printStackTrace();
                player2Level.setText("Intermediate");
            }

            TextView player2Name = (TextView) findViewById(R.id.player2_name);
            // The challenger's name gets the same seven-character cut as the local player's.
            if (GameDataSingleton.getInstance().getChallengePlayerName()
                    .length() >= 7)
                player2Name.setText(GameDataSingleton.getInstance()
                        .getChallengePlayerName().subSequence(0, 7));
            else
                player2Name.setText(GameDataSingleton.getInstance()
                        .getChallengePlayerName());

            leftToRight.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            rightToLeft.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // Only the scale animation's end moves on, so the next step waits for the badge and
            // not for the slides.
            zoomOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startPowerUpLayoutAnimation();
                }
            });

            // All three animations start together; player1_layout slides left to right and
            // player2_layout right to left.
            findViewById(R.id.player1_layout).startAnimation(leftToRight);
            findViewById(R.id.player2_layout).startAnimation(rightToLeft);
            findViewById(R.id.vs_layout).startAnimation(zoomOut);

        } else {
            startPowerUpLayoutAnimation();
        }

    }

    /**
     * Maps a numeric level to a label by range: 1–3 Newbie, 4–10 Beginner, 11–17 Intermediate,
     * 18–24 Skilled, 25–49 Pro, 50 and up Song King. For example, 12 gives Intermediate and 30
     * gives Pro; 0 or a negative level falls through to Intermediate.
     */
    private String getSkillLevel(int level) {
        if (level > 0 && level <= 3)
            return "Newbie";
        if (level >= 4 && level <= 10)
            return "Beginner";
        if (level >= 11 && level <= 17)
            return "Intermediate";
        if (level >= 18 && level <= 24)
            return "Skilled";
        if (level >= 25 && level <= 49)
            return "Pro";
        if (level >= 50)
            return "Song King";
        return "Intermediate";
    }

    /**
     * Last animation step. It fills in owned power-up counts and coin prices, fades in the
     * buy-power-up area, and starts loading the game when the fade ends.
     */
    private void startPowerUpLayoutAnimation() {
        Animation appear = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.alpha_anim);

        TextView numFreezeTextView = (TextView) findViewById(R.id.numFreezePowerup);
        numFreezeTextView.setText(PlayerDataSingleton.getInstance()
                .getNumPoTS() + "");
        TextView numFiftyTextView = (TextView) findViewById(R.id.numFiftyPowerup);
        numFiftyTextView.setText(PlayerDataSingleton.getInstance()
                .getNumPoFifty() + "");
        TextView priceFreezeTextView = (TextView) findViewById(R.id.priceFreezePowerup);
        // Prices come from LeanplumVariables fields, while the purchase checks in onClick use
        // their getters.
        priceFreezeTextView.setText(LeanplumVariables.getInstance().freezePowPrice
                + "");
        TextView priceFiftyTextView = (TextView) findViewById(R.id.priceFiftyPowerup);
        priceFiftyTextView.setText(LeanplumVariables.getInstance().fiftyPowPrice
                + "");

        appear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.tap_buy_powerup)
                        .setVisibility(View.VISIBLE);
                findViewById(R.id.buy_powerup_layout).setVisibility(
                        View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onFinishOfAnimation();
            }
        });

        // setAnimation only attaches the animation; it runs when the views are next drawn, and its
        // end triggers onFinishOfAnimation.
        findViewById(R.id.tap_buy_powerup).setAnimation(appear);
        findViewById(R.id.buy_powerup_layout).setAnimation(appear);
    }

    /**
     * Game loading starts only after the entry animations finish, so the download time counts from
     * here and not from onCreate.
     */
    private void onFinishOfAnimation() {

        // Load the layout data
        this.loadUIData();

        // Fetch the trivia from the server unless in quick challenge mode
        dwldSong = DownloadMgr.getInstance();
        // The listener is attached before any download is queued, so the first completion is not
        // missed.
        dwldSong.attachListener(this);
        // A quick challenge, or stored active challenges, already carry the game data, so no
        // server fetch task is needed for them.
        if (GameDataSingleton.getInstance().isQuickChallengeMode()
                || GameDataSingleton.getInstance().getActiveChallenges() != null) {
            this.setTriviaForQuickChallengeMode();
        } else {
            triviaTask = new GetTriviaTask();
            // The argument string is not read by doInBackground.
            triviaTask.execute("");
        }
    }

    /**
     * Refills the header from PlayerDataSingleton. It runs from onCreate, loadUIData and the
     * notification popup's dismiss, so it must stay safe to call repeatedly.
     */
    private void updateHeaderUI() {
        // Set listeners
        findViewById(R.id.header_coin_layout).setOnClickListener(this);
        findViewById(R.id.notiHeader).setOnClickListener(this);
        // The overflow menu entry is hidden on this screen; the hardware menu key still opens the
        // same popup.
        findViewById(R.id.overflow_menu_layout).setVisibility(View.INVISIBLE);

        // Set the notification count
        this.notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);
        // notiChalangeBtn is assigned on the line above, which updateNotification needs.
        updateNotification();

        // Current XP
        this.xpNum = (TextView) findViewById(R.id.header_xp);
        // Builds the XP label, for example 1250 becomes "1250 XP".
        this.xpNum.setText(new StringBuilder(String.valueOf(PlayerDataSingleton
                .getInstance().getExp())).append(" XP").toString());

        this.coinsNum = (TextView) findViewById(R.id.header_coin);
        this.coinsNum.setText(String.valueOf(PlayerDataSingleton.getInstance()
                .getCoins()));

        // Update the XP counter
        this.xpBar = (SQCustomProgressBar) findViewById(R.id.xpProgressBar);
        // The bar's maximum is getNextLevelDelta() and its progress is getExp(), both as
        // PlayerDataSingleton returns them.
        this.xpBar.setMax(PlayerDataSingleton.getInstance()
                .getNextLevelDelta());
        this.xpBar.setDrawablePadding(1, 0, 2, 0);
        this.xpBar
                .setText(String.valueOf(""), getParent());
        this.xpBar.setProgress(PlayerDataSingleton.getInstance().getExp());

        // Update the level counter
        TextView headerLevel = (TextView) findViewById(R.id.header_level);
        headerLevel.setText(PlayerDataSingleton.getInstance().getLevel() + "");

    }

    /**
     * Sends two groups of analytics counters once per player, each guarded by a persisted flag:
     * Facebook profile data and device health. The profile flag is set even when there is no
     * Facebook user, so that group is not retried later. An exception skips the remaining sends
     * and saves, so the unsent group is tried again on the next visit.
     */
    private void updateDeviceCounters() {
        // Send the profile and device counters only once
        if (!PlayerDataSingleton.getInstance().isDeviceCounters()
                || !PlayerDataSingleton.getInstance().isDevie_fb_login()) {
            try {
                if (!PlayerDataSingleton.getInstance().isDevie_fb_login()) {
                    if (PlayerDataSingleton.getInstance().getFbUser() != null) {
                        // Each Counter call passes ten strings in fixed positions: category,
                        // group, event, value, player id, then optional fields padded with empty
                        // strings.
                        new Counter().execute("user_device", "device_user_profile",
                                "user_info", PlayerDataSingleton.getInstance()
                                .getFbUser().getBirthdate(),
                                PlayerDataSingleton.getInstance().getPlayerId(),
                                PlayerDataSingleton.getInstance().getFbUser()
                                        .getGender(), "", "", "",
                                "");

                        new Counter().execute("user_device", "device_user_profile",
                                "user_email", PlayerDataSingleton.getInstance()
                                .getFbUser().getEmail(),
                                PlayerDataSingleton.getInstance().getPlayerId(), "",
                                "", "", "", "");

                        // The friend list is sent as the semicolon-joined id string built by
                        // buddyList.
                        new Counter().execute("user_device", "device_user_profile",
                                "user_friend", buddyList(), PlayerDataSingleton
                                .getInstance().getPlayerId(), "",
                                "", "", "", "");
                    }
                    // Persist the flag at once so a later failure in the device group does not
                    // resend the profile data.
                    PlayerDataSingleton.getInstance().setDevie_fb_login(true);
                    SQResource.getDb().setPlayerData(
                            PlayerDataSingleton.getInstance());
                }

                if (!PlayerDataSingleton.getInstance().isDeviceCounters()) {
                    new Counter().execute("user_device", "device_health",
                            "device_os", Build.VERSION.RELEASE, PlayerDataSingleton
                            .getInstance().getPlayerId(), "", "", "",
                            "", "");

                    // Screen size is sent as width*height in pixels, for example "1080*1920".
                    new Counter().execute("user_device", "device_health",
                            "device_resolution", String.valueOf(getResources()
                            .getDisplayMetrics().widthPixels) + "*"
                            + String.valueOf(getResources().getDisplayMetrics().heightPixels),
                            PlayerDataSingleton.getInstance().getPlayerId(), "",
                            "", "", "", "");

                    new Counter().execute("user_device", "device_health",
                            "device_volume", getCurrentVolume(),
                            PlayerDataSingleton.getInstance().getPlayerId(), "",
                            "", "", "", "");

                    // The play style value is always "Speaker" on this screen.
                    new Counter().execute("user_device", "device_health",
                            "device_play_style", "Speaker", PlayerDataSingleton
                            .getInstance().getPlayerId(), "", "",
                            "", "", "");
                }

                // Set whether or not the device group ran on this call, then saved together with
                // the player data.
                PlayerDataSingleton.getInstance().setDeviceCounters(true);
                SQResource.getDb().setPlayerData(
                        PlayerDataSingleton.getInstance());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins every Facebook buddy id with a trailing semicolon, for example ids 11 and 22 give
     * "11;22;". An empty buddy list gives an empty string.
     */
    private String buddyList() {
        String buddies = "";

        for (int i = 0; i < PlayerBuddySingleton.getInstance().getFbBuddyList()
                .size(); i++) {
            buddies = buddies
                    .concat(new StringBuilder(String.valueOf(PlayerBuddySingleton
                            .getInstance().getFbBuddyList().get(i).getUserID()))
                            .append(";").toString());
        }

        Log.d("Counter", "Fb Buddy List: " + buddies);
        return buddies;
    }

    // Current media volume
    private String getCurrentVolume() {
        AudioManager audio = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        return String.valueOf(currentVolume);
    }

    /**
     * Attaches click handlers. updateHeaderUI has already attached the notification counter's
     * listener; it is attached again here when new notifications exist. The getChMgr() result is
     * unused, and the count is read from ChallengeMgr.getInstance().
     */
    private void setOnClickListeners() {

        this.notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);

        // New Challanges count
        SQAppDataMgr.getInstance().getChMgr();
        if (ChallengeMgr.getInstance().getNewNotificationCount() > 0) {
            this.findViewById(R.id.notiHeader).setOnClickListener(this);
        }

        // Start button
        this.findViewById(R.id.startButton).setOnClickListener(this);

        // Power ups
        this.findViewById(R.id.freezeButton).setOnClickListener(this);
        this.findViewById(R.id.fiftyButton).setOnClickListener(this);
    }

    /**
     * Attempt to login to Facebook
     */
    private void loginToFacebook() {
        // Runs only for a player with a stored Facebook user, using app credentials from
        // LeanplumVariables. If the constructor throws IncompleteConfigException, mFacebook stays
        // null, the login() call then throws, and the outer catch prints it.
        try {
            if (PlayerDataSingleton.getInstance().getFbUser() != null) {
                FBConfig mFBConfig = new FBConfig(
                        LeanplumVariables.getInstance().FB_APP_ID,
                        LeanplumVariables.getInstance().FB_APP_SECRET,
                        Arrays.asList(FacebookScope.FB_EMAIL,
                                FacebookScope.FB_USER_ABOUT_ME,
                                FacebookScope.FB_PUBLISH_ACTIONS,
                                FacebookScope.FB_FRIENDS_PHOTOS,
                                FacebookScope.FB_USER_BIRTHDAY,
                                FacebookScope.FB_USER_LOCATION));
                try {
                    mFacebook = new Facebook(this, this, mFBConfig);
                } catch (IncompleteConfigException e) {
                    e.printStackTrace();
                }
                // The friends check runs only when login() reports success; the empty
                // SocialNetworkListener callbacks are not used for this.
                if (mFacebook.login()) {
                    fetchSQFriends();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the Facebook friends who already play the game, once per session
     */
    private void fetchSQFriends() {
        // Runs at most once per process, using the flag in GameDataSingleton. The flag is set
        // right after the task starts, so a failed fetch is not retried.
        if (!GameDataSingleton.getInstance().isFriendListChecked()
                && (PlayerDataSingleton.getInstance().getFbUser() != null)) {
            Log.d("fetchSQFriends", "calling app friends");
            CheckInGameFriends checkInGameFriends = new CheckInGameFriends();
            checkInGameFriends.execute("");
            GameDataSingleton.getInstance().setFriendListChecked(true);
        } else {
            Log.d("fetchSQFriends", "already frineds available");
        }
    }

    /**
     * Refreshes the header, notification count, album details and power-up counts after
     * animations, purchases or payments. In head-to-head mode both branches set the full names, so
     * names are no longer cut to seven characters once this runs.
     */
    private void loadUIData() {
        // Update the header UI
        this.updateHeaderUI();

        // Check the notifications.
        TextView notiHeader = (TextView) findViewById(R.id.notiHeader);
        // Unlike updateNotification, this sets only the count text and leaves the counter's
        // background and clickable state alone.
        int notiCount = SQAppDataMgr.getInstance().getChMgr()
                .getNewNotificationCount();
        notiHeader.setText(notiCount + "");

        TextView albumNameTextView = (TextView) findViewById(R.id.album_name);
        // Unlike the album-bar animation, there is no try here, so an exception from the title
        // reaches the caller.
        albumNameTextView.setText(GameDataSingleton.getInstance()
                .getPlaylistTitle().toUpperCase(Locale.getDefault()));
        if (UserAlbumStore.getInstance().getPlaylistFromId(playlistId) != null) {
            setAlbumMastery(
                    findViewById(R.id.mastery_star_layout),
                    UserAlbumStore.getInstance().getPlaylistFromId(playlistId)
                            .getPoints());
        }

        TextView numFreezeTextView = (TextView) findViewById(R.id.numFreezePowerup);
        numFreezeTextView.setText(PlayerDataSingleton.getInstance()
                .getNumPoTS() + "");
        TextView numFiftyTextView = (TextView) findViewById(R.id.numFiftyPowerup);
        numFiftyTextView.setText(PlayerDataSingleton.getInstance()
                .getNumPoFifty() + "");
        TextView priceFreezeTextView = (TextView) findViewById(R.id.priceFreezePowerup);
        priceFreezeTextView.setText(LeanplumVariables.getInstance().freezePowPrice
                + "");
        TextView priceFiftyTextView = (TextView) findViewById(R.id.priceFiftyPowerup);
        priceFiftyTextView.setText(LeanplumVariables.getInstance().fiftyPowPrice
                + "");

        // challanger and player name

        if (challengeId != null) {

            TextView player1Name = (TextView) findViewById(R.id.player1_name);
            if (PlayerDataSingleton.getInstance().getFirstName().length() >= 7)
                player1Name.setText(PlayerDataSingleton.getInstance()
                        .getFirstName());
            else
                player1Name.setText(PlayerDataSingleton.getInstance()
                        .getFirstName());

            TextView player2Name = (TextView) findViewById(R.id.player2_name);
            if (GameDataSingleton.getInstance().getChallengePlayerName()
                    .length() >= 7)
                player2Name.setText(GameDataSingleton.getInstance()
                        .getChallengePlayerName());
            else
                player2Name.setText(GameDataSingleton.getInstance()
                        .getChallengePlayerName());
        }
    }

    /**
     * Draws five mastery stars from one point total. A star whose band contains the total shows
     * partial progress, and a star whose upper threshold has been reached shows the filled
     * drawable. A total exactly equal to a threshold fills the lower star but leaves the next one
     * untouched, because the next star's band test uses a strict greater-than.
     */
    void setAlbumMastery(View albumLayout, int mastery) {
        Log.d("setAlbumMastery", "mastery" + mastery);
        SQCustomProgressBar mastry1 = (SQCustomProgressBar) albumLayout
                .findViewById(R.id.mastery_star_one);
        if (mastery < SQAppDataMgr.FIRST_MASTERY_NOTE) {
            // Progress is a percentage of a fixed 600-point first band; for example, 300 points
            // gives 300*100/600 = 50.
            int mastery1 = (mastery * 100) / 600;
            mastry1.setProgress(mastery1);
        } else if (mastery >= SQAppDataMgr.FIRST_MASTERY_NOTE)
            mastry1.setTopTrackDawable(R.drawable.filled_star);
        SQCustomProgressBar mastry2 = (SQCustomProgressBar) albumLayout
                .findViewById(R.id.mastery_star_two);
        if (mastery > SQAppDataMgr.FIRST_MASTERY_NOTE && mastery < SQAppDataMgr.SECOND_MASTERY_NOTE) {
            // Later bands subtract the previous threshold and divide by their own width (1200,
            // 1400, 1600, 1200) with integer division, so the remainder is dropped.
            int mastery2 = (mastery - SQAppDataMgr.FIRST_MASTERY_NOTE) * 100 / 1200;
            Log.d("mastery2", "" + mastery2);
            mastry2.setProgress(mastery2);
        } else if (mastery >= SQAppDataMgr.SECOND_MASTERY_NOTE)
            mastry2.setTopTrackDawable(R.drawable.filled_star);
        SQCustomProgressBar mastry3 = (SQCustomProgressBar) albumLayout
                .findViewById(R.id.mastery_star_three);
        if (mastery > SQAppDataMgr.SECOND_MASTERY_NOTE && mastery < SQAppDataMgr.THIRD_MASTERY_NOTE) {
            int mastery3 = (mastery - SQAppDataMgr.SECOND_MASTERY_NOTE) * 100 / 1400;
            mastry3.setProgress(mastery3);
        } else if (mastery >= SQAppDataMgr.THIRD_MASTERY_NOTE)
            mastry3.setTopTrackDawable(R.drawable.filled_star);
        SQCustomProgressBar mastry4 = (SQCustomProgressBar) albumLayout
                .findViewById(R.id.mastery_star_four);
        if (mastery > SQAppDataMgr.THIRD_MASTERY_NOTE && mastery < SQAppDataMgr.FOURTH_MASTERY_NOTE) {
            int mastery4 = (mastery - SQAppDataMgr.THIRD_MASTERY_NOTE) * 100 / 1600;
            mastry4.setProgress(mastery4);
        } else if (mastery >= SQAppDataMgr.FOURTH_MASTERY_NOTE)
            mastry4.setTopTrackDawable(R.drawable.filled_star);
        SQCustomProgressBar mastry5 = (SQCustomProgressBar) albumLayout
                .findViewById(R.id.mastery_star_five);
        if (mastery > SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery < SQAppDataMgr.FIFTH_MASTERY_NOTE) {
            int mastery5 = (mastery - SQAppDataMgr.FOURTH_MASTERY_NOTE) * 100 / 1200;
            mastry5.setProgress(mastery5);
        } else if (mastery >= SQAppDataMgr.FIFTH_MASTERY_NOTE)
            mastry5.setTopTrackDawable(R.drawable.filled_star);

    }

    /**
     * Fills the first N star images for N from 1 to 5 and changes nothing for any other value. It
     * reads the same view ids that setAlbumMastery treats as progress bars.
     */
    private void setMasteryStars(int mastery) {
        ImageView masteryStar1 = (ImageView) findViewById(R.id.mastery_star_one);
        ImageView masteryStar2 = (ImageView) findViewById(R.id.mastery_star_two);
        ImageView masteryStar3 = (ImageView) findViewById(R.id.mastery_star_three);
        ImageView masteryStar4 = (ImageView) findViewById(R.id.mastery_star_four);
        ImageView masteryStar5 = (ImageView) findViewById(R.id.mastery_star_five);

        switch (mastery) {
            case 1:
                masteryStar1.setImageResource(R.drawable.filled_star);
                break;
            case 2:
                masteryStar1.setImageResource(R.drawable.filled_star);
                masteryStar2.setImageResource(R.drawable.filled_star);
                break;
            case 3:
                masteryStar1.setImageResource(R.drawable.filled_star);
                masteryStar2.setImageResource(R.drawable.filled_star);
                masteryStar3.setImageResource(R.drawable.filled_star);
                break;
            case 4:
                masteryStar1.setImageResource(R.drawable.filled_star);
                masteryStar2.setImageResource(R.drawable.filled_star);
                masteryStar3.setImageResource(R.drawable.filled_star);
                masteryStar4.setImageResource(R.drawable.filled_star);
                break;
            case 5:
                masteryStar1.setImageResource(R.drawable.filled_star);
                masteryStar2.setImageResource(R.drawable.filled_star);
                masteryStar3.setImageResource(R.drawable.filled_star);
                masteryStar4.setImageResource(R.drawable.filled_star);
                masteryStar5.setImageResource(R.drawable.filled_star);
                break;
        }
    }

    /**
     * A sound pool is built only when effects are enabled, with up to five streams. The three
     * sample ids it returns are used by playSound. Loading is asynchronous, and the completion
     * listener does nothing.
     */
    private void setSoundPref() {
        if (!PlayerDataSingleton.getInstance().isFxSoundOff()) {
            this.spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            this.startButtonPopup = spool.load(this, R.raw.start_button_popup,
                    1);
            this.powerUpSound = spool.load(this, R.raw.power_up_use, 1);
            this.soundNotification = spool.load(this, R.raw.notification, 1);

            spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                }
            });
        }
    }

    /**
     * The social network callbacks do nothing on this screen; loginToFacebook acts on the return
     * value of login() instead.
     */
    @Override
    public void onLogin(SocialNetwork network) {
    }

    @Override
    public void onLogout(SocialNetwork network) {
    }

    @Override
    public void onUpdateUser(SocialNetwork network) {
    }

    @Override
    public void onNewPermission(SocialNetwork network) {
    }

    @Override
    public void onError(SocialNetwork network, Exception exception) {
    }

    /**
     * Called from GetTriviaTask's background thread; its body does nothing.
     */
    void playDownloadMusic() {
    }

    /**
     * Builds the game from the stored active challenge on the UI thread, in place of
     * GetTriviaTask. Each failure shows a toast and returns, so the start button never appears and
     * back is the only way out. On success it stores the moves, trivia and questions, then queues
     * every song.
     */
    private void setTriviaForQuickChallengeMode() {

        ActiveChallengeResponse challengeResponse = GameDataSingleton.getInstance().getActiveChallenges().getActiveChallenge();

        this.i = new Intent(this, SQTwoPlayerActivity.class);
        this.i.putExtra("ChallengerMode", true);
        Log.v("LoadingScreen", "ChallengerMode");
        GameDataSingleton.getInstance().setChallengePlayerMode(true);
        // Without an app session id nothing is built, and only the toast below is shown.
        if (SQAppDataMgr.getInstance().getAppSessionID() != null) {
            try {
                // A server error while building the game ends this path after the toast.
                this.game = new Game(challengeResponse, SQAppDataMgr
                        .getInstance().getAppSessionID());
            } catch (SWAppException e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
                return;
            }

            GameDataSingleton.getInstance().setCurrentPlaylistId(
                    game.getPlaylist().getId());
            /**
             * Store the moves data
             */
            MovesData md = this.game.getMovesData();
            // Moves are stored only when present; the check below then stops the load if they are
            // missing.
            if (md != null) {
                GameDataSingleton.getInstance().setMoves(md);
            }
            GameDataSingleton.getInstance().setChallengePlayerMode(true);

            // A challenge game cannot be played without its moves, as in GetTriviaTask.
            if (game == null || md == null) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                // Store the game id
                GameDataSingleton.getInstance().setGameId(game.getGameId());

                // Store the game
                GameDataSingleton.getInstance().setGame(game);

                // Set the players
                GameDataSingleton.getInstance().setRandomPlayers(null);
                GameDataSingleton.getInstance().setTopPlayers(null);
                // Old player lists are cleared first so none from an earlier game show, then this
                // game's random players are fetched in the background.
                GetRandomPlayers getRandomPlayers = new GetRandomPlayers();
                getRandomPlayers.setGameId(game.getGameId());
                getRandomPlayers.execute("");

                // Store the quiz trivia
                trivia = game.getTrivia();
                GameDataSingleton.getInstance().setTrivia(trivia);
            }

            if (trivia != null) {
                this.questions = trivia.getQuestions();
                GameDataSingleton.getInstance().setQuestions(questions);

                // Debug logging reads the first five questions and four options each, so it
                // requires at least that many when isDebugMode is on.
                for (int i = 0; i < 5; i++) {
                    if (LeanplumVariables.getInstance().isDebugMode) {
                        Log.v("Question", questions[i].getSong().getTitle());
                        Log.v("Song URL", questions[i].getSong().getSourceUrl()
                                .toExternalForm());
                        Log.v("Correct Option",
                                String.valueOf(questions[i].getOptions()
                                        .getCorrectOption()));
                        Log.v("Question Type", questions[i].getOptions()
                                .getType().name());

                        for (int j = 0; j < 4; j++) {
                            Log.v("Option: " + j,
                                    questions[i].getOptions().getOptions()[j]
                                            .getValue());
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The two arrays are parallel by question index: the song URL and its bit rate.
            String[] strlist = new String[questions.length];
            int[] bitrates = new int[questions.length];
            for (int i = 0; i < questions.length; i++) {
                strlist[i] = questions[i].getSong().getSourceUrl()
                        .toExternalForm();
                bitrates[i] = questions[i].getSong().getBitRate();
            }
            // dwldSong was set in onFinishOfAnimation, which is the only caller of this method.
            dwldSong.addPendingDownloads(strlist, bitrates);

        } else {
            Toast.makeText(this,
                    "Session not initiated. Please restart the app",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first question's song gates the start button; later songs can keep downloading
     * after play begins. The UI work is posted with runOnUiThread, and detaching the listener
     * there stops further completions from repeating it.
     */
    @Override
    public void downloadCompleted(OnDownloadComplete.DataFile dataFile) {
        if (questions != null && questions.length > 0
                && DownloadMgr.getInstance().IsDonwloadComplete(questions[0].getSong().getSourceUrl().toExternalForm())) {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("download complete", "enable start button");
                    dwldSong.attachListener(null);
                    updateDownloadCompeted();
                }
            });

        }

    }

    /**
     * Ends the loading state and shows the start button. Any exception is printed so a UI error
     * cannot crash the screen at this point.
     */
    protected void updateDownloadCompeted() {
        try {
            stopDownloadAnimation();
            stopLoadingTextAnimation();
            stopDownloadMusic();
            startButtonAnimation();
            startDonwloadDoneAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startDonwloadDoneAnimation() {
    }

    /**
     * Reports the loading time, tagged by network status (0 as Mobile, 1 as Wifi; any other status
     * sends nothing), then reveals the start button. For example, 4300 ms is sent as "4", because
     * of integer division by 1000.
     */
    private void startButtonAnimation() {
        endTime = Calendar.getInstance().getTime();
        long timeDiff = getDateDiffInMsec(startTime, endTime);

        if (SQResource.getNetworkStatus() == 0) {// mobile
            new Counter().execute("user_device", "device_health", "loading_time",
                    "song_battle_loading", PlayerDataSingleton.getInstance()
                    .getPlayerId(), GameDataSingleton.getInstance()
                    .getSessionId(), GameDataSingleton.getInstance()
                    .getGameId(), String.valueOf(timeDiff / 1000), "Mobile", "");
        } else if (SQResource.getNetworkStatus() == 1) {// wifi
            new Counter().execute("user_device", "device_health", "loading_time",
                    "song_battle_loading", PlayerDataSingleton.getInstance()
                    .getPlayerId(), GameDataSingleton.getInstance()
                    .getSessionId(), GameDataSingleton.getInstance()
                    .getGameId(), String.valueOf(timeDiff / 1000), "Wifi", "");
        }

        // Setting this lets the spinning CD stop at its next repeat.
        isDownloadDone = true;

        Button startButton = ((Button) findViewById(R.id.startButton));
        startButton.setVisibility(View.VISIBLE);
        Animation startBtnAnim = AnimationUtils.loadAnimation(this,
                R.anim.start_button_ani);
        startButton.startAnimation(startBtnAnim);

        // No sound once the screen has been stopped, for example when the user left while the
        // download was still running.
        if (!isStopped)
            this.playSound(startButtonPopup, 0);
    }

    /**
     * Milliseconds from dt1 to dt2; the result is negative if dt2 is earlier.
     */
    private long getDateDiffInMsec(java.util.Date dt1, java.util.Date dt2) {
        return dt2.getTime() - dt1.getTime();
    }

    private void stopDownloadMusic() {
    }

    /**
     * Stops the timer runnable and switches the loading bar to its white finished background.
     */
    private void stopLoadingTextAnimation() {
        customHandler.removeCallbacks(updateTimerThread);
        findViewById(R.id.loading_bar_top).setBackgroundResource(
                R.drawable.loading_top_bar_white);
    }

    private void stopDownloadAnimation() {
    }

    /**
     * Results go to both the Google Play games helper and the payments helper, each of which
     * handles its own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass data to google play games
        leaderboard.onActivityResult(requestCode, resultCode, data);
        GPlayPayments.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles every click by view id.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.notiHeader) {
            // The popup shows open and reward challenges; dismissing it refreshes the whole
            // header, since coins and counts may have changed.
            List<GameChallenge> openCh = SQAppDataMgr.getInstance().getChMgr()
                    .getOpenChallenges();
            List<GameChallenge> rewCh = SQAppDataMgr.getInstance().getChMgr()
                    .getRewardChallenges();
            this.notiPopup = new NotificationPopup(this, openCh, rewCh, this);
            this.notiPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateHeaderUI();
                }
            });
            notiPopup.setOnActionItemClickListener(notipopListener);
            // A failure to show the popup is printed and ignored.
            try {
                notiPopup.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (view.getId() == R.id.header_coin_layout) {

            // The coin area opens the purchase popup, which calls onCompletionOfPayment when a
            // purchase finishes.
            InAppBillingPopup iabPopup = new InAppBillingPopup(this, this);
            iabPopup.show();
        } else if (view.getId() == R.id.overflow_menu) {
            OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(
                    LoadingPageNew.this, leaderboard);
            overflowMenuPopup.setCancelable(true);
            overflowMenuPopup.setCanceledOnTouchOutside(true);
            overflowMenuPopup.show();
        } else if (view.getId() == R.id.overflow_menu_layout) {
            OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(
                    LoadingPageNew.this, leaderboard);
            overflowMenuPopup.setCancelable(true);
            overflowMenuPopup.setCanceledOnTouchOutside(true);
            overflowMenuPopup.show();
        } else if (view.getId() == R.id.startButton) {
            Log.d("button clicked :", "start the battle");
            try {
                // Tracking failures are ignored so they cannot block starting the game.
                if (challengeId != null)
                    Leanplum.track("2p_trivia_start");
                else
                    Leanplum.track("1p_trivia_start");
            } catch (Exception ex) {

            }
            this.stopDownloadMusic();
            GameChallenge ch = null;
            if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH)
                ch = GameDataSingleton.getInstance().getRematchChallenge();
            else if (!GameDataSingleton.getInstance().isInCacheMode()) {
                SQAppDataMgr.getInstance().getChMgr();
                ch = ChallengeMgr.getInstance().findChanllenge(
                        this.game.getChallengeId());
            }

            if (ch != null) {
                ch.setChActionState(GameChallenge.ChallengeActionState.PLAYED);

                SQAppDataMgr.getInstance().getChMgr();
                ChallengeMgr.getInstance().deleteChanllenge(ch);

            }

            // i was set by whichever loading path ran; the button is visible only after that path
            // finished.
            this.startActivity(i);
            overridePendingTransition(R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_left);
            this.finish();

        } else if (view.getId() == R.id.freezeButton) {

            // Buying a power-up with enough coins: add one to the count, record a sink counter
            // with the balance before payment, deduct the price, save, and play a sound. For
            // example, 120 coins and a price of 50 leave 70 coins and one more freeze, and the
            // counter records 120.
            if (PlayerDataSingleton.getInstance().getCoins() >= LeanplumVariables.getInstance()
                    .getFreezePowPrice()) {
                PlayerDataSingleton.getInstance().addNumPoTS(1);

                new Counter().execute("currency_name", "sink",
                        "loading_time", String.valueOf("power_ups"),
                        PlayerDataSingleton.getInstance().getPlayerId(),
                        String.valueOf(GameDataSingleton.getInstance()
                                .getSessionId()), "time-freeze",
                        String.valueOf(PlayerDataSingleton.getInstance()
                                .getCoins()), String.valueOf(LeanplumVariables
                        .getInstance().getFreezePowPrice()), "");

                PlayerDataSingleton.getInstance().reduceCoins(
                        LeanplumVariables.getInstance().getFreezePowPrice());
                SQResource.getDb().setPlayerData(
                        PlayerDataSingleton.getInstance());
                // Play sound on use of power-ups
                playSound(powerUpSound, 0);
            } else {
                // Too few coins opens the buy-coins dialog instead, only if one is not already
                // open.
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog(this);
                    buyCoinsDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    isDialogOpen = false;
                                }
                            });
                    buyCoinsDialog.show();
                }
            }
            // Refreshes counts and header after either outcome, so the new balance shows.
            this.loadUIData();

        } else if (view.getId() == R.id.fiftyButton) {

            // Same purchase flow as the freeze power-up, using the fifty-fifty count and price.
            if (PlayerDataSingleton.getInstance().getCoins() >= LeanplumVariables.getInstance()
                    .getFiftyPowPrice()) {
                PlayerDataSingleton.getInstance().addNumPoFifty(1);

                new Counter().execute("currency_name", "sink",
                        "loading_time", String.valueOf("power_ups"),
                        PlayerDataSingleton.getInstance().getPlayerId(),
                        String.valueOf(GameDataSingleton.getInstance()
                                .getSessionId()), "fifty-fifty",
                        String.valueOf(PlayerDataSingleton.getInstance()
                                .getCoins()), String.valueOf(LeanplumVariables
                        .getInstance().getFiftyPowPrice()), "");

                PlayerDataSingleton.getInstance().reduceCoins(
                        LeanplumVariables.getInstance().getFiftyPowPrice());
                SQResource.getDb().setPlayerData(
                        PlayerDataSingleton.getInstance());
                // Play sound on use of power-ups
                playSound(powerUpSound, 0);
            } else {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog(this);
                    buyCoinsDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    isDialogOpen = false;
                                }
                            });
                    buyCoinsDialog.show();
                }
            }
            // Refreshes counts and header after either outcome, as for the freeze power-up.
            this.loadUIData();

        }
    }

    /**
     * Plays a loaded sample once when loop is 0, at priority 1 and normal rate. The current
     * music-stream index is passed as both left and right volume. It does nothing when effects are
     * off or the pool has been released.
     */
    private void playSound(int id, int loop) {
        if (this.spool != null) {
            Log.d("BattleFlow:playSound", "sound id:" + id);
            AudioManager audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            spool.play(id, volume, volume, 1, loop, 1f);
        }
    }

    /**
     * Called on update of the notification count
     */
    protected void updateNotification() {
        SQAppDataMgr.getInstance().getChMgr();
        int notiCount = ChallengeMgr.getInstance().getNewNotificationCount();
        this.notiChalangeBtn.setText(new StringBuilder(String
                .valueOf(notiCount)).toString());
        if (notiCount == 0) {
            this.notiChalangeBtn.setBackgroundResource(R.drawable.circle_grey);
            this.notiChalangeBtn.setClickable(false);
        }
    }

    /**
     * Listener method called by the notification pop-up updates the notification
     * counter
     */
    @Override
    public void onUpdateNotificationCount() {
        updateNotification();
    }

    /**
     * Updates the UI once the payment in completed
     */
    @Override
    public void onCompletionOfPayment(String skuId) {
        this.loadUIData();
    }

    /**
     * A skipped rematch removes that challenge by id and refreshes the counter.
     */
    @Override
    public void onSkipRematch(GameChallenge gc) {
        SQAppDataMgr.getInstance().getChMgr()
                .deleteChanllenge(gc.getChallengeID());
        this.updateNotification();
    }

    /**
     * Internal Async class used to grab the game data
     */
    private class GetTriviaTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Tries up to five times to build the game for the current mode, with a 500 ms wait before
         * each try; any exception counts as a failed try. A successful pass stores the game,
         * trivia and target intent and breaks out. Afterwards, success means trivia is non-null
         * and the task was not cancelled.
         */
        @Override
        protected Boolean doInBackground(String... param) {
            Log.e("GetTriviaTask", "doInBackground start");
            playDownloadMusic();
            int retry = 0;
            int maxTry = 5;

            while (retry < maxTry && !isCancelled()) {
                try {
                    // The wait before every attempt means five failures take at least 2.5 s.
                    Thread.sleep(500);

                    if (!isCancelled()) {

                        if (challengeId == null) {
                            LoadingPageNew.this.i = new Intent(LoadingPageNew.this,
                                    SQSinglePlayerActivity.class);
                            LoadingPageNew.this.i.putExtra("ChallengerMode", false);

                            // In a single-player rematch the game uses the rematch album id parsed
                            // as an int; a non-numeric id throws and counts as a failed try. If
                            // playlistId is also nonzero, the block below replaces this game.
                            if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH) {

                                GameDataSingleton.getInstance()
                                        .getRematchChallenge().getAlubumName();
                                int pid = Integer.parseInt(GameDataSingleton
                                        .getInstance().getRematchChallenge()
                                        .getAlubumID());

                                LoadingPageNew.this.game = new Game(pid,
                                        SQAppDataMgr.getInstance().getAppSessionID(), "",
                                        GetLocation.getInstance().getLatitude(),
                                        GetLocation.getInstance().getLongitude());

                                GameDataSingleton.getInstance()
                                        .setCurrentPlaylistId(pid);
                                GameDataSingleton.getInstance()
                                        .setChallengePlayerMode(false);
                            }

                            // A nonzero playlistId with a session gives a plain playlist game and
                            // clears the current challenge.
                            if (SQAppDataMgr.getInstance().getAppSessionID() != null) {
                                if (playlistId != 0) {
                                    Log.d("LoadingScreen ", "got DashboardPlaylist");
                                    SWApp.getPlaylist(playlistId);
                                    Log.d("LoadingScreen", String
                                            .valueOf(playlistId));
                                    game = new Game(playlistId, SQAppDataMgr
                                            .getInstance().getAppSessionID(), "", GetLocation.getInstance().getLatitude(),
                                            GetLocation.getInstance().getLongitude());
                                    GameDataSingleton.getInstance()
                                            .setCurrentPlaylistId(playlistId);
                                    GameDataSingleton.getInstance()
                                            .setChallengePlayerMode(false);
                                    GameDataSingleton.getInstance().setCurrentChallenge(null);
                                }
                            } else {
                                Log.d("LoadingScreen", "SessionId not got");
                                Thread.sleep(750);
                                if (isCancelled())
                                    break;
                            }

                        } else {
                            LoadingPageNew.this.i = new Intent(LoadingPageNew.this,
                                    SQTwoPlayerActivity.class);
                            LoadingPageNew.this.i.putExtra("ChallengerMode", true);
                            Log.v("LoadingScreen", "ChallengerMode");
                            GameDataSingleton.getInstance()
                                    .setChallengePlayerMode(true);
                            Log.v("ChallengeId", challengeId);
                            if (SQAppDataMgr.getInstance().getAppSessionID() != null) {

                                // For head-to-head play, playlist 0 and the challenge id tell the
                                // server which game to load.
                                game = new Game(0, SQAppDataMgr.getInstance()
                                        .getAppSessionID(), challengeId,
                                        GetLocation.getInstance().getLatitude(),
                                        GetLocation.getInstance().getLongitude());

                                GameDataSingleton.getInstance()
                                        .setCurrentPlaylistId(
                                                game.getPlaylist().getId());

                                /**
                                 * Store the moves data
                                 */
                                MovesData md = game.getMovesData();
                                // A challenge game without moves is treated as a failure and
                                // retried.
                                if (md == null) {
                                    throw new Exception();
                                }
                                GameDataSingleton.getInstance().setMoves(md);
                                GameDataSingleton.getInstance()
                                        .setChallengePlayerMode(true);
                            } else {
                                Thread.sleep(750);
                                if (isCancelled())
                                    break;
                            }
                        }

                        Log.v("GameId", game.getGameId());

                        // Store the game id
                        GameDataSingleton.getInstance().setGameId(
                                game.getGameId());

                        // Store the game
                        GameDataSingleton.getInstance().setGame(game);

                        // Set the players
                        GameDataSingleton.getInstance().setRandomPlayers(null);
                        GameDataSingleton.getInstance().setTopPlayers(null);
                        GetRandomPlayers getRandomPlayers = new GetRandomPlayers();
                        getRandomPlayers.setGameId(game.getGameId());
                        getRandomPlayers.execute("");

                        // Store the quiz trivia
                        trivia = game.getTrivia();
                        GameDataSingleton.getInstance().setTrivia(trivia);
                    }

                    // Reached after a full pass, or when the task was cancelled before the pass
                    // started.
                    break;
                } catch (MalformedURLException e) {
                    retry++;
                    Log.e("Internet Connection", "Can't connect to Internet");
                    if (retry == maxTry)// connection issue
                        onProgressUpdate(new Integer[]{-2});
                } catch (SWAppException e) {
                    retry++;
                    Log.e("Server Response", e.getMessage());
                    if (retry == maxTry)// server response issue
                        onProgressUpdate(new Integer[]{-1});
                } catch (Exception e) {
                    retry++;
                    e.printStackTrace();
                    if (retry == maxTry)// unknow issue
                        onProgressUpdate(new Integer[]{-2});
                }

            }

            // Only questions from non-null trivia count as success; otherwise onPostExecute shows
            // the failure path.
            if (trivia != null && !isCancelled()) {
                questions = trivia.getQuestions();
                GameDataSingleton.getInstance().setQuestions(questions);

                // Same debug logging as the quick-challenge path, with the same requirement of at
                // least five questions.
                for (int i = 0; i < 5; i++) {
                    if (LeanplumVariables.getInstance().isDebugMode) {
                        Log.v("Question", questions[i].getSong().getTitle());
                        Log.v("Song URL", questions[i].getSong().getSourceUrl()
                                .toExternalForm());
                        Log.v("Correct Option",
                                String.valueOf(questions[i].getOptions()
                                        .getCorrectOption()));
                        Log.v("Question Type", questions[i].getOptions()
                                .getType().name());

                        for (int j = 0; j < 4; j++) {
                            Log.v("Option: " + j,
                                    questions[i].getOptions().getOptions()[j]
                                            .getValue());
                        }
                    }
                }
                // A true result makes onPostExecute queue the song downloads.
                return true;
            } else {
                Log.e("GetTriviaTask", "doInBackground END");
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread. On success it queues every song; on failure it shows a message
         * chosen by whether a session exists and returns to the dashboard. Any exception here also
         * goes to the dashboard, so the user is never left on a loading screen with no path
         * forward.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                Log.e("GetTriviaTask", "onPostExecute start");
                if (result && !isCancelled()) {

                    // The two arrays are parallel by question index, as in the quick-challenge
                    // path.
                    String[] strlist = new String[questions.length];
                    int[] bitrates = new int[questions.length];

                    for (int i = 0; i < questions.length; i++) {
                        strlist[i] = questions[i].getSong().getSourceUrl()
                                .toExternalForm();
                        bitrates[i] = questions[i].getSong().getBitRate();
                    }
                    dwldSong
                            .addPendingDownloads(strlist,
                                    bitrates);

                } else if (!isCancelled()) {
                    String msg;
                    if (SQAppDataMgr.getInstance().getAppSessionID() == null) {
                        msg = "Session not initiated. Please restart the app";
                    } else {
                        msg = "Content is unavailable. Please try later";
                    }
                    Toast.makeText(LoadingPageNew.this, msg, Toast.LENGTH_SHORT)
                            .show();
                    Intent i = new Intent(LoadingPageNew.this,
                            DashboardActivity.class);
                    startActivity(i);
                    LoadingPageNew.this.overridePendingTransition(
                            R.anim.activity_slide_in_right,
                            R.anim.activity_slide_out_right);
                    LoadingPageNew.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent i = new Intent(LoadingPageNew.this, DashboardActivity.class);
                LoadingPageNew.this.startActivity(i);
                LoadingPageNew.this.overridePendingTransition(
                        R.anim.activity_slide_in_right,
                        R.anim.activity_slide_out_right);
                LoadingPageNew.this.finish();
            }
        }
    }

    private class CheckInGameFriends extends AsyncTask<String, Void, Boolean> {
        /**
         * Marks each locally known Facebook buddy whose id appears in the app-friends list as
         * in-game, then saves the buddy store. Ids with no local buddy are skipped. Errors are
         * printed, and the null result is not used because there is no onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("CheckInGameFriends", "doInBackground");
            try {

                List<String> inGameFriendsList = mFacebook.getAppFriends();
                if (inGameFriendsList != null) {
                    Log.d("CheckInGameFriends",
                            "list size:" + inGameFriendsList.size());
                    for (int i = 0; i < inGameFriendsList.size(); i++) {
                        PlayerBuddy fbBuddy = PlayerBuddySingleton.getInstance()
                                .getFBPlayerBuddy(inGameFriendsList.get(i));
                        Log.d("CheckInGameFriends", "friendID:"
                                + inGameFriendsList.get(i));
                        if (fbBuddy != null) {
                            Log.d("CheckInGameFriends", "matching friendID:"
                                    + fbBuddy.getUserID());
                            fbBuddy.setInGame(true);
                        }
                    }
                    SQResource.getDb().setPlayeBuddySingleton(
                            PlayerBuddySingleton.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // ---Leaderboard Section

    @Override
    public void onSignInFailed() {

    }

    /**
     * After sign-in, default leaderboard data is restored, and all leaderboards open only when
     * requested.
     */
    @Override
    public void onSignInSucceeded(boolean isOpenLeaderboards) {
        // On sign in succeeded, we update the GUI
        Log.d("Leaderboard", "Signed In");
        leaderboard.restoreDefaultData();
        if (isOpenLeaderboards) {
            leaderboard.displayAllLeaderboards();
        }
    }

    /**
     * In this overload only the achievements flag is acted on; isOpenLeaderboards is not read.
     */
    @Override
    public void onSignInSucceeded(boolean isOpenLeaderboards,
                                  boolean isOpenAchievements) {
        // On sign in succeeded, we update the GUI
        leaderboard.restoreDefaultData();
        if (isOpenAchievements) {
            leaderboard.displayAchivement();
        }
    }
}
