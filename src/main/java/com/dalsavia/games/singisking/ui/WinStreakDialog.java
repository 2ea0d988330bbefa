/*
 * Full-screen dialog that shows the stored win streak against the target streak count taken from
 * LeanplumVariables. The streak is drawn as a number and as a ProgressWheel arc. Two buttons close
 * the dialog and report the choice to the host through QuickChallengeDialogListener: play again,
 * or go home.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsavia.games.singisking.LeanplumVariables;
import com.dalsavia.games.singisking.R;
import com.leanplum.Leanplum;
import com.todddavies.components.progressbar.ProgressWheel;

public class WinStreakDialog extends Dialog implements android.view.View.OnClickListener
{
	private Activity activity;
	private QuickChallengeDialogListener quickChallengeDialogListener;

	public WinStreakDialog(Activity activity, QuickChallengeDialogListener dialogListener) {
		super(activity);
		this.activity = activity;
		this.quickChallengeDialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_quickchallenge);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenwidth = display.getWidth();
		int screenheight = display.getHeight();

		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.width = screenwidth;
		window.setAttributes(wlp);

		getWindow().setLayout(screenwidth, screenheight);

		SharedPreferences playerPrefs = activity.getSharedPreferences("winStreak", Context.MODE_PRIVATE);
		// A streak that was never stored reads as 0, which gives an empty wheel.
		int streak = playerPrefs.getInt("streak", 0);

		float streakFloat = (float)streak;
		Log.d("WinStreakDialog", "Streak: "+streak);
		TextView dialogText = (TextView) findViewById(R.id.dialog_text);
		dialogText.setText("Win "+LeanplumVariables.getInstance().winningStreamMaxNum+" times in a row to get a free album!");


		// Converts the streak to an arc in degrees; for example, a streak of 3 with a target of 5
		// gives 0.6, then 60 percent, then 216 degrees. The modulo 100 wraps whole multiples of
		// the target, so 5 of 5 gives 0 degrees and 7 of 5 gives 40 percent, or 144 degrees.
		float tempNum = streakFloat / (float)LeanplumVariables.getInstance().winningStreamMaxNum;
		Log.d("WinStreakDialog", "tempNum: "+tempNum);
		float progressPercent = (tempNum*100f)%100f;
		float progressDegrees= (progressPercent/100f)*360f;
		Log.d("WinStreakDialog", "progressPercent: "+progressPercent);
		Log.d("WinStreakDialog", "progressDegrees: "+progressDegrees);
		final ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setText(streak +"");
		// The wheel's text shows the raw streak, while its arc takes the degrees truncated to an
		// int.
		progressWheel.setProgress((int)progressDegrees);

		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so it is already closing when the host
		// starts the next action; the "qc_play_again" tracking failure is caught so it cannot
		// block either step.
		if(v.getId() == R.id.btn_yes)
		{
			//Play again
			try {
				Leanplum.track("qc_play_again");
			} catch (Exception e) {
				e.printStackTrace();
			}
			dismiss();
			quickChallengeDialogListener.onPlayAgainClicked();
		}
		else if(v.getId() == R.id.btn_no)
		{
			//Go home
			dismiss();
			quickChallengeDialogListener.onHomeClicked();
		}
	}

	/**
	 * Implemented by the host to react to the two buttons; each method is called once per matching
	 * tap.
	 */
	public interface QuickChallengeDialogListener
	{
		void onPlayAgainClicked();
		void onHomeClicked();
	}


	
}
