/*
 * Jackson mapping for a session creation reply: a status, then a body with the session id and a
 * langs value kept as one string.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionCreateResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Body {
		public String session_id;
		public String langs;
	}
	
	public APIStatus status;
	public Body body;
}
