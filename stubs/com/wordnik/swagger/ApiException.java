// Stands in for swagger-codegen's android client runtime (ApiException): a failed API call with its HTTP status.
package com.wordnik.swagger;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code = 0;
	private String message = null;

	public ApiException() {
	}

	public ApiException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
