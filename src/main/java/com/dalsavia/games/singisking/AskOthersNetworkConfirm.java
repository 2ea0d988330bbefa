package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Confirms that the given number is on an operator other than those billing supports, which means
 * the album is paid with coins instead. Yes and No are reported to the listener, which dismisses
 * this dialog.
 */
public class AskOthersNetworkConfirm extends Dialog implements View.OnClickListener {

	private String mobileNumber;
	private OnOthersMobNumConfirm onOthersMobNumConfirm;

	public interface OnOthersMobNumConfirm {
		void onConfirmOfOtherNetwork(boolean isConfirm);
	}

	public AskOthersNetworkConfirm(Activity activity, String mobileNumber) {
		super(activity);
		this.mobileNumber = mobileNumber;
	}

	public void setOnOthersMobNumConfirm(OnOthersMobNumConfirm onOthersMobNumConfirm) {
		this.onOthersMobNumConfirm = onOthersMobNumConfirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_askothernetwork);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		((TextView) findViewById(R.id.dialog_text1)).setText(mobileNumber);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (onOthersMobNumConfirm == null) {
			dismiss();
			return;
		}
		if (v.getId() == R.id.btn_yes) {
			onOthersMobNumConfirm.onConfirmOfOtherNetwork(true);
		} else if (v.getId() == R.id.btn_no) {
			onOthersMobNumConfirm.onConfirmOfOtherNetwork(false);
		}
	}
}
