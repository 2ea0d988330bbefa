/*
 * Computes coin rewards from game points as konstant times points divided by a base score; the
 * multiplayer results add a score-delta bonus. One lazily created instance is shared.
 */
package com.dalsavia.games.singisking;

public class CoinsDataSingleton {
	/**
	 * Read once when the instance is built, so later changes to the variable do not reach an
	 * existing instance.
	 */
	private int konstant = LeanplumVariables.getInstance().getCoinskonstant();
	private int scoreDeltaCoinFactor = 2;
	private int singlePlayerCoins;
	private int multiPlayerCoins;
	private int coinsReward = 0; 
	private static CoinsDataSingleton instance = null;
	
	
	protected CoinsDataSingleton() {
		
	}
	
	public int getCoinsSinglePlayer() {
		return singlePlayerCoins;
	}

	public void setCoinsSinglePlayer(int baseScore, int points) {
		// For example, konstant 10 with 95 points and base 100 gives 950/100 = 9; a baseScore of 0
		// throws ArithmeticException.
		this.singlePlayerCoins = ((konstant * points)/baseScore);
	}
	
	public int getCoinsForQuestion(int points) {
		return ((konstant * points)/LeanplumVariables.getInstance().getBaseScore());
	}

	public void setCoinsMultiPlayer(int baseScore, int points, int scoreDelta) {
		// The score delta adds scoreDeltaCoinFactor coins per point before division. For example
		// (10*250 + 2*30)/100 = 2560/100 = 25. A negative delta lowers the result, and division
		// truncates toward zero.
		this.multiPlayerCoins = (((konstant * points) + (scoreDeltaCoinFactor * scoreDelta))/baseScore);
	}
	
	/**
	 * Uses the same formula as setCoinsMultiPlayer, but stores the result in its own field and
	 * returns it directly.
	 */
	public int setCoinsReward(int baseScore, int points, int scoreDelta) {
		coinsReward =  (((konstant * points) + (scoreDeltaCoinFactor * scoreDelta))/baseScore);
		return coinsReward;
	}
	
	public int getCoinsMultiPlayer() {
		return multiPlayerCoins;
	}
	
	public static synchronized CoinsDataSingleton getInstance(){

		if(instance==null){

			instance = new CoinsDataSingleton();

		}
		return instance;

	}
}
