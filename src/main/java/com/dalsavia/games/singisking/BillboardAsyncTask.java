/*
 * Fetches the current billboard from the server in the background and keeps a copy in the shared
 * preferences handled by BillboardSingleton. The fetched response is compared by id with the
 * stored copy. If they differ, if no copy exists, or if a stored image file is missing, the raw
 * JSON is stored and each image is queued for download into the app's private data directory. The
 * image fields are then rewritten to local paths and the response is stored again.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.response.NewBillboardResponse;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

public class BillboardAsyncTask extends AsyncTask<String,Void,Boolean> implements OnDownloadComplete {
	
	/**
	 * This is set on the background thread in doInBackground, and getResponse returns null until
	 * that happens.
	 */
	private NewBillboardResponse response;
	private int count = 0;
	private Activity activity;
	BillboardSingleton billboardHandler;
	
	public BillboardAsyncTask(Activity activity) {
		this.activity = activity;
		billboardHandler = new BillboardSingleton(activity);
	}
	public NewBillboardResponse getResponse() {
		return response;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		NewBillboardResponse billboardResponse = SWApp.getNewBillboard();
		response = billboardResponse;
		BillboardSingleton obj = new BillboardSingleton(activity);
		NewBillboardResponse localResponse = obj.getBillboardResponse();
		
		String stringResponse = null;
		ObjectMapper om = new ObjectMapper();
		try {
			// Serialization happens before any comparison, so the first thing stored is the raw
			// server form with its remote image URLs.
			stringResponse = om.writeValueAsString(response);
			Log.d("BillboardAsyncTask", "stringResponse : " + stringResponse);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			if(localResponse != null) {
				Log.d("BillboardAsyncTask", "LocalResponse length : " + localResponse.body.boards.board.length);
				Log.d("BillboardAsyncTask", "Local id :" + localResponse.body.id);
				Log.d("BillboardAsyncTask", "Server response id :" + response.body.id);
				// A matching id skips both the store and the downloads, unless a stored image is
				// missing (its download failed).
				if(!localResponse.body.id.equals(response.body.id) || imageMissing(localResponse)) {
					Log.d("BillboardAsyncTask", "local billboard id and server response id do not match");
					obj.setBillboardResponse(stringResponse);
					downloadImages();
				}
			}
			else {
				Log.d("BillboardAsyncTask", "local billboard not present");
				obj.setBillboardResponse(stringResponse);
				
				downloadImages();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private boolean imageMissing(NewBillboardResponse billboard) {
		for (NewBillboardResponse.Board board : billboard.body.boards.board) {
			if (board.image != null && !new File(board.image).exists()) {
				return true;
			}
		}
		return false;
	}

	private void downloadImages() {
		for(int i = 0; i < response.body.boards.board.length; i++) {
			if(response.body.boards.board[i].image != null) {
				Log.d("BillboardImages", "Downloading image " + i);
				File dir = activity.getDir("data",Context.MODE_PRIVATE);
				// Files are named by board index; for example, board 2 is saved as
				// billboard_2.png. A new billboard therefore reuses the file names of the boards
				// in the same positions.
				File myFile = new File(dir,String.valueOf("billboard_" + i + ".png"));
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.setUrl(response.body.boards.board[i].image);
				downloadFile.setDest(myFile.getAbsolutePath());
				downloadFile.execute("");
				
				// The local path is swapped in as soon as the download starts, not when it ends.
				// The copy stored next can therefore name a file that does not exist yet, and
				// imageMissing checks for exactly that case on a later run.
				response.body.boards.board[i].image = myFile.getAbsolutePath();
			}
		}
		
		
		billboardHandler.setBillboardResponse(response);
		
	}
	
	@Override
	public void downloadCompleted(OnDownloadComplete.DataFile dataFile) {
		Log.d("BillboardImages", "Downloaded image: "+dataFile.localPath);
		for(int i = 0; i < response.body.boards.board.length; i++) {
			// Any board whose image field still equals the downloaded URL gets the local path, and
			// then the whole response is stored again.
			if(response.body.boards.board[i].image.equals(dataFile.urlPath)) {
				response.body.boards.board[i].image = dataFile.localPath;
			}
		}
		
		
		billboardHandler.setBillboardResponse(response);
	}

}
