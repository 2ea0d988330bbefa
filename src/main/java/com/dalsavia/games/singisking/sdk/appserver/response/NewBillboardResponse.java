/*
 * Jackson mapping for a reply that lists several billboards under boards.board, together with a
 * payload id. Unlike BillBoardResponse, type, order, dismiss and hasDismissed are all plain
 * strings, so no enum or number parsing is applied to them.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class NewBillboardResponse {

	

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Board {
		public String id;
		public String type;
		public String title;
		public String image;
		public String button;
		public String message;
		public String link;
		public String order;
		public String dismiss;
		public String hasDismissed;
	}
	

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Boards {
		public Board[] board;
		
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public String id;
		public Boards boards;
	}
	
	public APIStatus status;
	public Payload body;
}
