/*
 * Holds an optional shared Achievement. Until setAchievementInstance stores one,
 * getAchievementInstance returns a new object on each call, and setAchivement has an empty body.
 */
package com.dalsavia.games.singisking;

public class Achievement {
	private static Achievement instance = null;
	
	private Achievement() {
		
	}
	
	public static Achievement getAchievementInstance() {
		if(instance == null) {
			return new Achievement();
		}
		return instance;
	}
	
	public static void setAchievementInstance(Achievement temp) {
		instance = temp;
	}
	
	public void setAchivement(int idx) {
		
	}
}
