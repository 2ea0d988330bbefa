/*
 * Holds one lazily created set of tuning values, prices, flags and API paths, copied from
 * SplashScreen's static fields when the instance is built. Callers reach it through getInstance,
 * and setInstance can swap in another object. Setters change only the current instance, not
 * SplashScreen's fields.
 */
package com.dalsavia.games.singisking;

public class LeanplumVariables {


	/**
	 * Shared by getInstance and setInstance; null until first requested or set.
	 */
	private static LeanplumVariables instance = null;
	
	/**
	 * Field initializers run once per instance, so later changes to SplashScreen's statics are not
	 * seen unless a new instance is built.
	 */
	int averageTime = SplashScreen.averageTime;
	int Coinskonstant = SplashScreen.coinsKonstant;
	int baseScore = SplashScreen.baseScore;
	
	boolean challengeHistory = SplashScreen.challengeHistory;
	boolean challengeRandomLogic = SplashScreen.challengeRandomLogic;
	boolean personalizationOn = SplashScreen.personalizationOn;
	int fiftyPowPrice = SplashScreen.fiftyPowPrice;
	
	
	public boolean isDebugMode = SplashScreen.isDebugMode;
	boolean isTwoGCacheModeOn = false;
	public boolean isOperatorBillingOn = SplashScreen.isOperatorBillingOn;
	int inrToCoinsMultiplier = SplashScreen.inrToCoinsMultiplier;
	boolean isDefaultFbLogin = SplashScreen.isDefaultFbLogin;
	public boolean isOfferWallVisible = SplashScreen.isOfferWallVisible;
	String offerWallRewardFtueText = SplashScreen.offerWallRewardFtueText;
	
	public String userApiBasePath = SplashScreen.userApiBasePath;
	public String messagingApiBasePath = SplashScreen.messagingApiBasePath;
	public String offerWallDialogTitle = SplashScreen.offerWallDialogTitle;
	public String offerWallDialogDesc = SplashScreen.offerWallDialogDesc;
	public int winningStreamMaxNum = SplashScreen.winningStreamMaxNum;
	public String FB_APP_ID = "YOUR_FB_APP_ID";
	public String FB_APP_SECRET = "YOUR_FB_APP_SECRET";
	public int latestAvailableVersion = 0;
	int doublePowPrice = SplashScreen.doublePowPrice;
	int freezePowPrice = SplashScreen.freezePowPrice;

	/**
	 * Protected, so only this package and subclasses can create instances directly; other code
	 * goes through getInstance.
	 */
	protected LeanplumVariables() {
	}

	public int getFiftyPowPrice() {
		return fiftyPowPrice;
	}
	public int getDoublePowPrice() {
		return doublePowPrice;
	}
	public int getFreezePowPrice() {
		return freezePowPrice;
	}
	
	public int getAverageTime() {
		return averageTime;
	}
	
	public void setAverageTime(int averageTime) {
		this.averageTime = averageTime;
	}
	
	public int getCoinskonstant() {
		return Coinskonstant;
	}
	
	public void setCoinskonstant(int coinskonstant) {
		Coinskonstant = coinskonstant;
	}
	
	public int getBaseScore() {
		return baseScore;
	}
	
	public void setBaseScore(int baseScore) {
		this.baseScore = baseScore;
	}
	
	public boolean isChallengeHistory() {
		return challengeHistory;
	}
	
	public void setChallengeHistory(boolean challengeHistory) {
		this.challengeHistory = challengeHistory;
	}
	
	public boolean isChallengeRandomLogic() {
		return challengeRandomLogic;
	}
	
	public void setChallengeRandomLogic(boolean challengeRandomLogic) {
		this.challengeRandomLogic = challengeRandomLogic;
	}
	
	public boolean isPersonalizationOn() {
		return personalizationOn;
	}
	
	public void setPersonalizationOn(boolean personalizationOn) {
		this.personalizationOn = personalizationOn;
	}
	
	/**
	 * Replaces the object returned by later getInstance calls. Passing null makes the next
	 * getInstance build a fresh copy from SplashScreen.
	 */
	public void setInstance(LeanplumVariables newInstance) {
		instance=newInstance;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized LeanplumVariables getInstance() {
		if (instance == null)  {
			instance = new LeanplumVariables();
		}
		return instance;
	}

}
