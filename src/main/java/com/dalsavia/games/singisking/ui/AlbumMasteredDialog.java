/*
 * Shows a mastered-album dialog that fills the display over a transparent background, reports the
 * mastered-playlist count, and then plays a chain of animations. The title and body slide in
 * together, and when the title's slide ends the album name is revealed and scaled in. When that
 * animation ends, the stars zoom in one at a time, first to fifth. Each stage starts only from the
 * previous stage's end callback, so the listeners fix the order, and starLayout must be set in
 * onCreate before the chain reaches the stars.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.TextView;

import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.UserAlbumStore;
import com.leanplum.Leanplum;

public class AlbumMasteredDialog extends Dialog {

	private PlaylistData playlistData;
	/**
	 * Parent of the five star views; it is null until onCreate assigns it, and getStar looks each
	 * star up inside it.
	 */
	private View starLayout;
	private Activity activity;

	public AlbumMasteredDialog(Activity context, PlaylistData playlist) {
		super(context);
		activity = context;
		playlistData = playlist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_masterdalbum);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE); 
		Display disp = windowManager.getDefaultDisplay();

		// The window is sized to the full display width and height, so with the transparent
		// background the dialog spans the whole screen.
		int width = disp.getWidth();
		int height = disp.getHeight();

		Window window=getWindow();
		WindowManager.LayoutParams wlp=window.getAttributes();

		wlp.gravity=Gravity.CENTER_VERTICAL;
		wlp.width=width;
		window.setAttributes(wlp);
		getWindow().setLayout(width, height);
		// The mastered-playlist count is passed to Leanplum.advanceTo as a string, so 3 mastered
		// playlists gives "3"; any exception is only printed, so the animations still start.
		try {
			Leanplum.advanceTo("user_albums_mastered", String.valueOf(UserAlbumStore.getInstance().getMasteredPlaylists().size()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		starLayout = findViewById(R.id.mastery_star_layout);

		startAnimation();
	}

	private void startAnimation() {
		findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_body).setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.dialog_title)).setText("New Album Unlocked!");

		// Both slides are set to 600 ms, overriding the resource durations, so they finish
		// together; only the title's animation has a listener, so the chain continues from its
		// end.
		final Animation leftToRightAnimation = AnimationUtils.loadAnimation(activity,R.anim.activity_slide_in_right);
		final Animation rightToLeftAnimation = AnimationUtils.loadAnimation(activity,R.anim.activity_slide_in_left);

		leftToRightAnimation.setDuration(600);
		rightToLeftAnimation.setDuration(600);

		leftToRightAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				showTextAnimation();
			}
		});

		findViewById(R.id.dialog_body).startAnimation(rightToLeftAnimation);

		findViewById(R.id.dialog_title).startAnimation(leftToRightAnimation);
	}

	/**
	 * Second stage: shows the album name taken from playlistData and plays alpha_scale_normal on
	 * it; when that animation ends, the first star starts.
	 */
	protected void showTextAnimation() {

		findViewById(R.id.album_name).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.dialog_title)).setText("New Album Unlocked!");
		TextView albumName = (TextView) findViewById(R.id.album_name);

		albumName.setText(playlistData.getName());

		Animation scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_scale_normal);

		scaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateStars(getStar(1),1);
			}
		});

		findViewById(R.id.album_name).startAnimation(scaleAnimation);

	}

	// Zooms in the stars one after another, up to the fifth.
	protected void animateStars(final View star,final int count) {
		// Each star zoom lasts 300 ms and its star becomes visible only when that zoom starts, so
		// the stars appear in turn and all five take about 1.5 s after the name finishes.
		Animation starZoom = AnimationUtils.loadAnimation(activity, R.anim.scale_normal);
		starZoom.setDuration(300);
		starZoom.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				star.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops after the fifth star: count 1 leads to 2 and so on up to 5, where count<5
				// fails and no further star is started.
				if(count<5)
					animateStars(getStar(count+1), count+1);
			}
		});
		
		star.startAnimation(starZoom);
	}

	/**
	 * Maps 1 to 5 onto the star views inside starLayout; any other number returns null, so
	 * animateStars must only be called with 1 to 5.
	 */
	private View getStar(int starCount) {
		switch(starCount) {

		case 1: return starLayout.findViewById(R.id.mastery_star_one);
		case 2: return starLayout.findViewById(R.id.mastery_star_two);
		case 3: return starLayout.findViewById(R.id.mastery_star_three);
		case 4: return starLayout.findViewById(R.id.mastery_star_four);	
		case 5: return starLayout.findViewById(R.id.mastery_star_five);
		}
		return null;
	}
}
