/*
 * Holds the most recently received info board in a lazily created singleton. setBillBoard stores
 * the board and an enabled flag, and every getter returns the matching board value only when the
 * flag is set and a board is present, and null otherwise.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.response.BillBoardResponse;

public class SQInforBoardDataSingleton {

	/**
	 * Volatile, so the unsynchronized check in getInstance sees a fully built object.
	 */
	private static volatile SQInforBoardDataSingleton instance;
	private BillBoardResponse.Board board;
	private boolean infoEnabled;
	
	/**
	 * Local mirror of the board's type values, so callers do not depend on the response class.
	 */
	enum InfoBoardType {
		OFFER_WALL,
		GENERIC,
		EXTERNAL_LINK
	}
	
	public static SQInforBoardDataSingleton getInstance() {
		
		
		if (instance != null) {
			return instance;
		}else {
			synchronized(SQInforBoardDataSingleton.class){
				// if factory not set in the interim period
				// then set it
				if (instance == null) {
					// If construction throws, instance stays null and that call returns null.
					try {
						instance = new SQInforBoardDataSingleton();
					} catch (Exception e) {
						instance = null;
						Log.d("SQInforBoardDataSingleton", "Error Occured in Instance Creation: " + e.getMessage());
						Log.d("SQInforBoardDataSingleton", "Stack : " + e.getStackTrace());
					}

				}
			}
			return instance;
		}
	
	}
	
	private SQInforBoardDataSingleton() {
		
		Log.d("SQInforBoardDataSingleton", "Created SQInforBoardDataSingleton ...");

	}
	
	/**
	 * Replaces both values with no synchronization, so a reader on another thread may see the new
	 * board with the old flag.
	 */
	void setBillBoard(BillBoardResponse.Board billBoard, boolean infoEnabled) {
		board = billBoard;
		this.infoEnabled = infoEnabled;
		
	}
	
	boolean isInfoEnabled() {
		return infoEnabled;
	}

	String getInfoTitle() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.title;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	String getInfoMessage() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.message;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	String getInfoLink() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.link;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	String getInfoId() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.id;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	String getInfoImage() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.image;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	InfoBoardType getInfoType() {
		if(isInfoEnabled()) {
			if(board!=null) {
				// Maps board.type to the local enum by matching constant names.
				switch (board.type) {
				case OFFER_WALL:
					return InfoBoardType.OFFER_WALL;
				case GENERIC:
					return InfoBoardType.GENERIC;
				case EXTERNAL_LINK:
					return InfoBoardType.EXTERNAL_LINK;
				}
			}
		}
		
		// Reached when info is disabled, there is no board, or the type matches none of the three
		// cases.
		return null;
		
	}
	
	
	String getInfoButton() {
		if(isInfoEnabled()) {
			if(board!=null) {
				return board.button;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
}
