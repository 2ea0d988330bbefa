/*
 * Shows a full-screen, transparent-background dialog with the player's current skill level and the
 * player level at which the next skill unlocks. It also records the skill level to Leanplum as the
 * "user_skill" state.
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
import android.widget.TextView;

import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.R;
import com.leanplum.Leanplum;

public class SkillUnlockDialog extends Dialog implements android.view.View.OnClickListener{
	
	private Activity activity;
	
	public SkillUnlockDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	
    setContentView(R.layout.dialog_skillupdate);
    
    // A transparent window background lets the shape defined in the layout show instead of the
    // default dialog frame.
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
	// Makes the dialog window as large as the whole display in both width and height.
	getWindow().setLayout(screenwidth, screenheight);
	
	TextView skillLevel = (TextView) findViewById(R.id.skill_level);
	skillLevel.setText(PlayerDataSingleton.getInstance().getSkillLevel());
	
	// A Leanplum failure is caught and printed, so the dialog still fills in the next-level text.
	try {
		Leanplum.advanceTo("user_skill", String.valueOf(PlayerDataSingleton.getInstance().getSkillLevel()));
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	int playerLevel = PlayerDataSingleton.getInstance().getLevel();
	int nextSkillUpdate = getNextSkillUnlock(playerLevel );
	TextView skillnextLevel = (TextView) findViewById(R.id.skill_next_level);
	skillnextLevel.setText("Next Skill unlocks at level "+ nextSkillUpdate);
	
		

	}
	
	/**
	 * Maps a level range to the next unlock level: 1–3 give 4, 4–10 give 11, 11–17 give 18, 18–24
	 * give 25, 25–49 give 50, and 50 or more give 100. A level of 0 or below matches no range and
	 * returns 15. For example, level 12 returns 18.
	 */
	private int getNextSkillUnlock(int level) {
		if(level > 0 && level <=3)
		{
			return 4;
		}
		if(level >= 4 && level <=10)
		{
			return 11;
		}
		if(level >= 11 && level <=17)
		{
			return 18;
		}
		if(level >= 18 && level <=24)
		{
			return 25;
		}
		if(level >= 25 && level <=49)
		{
			return 50;
		}
		if(level >= 50)
		{
			return 100;
		}
		return 15;
		
	}

	

	@Override
	public void onClick(View v) {
		
	}
	

}
