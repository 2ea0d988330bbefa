/*
 * Shows a confirmation dialog for buying one album with coins. On confirmation it spends the
 * coins, marks the album as owned in the shared album store, records an analytics event and saves
 * both player and album data. The caller builds it with the album, sets the flags through the
 * setters and only then calls show, because onCreate reads the op-mode flag and onClick reads the
 * coin and locked flags. When coins are marked insufficient, confirming opens a coin-purchase
 * dialog instead of buying. The purchase state lives in the player, game and album singletons.
 */
package com.dalsavia.games.singisking;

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
import android.widget.Button;
import android.widget.TextView;

import com.dalsavia.games.singisking.counters.Counter;

public class BuyAlbumDialog extends Dialog implements
		android.view.View.OnClickListener {

	
	/**
	 * A locked album takes its own branch on purchase, which records the album as recently
	 * unlocked rather than recently bought.
	 */
	private boolean isLockedAlbum=false;
	private boolean didItComeFromOpMode=false;
	/**
	 * Defaults to true, so a caller that never calls setCoinsSufficient lets the purchase go
	 * through and subtracts the price.
	 */
	private boolean isCoinsSufficient=true;
	public Activity activity;
	public Dialog dialog;
	public Button yes, no;

	private PlaylistData album;

	public BuyAlbumDialog(Activity a, PlaylistData album) {
		super(a);
		this.activity = a;
		this.album = album;
	}
	
	
	public void setCoinsSufficient(boolean flag){
		isCoinsSufficient=flag;
	}
	public boolean isDidItComeFromOpMode() {
		return didItComeFromOpMode;
	}

	public void setDidItComeFromOpMode(boolean didItComeFromOpMode) {
		this.didItComeFromOpMode = didItComeFromOpMode;
	}

	public boolean isLockedAlbum() {
		return isLockedAlbum;
	}

	public void setLockedAlbum(boolean isLockedAlbum) {
		this.isLockedAlbum = isLockedAlbum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buyalbum);
		// A color value of 0 is fully transparent, so only the layout's own drawing shows around
		// the dialog content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// The window is stretched to the full display width and then laid out at the full display
		// size, so the dialog covers the screen; the sizes come from the deprecated Display
		// getters.
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.width = width;
		
		
		window.setAttributes(wlp);

		getWindow().setLayout(width, height);
		
		TextView album_name=(TextView) findViewById(R.id.album_name);
		TextView album_price=(TextView) findViewById(R.id.album_price);
		// When the dialog comes from op mode, the name and price views keep whatever text the
		// layout defines.
		if(!didItComeFromOpMode){
		album_name.setText(album.getName());
		album_price.setText(String.valueOf(album.getPrice()));
		}
		

		

		yes = (Button) findViewById(R.id.btn_yes);
		no = (Button) findViewById(R.id.btn_no);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// With an insufficient balance this dialog closes first and the coin shop opens,
			// leaving coins and album state untouched.
			if(!isCoinsSufficient){
				dismiss();
				BuyCoinsDialog coinDialog= new BuyCoinsDialog(activity);
				coinDialog.show();
				
			}
			else{
			
				// The player's coins are reduced and saved before the album state changes, so the
				// stored balance already reflects the purchase.
				PlayerDataSingleton.getInstance().reduceCoins(album.getPrice());
				SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
				
				UserAlbumStore.getInstance().setState(album, 0);
				UserAlbumStore.getInstance().setRecentlyBoughtId(album.getId());
				
				// For a locked album the recently-bought id is cleared back to 0, and the id goes
				// into the recently-unlocked slot and the albumData preferences instead; commit
				// writes the preference synchronously.
				if(isLockedAlbum){
					UserAlbumStore.getInstance().setRecentlyBoughtId(0);
					UserAlbumStore.getInstance().setRecentlyUnlockedId(album.getId());
					SharedPreferences mPrefs = activity.getSharedPreferences("albumData", Context.MODE_PRIVATE);
					mPrefs.edit().putInt("recentlyBoughtAlbumFromDashboard", album.getId()).commit();
					
					Log.d("BuyAlbumDialog", "is a locked Album");
					UserAlbumStore.getInstance().unlockPlaylists();
					// Each event passes a fixed-order string array whose last element labels the
					// album kind; an album that is not locked and has a type other than 1 or 2
					// records no event.
					Counter mCounter=new Counter();
					mCounter.execute(new String[] { "currency_name",
							"sink",
							"store_sale",
							String.valueOf("album"),
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(GameDataSingleton.getInstance().getSessionId()),
							String.valueOf(album.getId()),
							String.valueOf(PlayerDataSingleton.getInstance().getCoins()),
							String.valueOf(LeanplumVariables.getInstance().freezePowPrice),
							"Locked"});	
				}
				else if(album.getType() == 1){
					Counter mCounter=new Counter();
					mCounter.execute(new String[] { "currency_name",
							"sink",
							"store_sale",
							String.valueOf("album"),
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(GameDataSingleton.getInstance().getSessionId()),
							String.valueOf(album.getId()),
							String.valueOf(PlayerDataSingleton.getInstance().getCoins()),
							String.valueOf(LeanplumVariables.getInstance().freezePowPrice),
							"Featured"});	
				}
				else if(album.getType() == 2){
					Counter mCounter=new Counter();
					mCounter.execute(new String[] { "currency_name",
							"sink",
							"store_sale",
							String.valueOf("album"),
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(GameDataSingleton.getInstance().getSessionId()),
							String.valueOf(album.getId()),
							String.valueOf(PlayerDataSingleton.getInstance().getCoins()),
							String.valueOf(LeanplumVariables.getInstance().freezePowPrice),
							"AlbumOfDay"});	
				}
								
				// Removing and then re-adding the album leaves one entry for it with the updated
				// state; the unlock request is then sent by album id and the store is saved
				// afterwards.
				UserAlbumStore.getInstance().removePlaylist(album);
				UserAlbumStore.getInstance().addPlaylistData(album);
				UnlockPlaylist unlockPlaylist = new UnlockPlaylist();
				unlockPlaylist.setPid(album.getId());
				unlockPlaylist.execute(new String[] { "" });
				SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
				
				
										
												
				dismiss();
				
			}
			
			
			break;
		case R.id.btn_no:
			dismiss();
			break;
		default:
			break;
		}

	}

}
