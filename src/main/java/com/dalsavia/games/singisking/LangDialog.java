/*
 * A titleless dialog with a transparent window background, built from the dialog_custom layout.
 * Its single button closes it and reports nothing back.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Tells the player that at least one music language must stay selected. OK closes it.
 */
public class LangDialog extends Dialog implements View.OnClickListener {

	public LangDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		findViewById(R.id.btn_yes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
