/*
 * Carries one operator billing payment result: a PayStatus, a status string and completion flags.
 * getStatus and setStatus read and write completeStatus, the same field that isCompleteStatus and
 * setCompleteStatus use, and it starts false.
 */
package com.dalsavia.games.singisking;

public class PaymentStatusObj {

	OperatorBilling.PayStatus paymentStatus;
	String statusValue;
	boolean completeStatus = false;
	boolean status = false;

	public Boolean getStatus() {
		return completeStatus;

	}

	public void setStatus(boolean status) {
		this.completeStatus = status;
	}

	public OperatorBilling.PayStatus getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(OperatorBilling.PayStatus paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public boolean isCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(boolean completeStatus) {
		this.completeStatus = completeStatus;
	}

}
