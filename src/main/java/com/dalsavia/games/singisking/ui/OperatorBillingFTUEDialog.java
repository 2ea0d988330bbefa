package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;

/**
 * First-time explanation of paying for an album with the mobile phone balance. Continue records
 * that it was seen (prefs "ftue", "opBillingFTUE") and opens OpBillingDialog for the album.
 */
public class OperatorBillingFTUEDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private PlaylistData album;
	private OpBillingDialog.OnPaymentComplete onPaymentComplete;

	public OperatorBillingFTUEDialog(Activity activity, PlaylistData album, OpBillingDialog.OnPaymentComplete onPaymentComplete) {
		super(activity);
		this.activity = activity;
		this.album = album;
		this.onPaymentComplete = onPaymentComplete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ftue_opbill);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		findViewById(R.id.btn_yes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		activity.getSharedPreferences("ftue", Context.MODE_PRIVATE).edit().putBoolean("opBillingFTUE", true).commit();
		dismiss();

		// Same descriptions as the pagers use: type 2 is the album of the day, else a premium album.
		OpBillingDialog opBillingDialog = new OpBillingDialog(activity, album, onPaymentComplete);
		if (album.getType() == 2) {
			opBillingDialog.setItemDescription("Album_of_the_day");
			opBillingDialog.setItemName("1-1");
		} else {
			opBillingDialog.setItemDescription("Premium_album");
			opBillingDialog.setItemName("1-2");
		}
		opBillingDialog.show();
		GameDataSingleton.getInstance().setBillingPaymnetOn(true);
		opBillingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// An "Others" operator with no confirmed payment is cleared, as the pagers do.
				if ("Others".equals(PlayerDataSingleton.getInstance().getMobOperator())
						&& !GameDataSingleton.getInstance().isPaymentConfirm()) {
					PlayerDataSingleton.getInstance().setMobOperator("");
					SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
				}
			}
		});
	}
}
