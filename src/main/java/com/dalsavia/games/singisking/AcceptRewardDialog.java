/*
 * Shows an untitled dialog with a transparent background, sized to the whole display, that shows a
 * coin amount and an XP amount given at construction and closes when the yes button is tapped.
 */
package com.dalsavia.games.singisking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AcceptRewardDialog extends Dialog {

	Context ctx = null;
    int rewardCoins;
    int xp;
    public AcceptRewardDialog(Context context,int rewards,int xp) {
        super(context);
        this.ctx = context;
        this.rewardCoins = rewards;
        this.xp = xp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_rewards);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // These deprecated Display getters give the default display size in pixels. That size is
        // then used to stretch the window across the full width and height of the screen.
        int width = display.getWidth();
        int height = display.getHeight();

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.width = width;
        window.setAttributes(wlp);

        getWindow().setLayout(width, height);

        TextView text = (TextView) findViewById(R.id.numCoins);
        // The empty-string prefix turns the int into its decimal text. Without it, setText(int)
        // would treat the number as a string resource id.
        text.setText("" + rewardCoins);
        
        text = (TextView) findViewById(R.id.numXP);
        text.setText("" + xp);
        
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dismiss();
            }
        });

    }

}
