/*
 * Grants an album described by string extras and shows a full-screen confirmation with the album's
 * name. onCreate clears the reward bundle held in GameDataSingleton, and then unlockPlaylist
 * builds a PlaylistData from the extras, puts it in UserAlbumStore, saves the store through
 * SQResource and starts an UnlockPlaylist request. The grant happens on create, before the user
 * presses the button, and the button only dismisses the dialog.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.UnlockPlaylist;
import com.dalsavia.games.singisking.UserAlbumStore;

public class AlbumRewardDialog extends Dialog{


	/**
	 * Holds the reward extras album_id, album_name, album_artwork and album_price_coins, each read
	 * as a string.
	 */
	Bundle bundle;
	Context ctx;

	public AlbumRewardDialog(Context context, Bundle bundle) {
		super(context);
		this.ctx = context;
		this.bundle = bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reward_playlist);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE); 
		Display disp = windowManager.getDefaultDisplay();

		int width = disp.getWidth();
		int height = disp.getHeight();

		Window window=getWindow();
		WindowManager.LayoutParams wlp=window.getAttributes();

		wlp.gravity=Gravity.CENTER_VERTICAL;
		wlp.width=width;
		window.setAttributes(wlp);
		getWindow().setLayout(width, height);
		
		// The bundle is cleared before the unlock runs, so the stored reward is dropped even when
		// album_id fails to parse and nothing is granted.
		GameDataSingleton.getInstance().setAlbumRewardBundle(null);
		unlockPlaylist();
		try {
			((TextView) findViewById(R.id.album_name)).setText(bundle.getString("album_name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void unlockPlaylist() {
		int pid = 0;
        String playlistName = "";
        int price = 0;
        String imageUrl = "";
		try {
			// All extras arrive as strings. Without a numeric album_id nothing is stored or
			// unlocked; a bad album_price_coins only leaves the price 0. For example, album_id "42"
			// with album_price_coins "abc" grants album 42 at price 0.
			pid = Integer.parseInt(bundle.getString("album_id"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Name and artwork are read before the price, so a bad price still keeps them; an absent
		// key gives null, since Bundle.getString returns null for missing keys.
		try {
			playlistName = bundle.getString("album_name");
			imageUrl = bundle.getString("album_artwork");
			price = Integer.parseInt(bundle.getString("album_price_coins"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PlaylistData playlistData = new PlaylistData(pid, playlistName, price, imageUrl, ""); 
    	playlistData.setType(0);
    	playlistData.setState(0);
    	
    	//store update
    	UserAlbumStore.getInstance().removePlaylist(playlistData);
    	UserAlbumStore.getInstance().addPlaylistData(playlistData);
    	SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
    	UnlockPlaylist successRequest = new UnlockPlaylist();
		successRequest.setPid(playlistData.getId());
		successRequest.execute("");
	}
}
