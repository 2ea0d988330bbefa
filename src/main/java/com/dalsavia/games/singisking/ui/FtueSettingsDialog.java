/*
 * Shows a borderless two-button dialog, and both buttons close it. Only the yes button goes
 * further: it logs an analytics event, starts the settings screen and finishes the host activity,
 * so the player does not come back to it.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SettingsActivity;
import com.leanplum.Leanplum;

/**
 * One-time hint that music languages and sounds can be set in Settings, with a button that opens
 * SettingsActivity and finishes the host.
 */
public class FtueSettingsDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public FtueSettingsDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because requesting a window
		// feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ftuesettings);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, because a dialog still showing when its activity finishes
		// leaks its window.
		dismiss();
		if (v.getId() == R.id.btn_yes) {
			// An analytics failure is only logged, so it never stops the move to settings.
			try {
				Leanplum.track("ftue_setting_seen");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(activity, SettingsActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
