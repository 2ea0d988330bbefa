// Stands in for the Facebook Android SDK 3.x (Response): the answer of a Graph request, or its error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(final JSONObject json, FacebookRequestError error) {
		this.graphObject = json == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
		this.error = error;
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}

	public final FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: "
				+ (graphObject != null ? graphObject.getInnerJSONObject() : null) + ", error: "
				+ error + "}";
	}
}
