/*
 * Singleton holding a player's experience, derived from the count of attempted questions at 3 ×
 * konstant each; multiplayer adds 10. With konstant 1 and five questions, single-player gets 15
 * and multiplayer 25. The stored totals change only when their setters are called, so update the
 * question count first.
 */
package com.dalsavia.games.singisking;

public class ExpDataSingleton {
	private static ExpDataSingleton instance = null; 
	
	protected ExpDataSingleton(){
	}
	
	private int konstant =  1;
	private int singlePlayerExp = 0;
	private int quesAttempted = 0;
	private int multiPlayerExp = 0;
	private int m = 2;
	private PointsDataSingleton pointsData = new PointsDataSingleton();
	
	public int getExpSinglePlayer() {
		return singlePlayerExp;
	}
	
	public void setExpSinglePlayer() {
		this.singlePlayerExp = this.konstant * 3 * quesAttempted;
		
	}
	
	/**
	 * Experience for one question: 3 × konstant if answered, otherwise 0.
	 */
	public int getExpForQuestion(boolean isQuesAnsered) {
		if(isQuesAnsered) return konstant * 3;
		else return 0;
	}
	
	public void setExpMultiPlayer() {
		this.multiPlayerExp = this.konstant * 3 * quesAttempted + 10;
	}
		
	public int getExpMultiPlayer() {
		return multiPlayerExp;
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized ExpDataSingleton getInstance()
	{
		if( instance == null )
			instance = new ExpDataSingleton();
		return instance;
	}

	public void updateQuestionAttempted() {
		quesAttempted++;
	}
	
	public int getQuesAttempted() {
		return quesAttempted;
	}
	
	public void setQuesAttempted(int quesAttempted) {
		this.quesAttempted = quesAttempted;
	}
}
