/*
 * Jackson mapping for a billboard reply: an enabled flag and one board with its text, image,
 * button and link. The type is read into the enum by constant name, so by default a value other
 * than the three listed names fails the read.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BillBoardResponse {
	public enum BillBoardType {
		EXTERNAL_LINK,
		OFFER_WALL,
		GENERIC,
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Board {
		public String id;
		public BillBoardType type;
		public String title;
		public String image;
		public String button;
		public String message;
		public String link;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public boolean enabled;
		public Board board;
	}
	
	public APIStatus status;
	public Payload body;
}
