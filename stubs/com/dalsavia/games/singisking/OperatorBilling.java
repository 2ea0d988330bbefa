// Stand-in for the carrier (mobile-balance) billing service: an OTP is asked for, but validation and
// payment always report failure, so nothing is ever charged or paid.
package com.dalsavia.games.singisking;

import android.app.Activity;

public class OperatorBilling {

	public interface OnSendOTP {
		void typeOTP(boolean status);

		void onSendOTPResult(String otp);

		void onOTPValidateResult(boolean status);
	}

	public interface PaymentStatus {
		void onPaymentCompletion(boolean isCompleted);
	}

	public enum PayStatus {
		SUCCESS, FAILURE
	}

	private Activity activity;
	private int price;
	private String itemName;
	private String itemDescription;
	private String carrier;
	private OnSendOTP onSendOTP;
	private PaymentStatus paymentStatus;
	private boolean started = false;

	public OperatorBilling(Activity activity) {
		this.activity = activity;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setOnSendOTP(OnSendOTP onSendOTP) {
		this.onSendOTP = onSendOTP;
	}

	public void setPaymentStatus(PaymentStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/** Starts a charge: the OTP entry is asked for. */
	public void start(boolean userEnteredNumber) {
		started = true;
		if (onSendOTP != null)
			onSendOTP.typeOTP(true);
	}

	public void stop() {
		started = false;
	}

	/** Every code is refused and the charge fails. */
	public void validate(String otp) {
		if (!started)
			return;
		if (onSendOTP != null)
			onSendOTP.onOTPValidateResult(false);
		if (paymentStatus != null)
			paymentStatus.onPaymentCompletion(false);
	}
}
