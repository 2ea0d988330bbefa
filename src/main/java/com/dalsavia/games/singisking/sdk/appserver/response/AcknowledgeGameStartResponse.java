/*
 * Jackson mapping for a reply that carries only a status block; any body or other key is ignored.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AcknowledgeGameStartResponse {
	public APIStatus status;
}
