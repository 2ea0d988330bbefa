package com.dalsavia.games.client.model;

/**
 * How many devices a message was queued for (success) and how many it could not reach (failure).
 */
public class MessagingOperationResultSummary {

	private Integer success = null;
	private Integer failure = null;

	public Integer getSuccess() {
		return success;
	}

	public void setSuccess(Integer success) {
		this.success = success;
	}

	public Integer getFailure() {
		return failure;
	}

	public void setFailure(Integer failure) {
		this.failure = failure;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class MessagingOperationResultSummary {\n");
		sb.append("  success: ").append(success).append("\n");
		sb.append("  failure: ").append(failure).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
