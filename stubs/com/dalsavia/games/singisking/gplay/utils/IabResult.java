// Stand-in for Google Play in-app billing (v3 helper classes): the outcome of a billing call.
package com.dalsavia.games.singisking.gplay.utils;

public class IabResult {

	public static final int OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;

	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
