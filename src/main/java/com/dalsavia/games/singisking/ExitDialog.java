package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Asks before leaving the game from the home screen. Yes flags the game as exited and finishes the
 * activity; No closes the dialog.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public ExitDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exit);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			GameDataSingleton.getInstance().setGameExited(true);
			dismiss();
			activity.finish();
		} else if (v.getId() == R.id.btn_no) {
			dismiss();
		}
	}
}
