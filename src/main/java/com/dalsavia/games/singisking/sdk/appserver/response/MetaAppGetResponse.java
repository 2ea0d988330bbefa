/*
 * Jackson mapping for a reply whose body carries one integer version, which stays 0 when the key
 * is absent.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaAppGetResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public int version;
	}

	public APIStatus status;
	public Payload body;
}
