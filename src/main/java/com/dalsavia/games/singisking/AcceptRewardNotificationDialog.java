/*
 * Shows the reward layout in an untitled, transparent, full-screen dialog for a reward of coins, a
 * count of one power-up type, or both, and reports the grant through Counter. The constructor only
 * stores the values. onCreate sizes the window to the display, makes the yes button dismiss the
 * dialog, and then picks which views to show. A positive coin amount is shown and reported. A
 * non-null power-up type reports its count and hides the coin and XP views in favour of that
 * power-up's view.
 */
package com.dalsavia.games.singisking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;

public class AcceptRewardNotificationDialog extends Dialog{

	Context ctx = null;
    int rewardCoins;
    /**
     * This is shown and reported as the count for powerupType. It is ignored when powerupType is
     * null.
     */
    int numPowerup;
    /**
     * Null means a coin-only reward. Any non-null value still hides the coin and XP views, even
     * one that matches none of the three branches below; such a value is neither reported nor
     * shown.
     */
    PowerUp.PowerupType powerupType;
    private TextView text;
    
    public AcceptRewardNotificationDialog(Context context,int rewards, int numPowerup, PowerUp.PowerupType powerupType) {
        super(context);
        this.ctx = context;
        this.rewardCoins = rewards;
        this.numPowerup = numPowerup;
        this.powerupType = powerupType;
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_rewards);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.width = width;
        window.setAttributes(wlp);

        // Calling setLayout after setAttributes also sets the height to the full display height,
        // so the window covers the whole screen.
        getWindow().setLayout(width, height);
        
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        text = (TextView) findViewById(R.id.numCoins);
        // Coins are shown and counted only when rewardCoins is positive. Zero or a negative value
        // hides just the number, not the coin icon.
        if(rewardCoins>0)
        {
        	text.setText(""+rewardCoins);
        	// Reports the coin grant once each time onCreate runs, with the current player and
        	// session ids. The amount goes as text in the ninth slot of the ten.
        	new Counter().execute(new String[]{
		    		"currency_name",
		    		"source",
		    		"game_rewards",
		    		"game_gifts",
		    		PlayerDataSingleton.getInstance().getPlayerId(),
		    		GameDataSingleton.getInstance().getSessionId(),
		    		"",
		    		"",
		    		String.valueOf( rewardCoins),
		    		""
		    });
        }else{
        	text.setVisibility(View.GONE);
        }
        
        // With a power-up type, the coin and XP views are hidden below even if a positive
        // rewardCoins was already shown and counted above.
        if(powerupType != null)
        {
        	// Each branch logs and sends an array of the same shape. Only the label in the fourth
        	// slot differs, and the count is in the seventh.
        	if(powerupType == PowerUp.PowerupType.DOUBLE_DIP)
            {
            	Log.d("Reward", "double-dip");
            	// Unlike the other two branches, this one makes no view visible. It only logs and
            	// reports.
            	new Counter().execute(new String[]{
				"user_activity",
				"session_activity",
				"notification_rewards",
				"double-dip",
				PlayerDataSingleton.getInstance().getPlayerId(),
				GameDataSingleton.getInstance().getSessionId(),
				String.valueOf(numPowerup),
				"",
				"",
				""});
            }else if(powerupType == PowerUp.PowerupType.FIFTY_FIFTY)
            {
            	Log.d("Reward", "Fifty-Fifty");
            	// Shows the fifty-fifty view and writes the count beside it. The freeze branch
            	// does the same with its own two views.
            	findViewById(R.id.fiftyButton).setVisibility(View.VISIBLE);
            	((TextView)(findViewById(R.id.numFiftyPowerup))).setText(""+numPowerup);
            	new Counter().execute(new String[]{
    				"user_activity",
    				"session_activity",
    				"notification_rewards",
    				"fifty-fifty",
    				PlayerDataSingleton.getInstance().getPlayerId(),
    				GameDataSingleton.getInstance().getSessionId(),
    				String.valueOf(numPowerup),
    				"",
    				"",
    				""});
            }else if (powerupType == PowerUp.PowerupType.FREEZE)
            {
            	Log.d("Reward", "TimeFreeze");
            	findViewById(R.id.freezeButton).setVisibility(View.VISIBLE);
            	((TextView)(findViewById(R.id.numFreezePowerup))).setText(""+numPowerup);
            	new Counter().execute(new String[]{
    				"user_activity",
    				"session_activity",
    				"notification_rewards",
    				"time-freeze",
    				PlayerDataSingleton.getInstance().getPlayerId(),
    				GameDataSingleton.getInstance().getSessionId(),
    				String.valueOf(numPowerup),
    				"",
    				"",
    				""});
            }
            findViewById(R.id.numCoins).setVisibility(View.GONE);
        	findViewById(R.id.coinIcon).setVisibility(View.GONE);
        	findViewById(R.id.numXP).setVisibility(View.GONE);
        	findViewById(R.id.xpIcon).setVisibility(View.GONE);
            
        }else{
             // Without a power-up only XP is hidden, so the coin amount stays visible when
             // rewardCoins > 0.
             findViewById(R.id.numXP).setVisibility(View.GONE);
             findViewById(R.id.xpIcon).setVisibility(View.GONE);
        }   
    }	
    
}
