package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks whether to share a screenshot on Facebook. Yes posts it with FbPostPhoto, reporting to the
 * host activity when it implements FbPostPhoto.FbPicPosted.
 */
public class AskFacebookShare extends Dialog implements View.OnClickListener {

	private Activity activity;
	private Bitmap bitmap;
	private String dialogText;

	public AskFacebookShare(Activity activity, Bitmap bitmap) {
		super(activity);
		this.activity = activity;
		// The screenshot is a view's drawing cache, which the view may recycle, so a copy is kept.
		if (bitmap != null)
			this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Replaces the default question; call before show(). */
	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		if (dialogText != null)
			((TextView) findViewById(R.id.dialog_text)).setText(dialogText);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			dismiss();
			if (bitmap != null) {
				FbPostPhoto fbPostPhoto = new FbPostPhoto();
				if (activity instanceof FbPostPhoto.FbPicPosted)
					fbPostPhoto.setFbPicPosted((FbPostPhoto.FbPicPosted) activity);
				fbPostPhoto.postPhoto(bitmap);
			}
		} else if (v.getId() == R.id.btn_no) {
			dismiss();
		}
	}
}
