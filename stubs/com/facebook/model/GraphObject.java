// Stands in for the Facebook Android SDK 3.x (model.GraphObject): the JSON answer of a Graph request.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();
}
