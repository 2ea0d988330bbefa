/*
 * Holds app-wide managers behind a lazily created singleton: a SessionMgr for the session id, plus
 * access to ChallengeMgr. init passes the Context to ChallengeMgr and DownloadMgr and initializes
 * PlayerBuddySingleton, so it belongs at app start. A static lookup maps mastery notes to point
 * thresholds.
 */
package com.dalsavia.games.singisking;

import android.content.Context;

import com.dalsavia.games.singisking.GameChallange.ChallengeMgr;

@SuppressWarnings("WeakerAccess")
public class SQAppDataMgr {
	
	/**
	 * Replaced by every init call and created on demand by getsMgr; getAppSessionID reads it
	 * directly, so it must be set by one of them first or that call throws NullPointerException.
	 */
	private SessionMgr sMgr = null;
	private String appSessionID = null;
	private static final String gcmProjectID = "YOUR_GCM_PROJECT_ID";
    private static SQAppDataMgr dataMgr;

	/**
	 * Mastery point thresholds for notes 1 to 5, read through getMastryPoint.
	 */
	public static final int FIRST_MASTERY_NOTE=600;

	public static final int SECOND_MASTERY_NOTE=1800;
	public static final int THIRD_MASTERY_NOTE=3200;
	public static final int FOURTH_MASTERY_NOTE=4800;
	public static final int FIFTH_MASTERY_NOTE=6000;

	public ChallengeMgr getChMgr() {
		return ChallengeMgr.getInstance();
	}

	private SQAppDataMgr() {
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static SQAppDataMgr getInstance () {
		if(dataMgr == null) {
			dataMgr = new SQAppDataMgr();
		}
		return dataMgr;
	}
	
	public void init(Context ctx) {
		// Each call makes a new SessionMgr, discarding any set earlier through setMgr or getsMgr.
		sMgr = new SessionMgr();
        ChallengeMgr.getInstance();
        ChallengeMgr.getInstance().init(ctx);

		DownloadMgr.getInstance().setAppContext(ctx);
		PlayerBuddySingleton.getInstance().init();
	}
	
	public SessionMgr getsMgr() {
		if(sMgr == null) {
			sMgr = new SessionMgr();
		}
		return sMgr;
	}
	public void setMgr(SessionMgr m) {
		sMgr = m;
	}
	public String getAppSessionID() {
		return sMgr.getSessionID();
	}
	public static String getGcmprojectid() {
		return gcmProjectID;
	}
	
	/*Get MasteryPoint based on  the Note*/
	public static int getMastryPoint(int note){
		// Notes 1 to 4 pick their own threshold; every other value, including 0, negatives and 5
		// or more, gets FIFTH_MASTERY_NOTE. For example, note 3 gives 3200 and note 7 gives 6000.
		int point;
		switch(note){
		case 1:
			point=FIRST_MASTERY_NOTE;
			break;
		case 2:
			point=SECOND_MASTERY_NOTE;
			break;	
		case 3:
			point=THIRD_MASTERY_NOTE;
			break;
		case 4:
			point=FOURTH_MASTERY_NOTE;
			break;
		default:
			point=FIFTH_MASTERY_NOTE;
			break;
		}

		return point;
	}


}
