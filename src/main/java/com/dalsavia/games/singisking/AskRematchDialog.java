/*
 * Asks the player whether to challenge the opponent of a GameChallenge again, in a transparent
 * full-screen dialog that handles both button clicks itself. Rematch reports the action and marks
 * the challenge as in progress with rematch on. It then loads the challenge's playlist title,
 * image and unlock state into GameDataSingleton, opens LoadingPageNew with the challenge id, and
 * finishes the host activity. Skip deletes the challenge through the challenge manager and
 * notifies the optional OnDissmissRematch listener.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.counters.Counter;

public class AskRematchDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    private String displayMsg;
    private GameChallenge gc;
    private OnDissmissRematch onDissmissRematch = null;
    /**
     * The caller sets this before the user taps Rematch, where it is compared with a fixed value.
     * It defaults to the empty string.
     */
    private String triggerType = "";
    
    public AskRematchDialog(Activity a, String notification,GameChallenge gc) {
        super(a);
        this.activity = a;
        this.displayMsg = notification;
        this.gc = gc;
    }
    
    public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
	
	public void setOnDissmissRematch(OnDissmissRematch onDissmissRematch) {
		this.onDissmissRematch = onDissmissRematch;	
	}
	
    /**
     * Lets the owner react to Skip. It is called after the challenge has been deleted and before
     * the dialog is dismissed.
     */
    public interface OnDissmissRematch {
    	
    	void onSkipRematch(GameChallenge gc);

    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_rematch);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.width = width;
        window.setAttributes(wlp);

        getWindow().setLayout(width, height);
        TextView text = (TextView) findViewById(R.id.dialog_text);
        // gc is dereferenced here, so the dialog must be built with a non-null GameChallenge.
        text.setText("Challenge "+gc.getOppntName()+" to a rematch?");
        
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        yes.setText("Rematch");
        no.setOnClickListener(this);
        no.setText("Skip");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
            	Intent intent = new Intent();
                intent.setClass(activity, com.dalsavia.games.singisking.LoadingPageNew.class);
                // The extra key is spelled exactly as written here, and the receiving screen has
                // to read that same key.
                intent.putExtra("REMACTH_CHALLENGE_ID", gc.getChallengeID());
                if(triggerType == "noti")
                	 new Counter().execute(new String[]{
					    		"user_social",
					    		"message_rematch",
					    		"social_network",
					    		gc.getChallengeID(),
					    		PlayerDataSingleton.getInstance().getPlayerId(),
					    		gc.getOppntID(),
					    		GameDataSingleton.getInstance().getGameId(), //game Id
					    		"notification",
					    		"",
					    		"",
					    });

				 else
					 new Counter().execute(new String[]{
					    		"user_social",
					    		"message_rematch",
					    		"social_network",
					    		gc.getChallengeID(),
					    		PlayerDataSingleton.getInstance().getPlayerId(),
					    		gc.getOppntID(),
					    		GameDataSingleton.getInstance().getGameId(),//game Id
					    		"notification",
					    		"",
					    		"",
					    });
                
                // The challenge object is changed in place, so any other holder of gc sees it as
                // in progress with rematch on.
                gc.setChActionState(GameChallenge.ChallengeActionState.PROGRESS);
                gc.setRematchON(true);
                GameDataSingleton.getInstance().setPlaylistTitle(gc.getAlubumName());

                // The album id is parsed as an int. A non-numeric id throws NumberFormatException
                // here, so the new screen never starts.
                PlaylistData playlist = UserAlbumStore.getInstance().getPlaylistFromId(Integer.parseInt(gc.getAlubumID()));

                // The album is marked unlocked whenever a playlist is found whose state is not 1,
                // and its thumbnail is used only if it has one. For example, state 0 with no
                // thumbnail gives a null image and unlocked true, while state 1 or a missing
                // playlist gives unlocked false.
                if(playlist!=null && playlist.getState() != 1 && playlist.getThumbnailPicLocation() != null)
                {
                	GameDataSingleton.getInstance().setPlaylistImage(playlist.getThumbnailPicLocation());
                	GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
                }
                else
                {
                	GameDataSingleton.getInstance().setPlaylistImage(null);
                	if(playlist!=null && playlist.getState() != 1)
                		GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
                	else
                		GameDataSingleton.getInstance().setCurrentAlbumUnlocked(false);
                }

                activity.startActivity(intent);
                if(activity != null) {
        			activity.finish();
        		}
                dismiss();
                break;
            case R.id.btn_no:
            	// If Skipping, delete rematch challenge
            	SQAppDataMgr.getInstance().getChMgr().deleteChanllenge(gc);
            	// The listener is optional. The deletion above happens either way.
            	if(onDissmissRematch != null) {
            		onDissmissRematch.onSkipRematch(gc);
            	}
                dismiss();
                break;
            default:
                break;
        }
    }
}
