/*
 * Shows a full-screen level-up dialog, reports the new level to engagement and analytics, then
 * plays a chain of animations. onCreate sizes the window to the display and sends an Engagement
 * code for levels 1 to 3. It then advances the Leanplum user_level state and slides in the title
 * and body. When the title slide ends, showTextAnimation fades in the level number and the
 * next-level XP text and starts the icon rotation. After 800 ms the rotation step swaps the number
 * to the new level.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavia.games.singisking.Engagement;
import com.dalsavia.games.singisking.R;
import com.leanplum.Leanplum;

public class LevelUpDialog extends Dialog{

	private Activity activity;
	/**
	 * The level just reached; it is shown in the text and sent to Engagement and Leanplum.
	 */
	private int level;
	/**
	 * XP needed for the next level, used only in the on-screen text.
	 */
	private int nextLevelXP;

	public LevelUpDialog(Activity activity,int nLevel,int xpForNextLevel) {
		super(activity);
		this.activity = activity;
		this.level = nLevel;
		this.nextLevelXP = xpForNextLevel;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_levelup);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		//Dimension setup
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Window window = getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.width = screenWidth;
		window.setAttributes(wlp);
		getWindow().setLayout(screenWidth, screenHeight);

		
		
		// Levels 1, 2 and 3 each send their own code from this array; any other level sends no
		// engagement call.
		int i[] = {16,14,17};
		switch(level)
		{
		case 1:
			new Engagement(activity).setEngagement(String.valueOf(i[0]));
			break;
		case 2:
			new Engagement(activity).setEngagement(String.valueOf(i[1]));
			break;
		case 3:
			new Engagement(activity).setEngagement(String.valueOf(i[2]));
			break;
		}
		

		
		
		try{
			// Tracking failures are printed and otherwise ignored, so the animations still start.
			Leanplum.advanceTo("user_level", String.valueOf(level));
			}catch(Exception e)
			{
				e.printStackTrace();
		}
		startAnimation();
	}




	private void startAnimation() {
		findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_body).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.dialog_title)).setText("Levelled Up!");
		Animation slid_in_right = AnimationUtils.loadAnimation(activity,
				R.anim.activity_slide_in_right);
		Animation slid_in_left = AnimationUtils.loadAnimation(activity,
				R.anim.activity_slide_in_left);
		
		// Both slides are forced to 600 ms so they end together; only the title's end starts the
		// next stage.
		slid_in_right.setDuration(600);
		slid_in_left.setDuration(600);
		
		slid_in_right.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showTextAnimation();
			}
		});
		
		
		findViewById(R.id.dialog_body).startAnimation(slid_in_left);
		findViewById(R.id.dialog_title).startAnimation(slid_in_right);

		
	}


	
	
	protected void showTextAnimation() {
		findViewById(R.id.level_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_text).setVisibility(View.VISIBLE);
		TextView levelNumTxtView = ((TextView)findViewById(R.id.levelNum));
		// Starts one below the new level, and startRotateAnimation later replaces it with the
		// level itself, so level 5 shows 4 and then 5.
		levelNumTxtView.setText(String.valueOf(level-1));
		TextView dialogListTextView = ((TextView)findViewById(R.id.dialog_text));
		dialogListTextView.setText("Next level up at " + nextLevelXP + " XP");
		
		Animation textAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_anim);
		// The same Animation instance drives both text views.
		levelNumTxtView.startAnimation(textAnimation);
		dialogListTextView.startAnimation(textAnimation);
		textAnimation.setAnimationListener(new AnimationListener() {
			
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
		// The rotation starts straight away and runs alongside the fade.
		startRotateAnimation();
	}


	

	protected void startRotateAnimation() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_scale);
		rotateAnimation.setDuration(3000);
		// Each cycle takes 3000 ms; 100 repeats plus the first run make 101 cycles, about 303
		// seconds of spinning.
		rotateAnimation.setRepeatCount(100);
		
		ImageView xpIcon = (ImageView) findViewById(R.id.xp_icon);
		xpIcon.startAnimation(rotateAnimation);
		
		// After 800 ms, posted through the icon view, the number switches to the new level while
		// the icon keeps rotating.
		xpIcon.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((TextView)findViewById(R.id.levelNum)).setText(String.valueOf(level));
				
			}
		}, 800);
		
	}


}
