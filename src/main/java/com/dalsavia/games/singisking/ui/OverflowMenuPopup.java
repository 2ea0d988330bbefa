/*
 * Shows a dropdown menu dialog placed under the calling activity's header. Some entries start
 * another activity and finish the caller, passing the caller's canonical class name as
 * "className". Others open leaderboards or achievements through the given Leaderboard, a help page
 * in the browser, or the offer wall, and leave the caller running. The menu's position is read
 * from the caller's views when the dialog is created, and the offer-wall entry appears only when
 * its Leanplum variable is on.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.singisking.DashboardActivity;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.HomeScreenActivity;
import com.dalsavia.games.singisking.Leaderboard;
import com.dalsavia.games.singisking.LeanplumVariables;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.ProfileActivity;
import com.dalsavia.games.singisking.QuickChallengeActivity;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SettingsActivity;
import com.leanplum.Leanplum;

public class OverflowMenuPopup extends Dialog implements View.OnClickListener {

    /**
     * Used both to read the anchor views' positions and as the activity that is finished when
     * navigating away.
     */
    private Activity activity;
    /**
     * Provides the sign-in check, the display calls and the sign-in start for both the leaderboard
     * and achievements entries.
     */
    private Leaderboard leaderboard;

    public OverflowMenuPopup(Activity activity, Leaderboard leaderboard) {
        super(activity);
        this.activity = activity;
        this.leaderboard = leaderboard;
    }

    /**
     * Shows all leaderboards when already signed in; otherwise it starts sign-in with the
     * single-argument overload, while achievements use the two-argument one.
     */
    private void openLeaderBoard() {
        if (leaderboard.isGoogleLoggedin()) {
            leaderboard.displayAllLeaderboards();
        }
        else {
            leaderboard.beginGplusLogin(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.overflow_menu);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Places the menu below the header, with its horizontal offset, from the left, at the right
        // edge of the overflow button. Both offsets come from the activity's views, so those views
        // must have been laid out; before layout they read 0.
        wlp.gravity = Gravity.TOP | Gravity.LEFT;

        wlp.y = activity.findViewById(R.id.headerLayout).getBottom();
        wlp.x = activity.findViewById(R.id.overflow_menu_layout).getRight();

        Log.d("Overflow", "getClass() :" + getClass().getSimpleName());

        setOnClickListeners();

        // Dialog runs onCreate only on the first show of an instance, so this event is tracked
        // once per menu object.
        try {
            Leanplum.track("overflow_menu_click");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The offer-wall entry keeps its click listener but is hidden unless isOfferWallVisible is
        // set, so it cannot be tapped.
        if (!LeanplumVariables.getInstance().isOfferWallVisible) {
            findViewById(R.id.menu_offerwall).setVisibility(View.GONE);
        }

    }

    /**
     * All nine entries share this dialog as their listener, and onClick picks the action by view
     * id.
     */
    private void setOnClickListeners() {
        findViewById(R.id.menu_home).setOnClickListener(this);
        findViewById(R.id.menu_quick_challenge).setOnClickListener(this);
        findViewById(R.id.menu_leaderboards).setOnClickListener(this);
        findViewById(R.id.menu_achievements).setOnClickListener(this);

        findViewById(R.id.menu_profile).setOnClickListener(this);
        findViewById(R.id.menu_settings).setOnClickListener(this);
        findViewById(R.id.menu_help).setOnClickListener(this);
        findViewById(R.id.menu_offerwall).setOnClickListener(this);
        findViewById(R.id.menu_realtime).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_home) {
            // Home, profile and settings all pass isFromOverflowMenu with the caller's class name,
            // then finish the caller so it leaves the back stack.
            Intent intent = new Intent(activity, HomeScreenActivity.class);
            intent.putExtra("isFromOverflowMenu", true);
            intent.putExtra("className", activity.getClass().getCanonicalName());
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == R.id.menu_quick_challenge) {
            // Quick challenge opens when getFbUser returns non-null or the player's level is at
            // least 3. For example, a null user at level 2 gets the unlock dialog and the caller
            // stays open.
            if (PlayerDataSingleton.getInstance().getFbUser() != null) {
                Log.d("HomeScreenActivity", "challengeModeButton clicked");

                Intent challengeIntent = new Intent(activity, QuickChallengeActivity.class);

                activity.startActivity(challengeIntent);
                // Only the quick challenge path sets a slide transition; the other navigation
                // entries use the default animation.
                activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
                activity.finish();
            }
            else {
                if (PlayerDataSingleton.getInstance().getLevel() >= 3) {
                    Log.d("HomeScreenActivity", "challengeModeButton clicked");
                    Intent challengeIntent = new Intent(activity, QuickChallengeActivity.class);
                    activity.startActivity(challengeIntent);
                    activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
                    activity.finish();
                }
                else {
                    QuickChallengeUnlockDialog unlockQuickChallengeDialog = new QuickChallengeUnlockDialog(activity);
                    unlockQuickChallengeDialog.show();
                }
            }
        }
        else if (v.getId() == R.id.menu_leaderboards) {
            openLeaderBoard();
        }
        else if (v.getId() == R.id.menu_achievements) {
            openAchivements();
        }
        else if (v.getId() == R.id.menu_profile) {
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("isFromOverflowMenu", true);
            intent.putExtra("className", activity.getClass().getCanonicalName());
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == R.id.menu_settings) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("isFromOverflowMenu", true);
            intent.putExtra("className", activity.getClass().getCanonicalName());
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == R.id.menu_help) {
            // Opens the help page in a browser activity without finishing the caller.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gamestudio.example"));
            if (activity != null) {
                activity.startActivity(browserIntent);
            }
        }
        else if (v.getId() == R.id.menu_offerwall) {
            try {
                Leanplum.track("OfferWall_Button_Clicked");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Tracks the tap first; a tracking failure is printed and the offer wall still opens.
            PromoSingleton.getInstance().showTTROfferWall(activity);
        }
        else if (v.getId() == R.id.menu_realtime) {
            // Realtime passes isRealtime instead of isFromOverflowMenu.
            // A quick challenge left from its result screen is over: the realtime game pairs anew.
            GameDataSingleton.getInstance().setQuickChallengeMode(false);
            GameDataSingleton.getInstance().setActiveChallenges(null);
            Intent intent = new Intent(activity, DashboardActivity.class);
            intent.putExtra("isRealtime", true);
            intent.putExtra("className", activity.getClass().getCanonicalName());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Open achievements, signing in to Google first if needed.
     */
    private void openAchivements() {
        if (leaderboard.isGoogleLoggedin()) {
            leaderboard.displayAchivement();
        }
        else {
            leaderboard.beginGplusLogin(false, true);
        }
    }
}
