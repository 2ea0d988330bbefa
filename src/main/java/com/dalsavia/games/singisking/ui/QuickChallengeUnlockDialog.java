/*
 * Shows an unlock prompt; yes closes it and starts a Facebook login through FacebookLogin, and no
 * only closes it. Opening quick challenge is driven by the registration callback, not by the login
 * callback, so a successful login whose registration fails leaves the player where they were.
 * Activity results must reach onActivityResult after yes is pressed, or the login never completes.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalsavia.games.singisking.FacebookLogin;
import com.dalsavia.games.singisking.QuickChallengeActivity;
import com.dalsavia.games.singisking.R;

/**
 * Tells the player that quick challenge unlocks at level 3 or with Facebook, and offers the
 * Facebook login. Once the login is registered, quick challenge opens. The host must forward its
 * onActivityResult here for the login to complete.
 */
public class QuickChallengeUnlockDialog extends Dialog implements View.OnClickListener, FacebookLogin.OnFacebookLogin {

	private Activity activity;
	/**
	 * Stays null until yes is pressed, so results forwarded earlier are ignored.
	 */
	private FacebookLogin fbLoginWorker;

	public QuickChallengeUnlockDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quickchallenge_unlock);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			dismiss();
			fbLoginWorker = new FacebookLogin(activity, this);
			fbLoginWorker.login();
		} else if (v.getId() == R.id.btn_no) {
			dismiss();
		}
	}

	/**
	 * The null check makes forwarding harmless when the player chose no or has not answered yet.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (fbLoginWorker != null) {
			fbLoginWorker.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The plain login result is not acted on; the next step waits for onCompletionOfRegisterFB.
	 */
	@Override
	public void onFacebookLogin(boolean isSuccessful) {
	}

	@Override
	public void onCompletionOfRegisterFB(boolean isSuccessful) {
		// On failure nothing happens, and since the dialog is already dismissed the player stays
		// on the host screen.
		if (isSuccessful) {
			Intent intent = new Intent(activity, QuickChallengeActivity.class);
			activity.startActivity(intent);
			// The slide animation has to be set right after startActivity to apply to this
			// transition.
			activity.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			activity.finish();
		}
	}
}
