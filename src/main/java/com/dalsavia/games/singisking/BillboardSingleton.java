/*
 * Stores and loads a billboard response as a JSON string under one key in a private
 * shared-preferences file, using Jackson to convert between the string and NewBillboardResponse.
 * Both setters overwrite the same entry, and the getter parses it back.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavia.games.singisking.sdk.appserver.response.NewBillboardResponse;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BillboardSingleton {
	private Activity activity;
	public BillboardSingleton(Activity activity) {
		this.activity = activity;
	}
	
	public void setBillboardResponse(String response) {
		SharedPreferences sharedPreferences =  activity.getSharedPreferences("billboard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		editor.putString("billboardData", response);
		// commit writes synchronously and blocks the calling thread until the write is done.
		editor.commit();
	}
	
	public void setBillboardResponse(NewBillboardResponse response) {
		String stringResponse = null;
		ObjectMapper om = new ObjectMapper();
		
		try {
			// If serialization fails, stringResponse stays null and is passed to putString
			// unchanged.
			stringResponse = om.writeValueAsString(response);
		}catch (JsonGenerationException e) {
			e.printStackTrace();
		}catch (JsonMappingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		SharedPreferences sharedPreferences =  activity.getSharedPreferences("billboard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		editor.putString("billboardData", stringResponse);
		editor.commit();
	}
	
	public NewBillboardResponse getBillboardResponse() {
		
		NewBillboardResponse response = null;
		SharedPreferences sharedPreferences =  activity.getSharedPreferences("billboard", Context.MODE_PRIVATE);
		String localResponse = sharedPreferences.getString("billboardData", "");
		ObjectMapper om = new ObjectMapper();
		
		if(localResponse == null)
			return null;
		
		try {
					// Any Jackson failure is logged and leaves response null, so callers get null
					// for an entry that cannot be read.
					response = om.readValue(localResponse, NewBillboardResponse.class);				
		}catch (JsonParseException e) {
			e.printStackTrace();
		}catch (JsonMappingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
}
