package com.dalsavia.games.social.util;

import org.apache.commons.lang.StringUtils;

/**
 * Push tokens stored per device nid: "<projectId>:<network>:<registration id>". The messaging
 * server takes the registration id after the last ':'.
 */
public class UserTokens {

	private static final String TOKEN_SEPARATOR = ":";

	/**
	 * Returns null when there is no registration id.
	 */
	public static String getFormattedToken(String gcmRegId, String networkId,
			String googleProjectId) {
		if (StringUtils.isBlank(gcmRegId)) {
			return null;
		}
		return googleProjectId + TOKEN_SEPARATOR + networkId + TOKEN_SEPARATOR
				+ gcmRegId;
	}
}
