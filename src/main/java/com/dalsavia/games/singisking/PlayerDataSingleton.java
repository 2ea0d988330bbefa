/*
 * Holds the current player's profile, wallet, progress, power-up counts, onboarding flags and
 * sound settings in one shared instance reached through getInstance. Most members are plain
 * accessors over private fields. Counters change through add, use and reduce methods that apply
 * deltas without bounds checks. setInstance swaps the whole object, so every field reverts to the
 * defaults below unless the replacement carries its own values. Helpers map the level to a skill
 * title, avatar IDs to drawable resources and badge IDs to display names.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import com.dalsavia.games.social.SocialUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class for holding information about the current user.
 * 
 */
public class PlayerDataSingleton {

	/**
	 * The field is volatile and both static accessors are synchronized, so the lazily created or
	 * swapped instance is shared across threads.
	 */
	private static volatile PlayerDataSingleton instance = null;

	/**
	 * Constant key returned by getUserProfile; no setter changes it.
	 */
	private final String userProfile = "USERPROFILE";	
	/**
	 * Stays null until the package-private setPlayerId runs, and getPlayerId returns that null as
	 * is.
	 */
	private String playerId = null;
	private String firstName = "";
	private String secondName = "";
	/**
	 * Starts at -1, which getAvatarResource maps, like any ID outside 1 to 10, to the first badge
	 * drawable.
	 */
	private int avatarId = -1;
	/**
	 * bsbUser is read and written through getUser and setUser; fbUser must be non-null for
	 * OGStory.publishOG to post anything.
	 */
	private SocialUser bsbUser = null;
	private SocialUser fbUser = null;
	private int coins = 0;
	private int exp = 0;
	private int badge = 0;
	private int challengesWon = 0;
	private int challengesPlayed = 0;
	private int nextLevelDelta = 15;
	private String profilePicLocation = "";	
	/**
	 * Starts as an empty mutable list, so getLanguageSelection returns null only if a null has
	 * been set.
	 */
	private List<Integer> languageSelection = new ArrayList<Integer>();
	/**
	 * Starts true, unlike the onboarding flags below, which all start false.
	 */
	private boolean isLanguageSelected = true;
	private String playerMSIDN = "";
	private String mobOperator = "";
	private boolean isInRupeeMode = true;
	private int sessionCount = 0;
	private boolean ratedApp = false;
	private boolean ftueLoading  = false; 
	private boolean ftueDashBoard   = false;
	private boolean ftueNotification  = false;
	private boolean ftueBattleResult  = false;
	private boolean ftueChallengeSend  = false;
	private boolean ftueMFS  = false;	
	private boolean ftueSongBattle  = false;
	private boolean ftueStore  = false;
	private boolean ftueCoins  = false;
	private boolean devie_fb_login = false;
	private boolean deviceCounters	= false;
	
	private boolean ftueShareResult = false;
	private boolean ftueOfferWall   = false;
	private boolean ftueOpBilling  = false;
	
	private boolean bgSoundOff = false;
	private boolean fxSoundOff = false;
	
	private int level = 0;
	/**
	 * Each power-up count starts at 3 in a new instance.
	 */
	private int numPoFifty = 3;
	private int numPoDD = 3;
	private int numPoTS = 3;
	
	
	public boolean isInRupeeMode() {
		return isInRupeeMode;
	}

	public void setInRupeeMode(boolean isInRupeeMode) {
		this.isInRupeeMode = isInRupeeMode;
	}

	public String getMobOperator() {
		return mobOperator;
	}

	public void setMobOperator(String mobOperator) {
		this.mobOperator = mobOperator;
	}

	public String getPlayerMSIDN() {
		return playerMSIDN;
	}

	public void setPlayerMSIDN(String playerMSIDN) {
		this.playerMSIDN = playerMSIDN;
	}
		
	public boolean isLanguageSelected() {
		return isLanguageSelected;
	}

	public void setLanguageSelected(boolean isLanguageSelected) {
		this.isLanguageSelected = isLanguageSelected;
	}			

	public boolean isFtueOfferWall() {
		return ftueOfferWall;
	}

	public void setFtueOfferWall(boolean ftueOfferWall) {
		this.ftueOfferWall = ftueOfferWall;
	}

	public boolean isFtueOpBilling() {
		return ftueOpBilling;
	}

	public void setFtueOpBilling(boolean ftueOpBilling) {
		this.ftueOpBilling = ftueOpBilling;
	}

	public boolean isFtueShareResult() {
		return ftueShareResult;
	}

	public void setFtueShareResult(boolean ftueShareResult) {
		this.ftueShareResult = ftueShareResult;
	}

	public boolean isDevie_fb_login() {
		return devie_fb_login;
	}

	public void setDevie_fb_login(boolean devie_fb_login) {
		this.devie_fb_login = devie_fb_login;
	}
	public boolean isDeviceCounters() {
		return deviceCounters;
	}
	/**
	 * Buckets the level into titles: 1-3 Newbie, 4-10 Beginner, 11-17 Intermediate, 18-24 Skilled,
	 * 25-49 Pro, and 50 and above Song King. Level 0, the default, and negative levels match no
	 * range and fall through to Intermediate. For example, level 12 fails the first two tests and
	 * passes 10 < 12 <= 17.
	 */
	public String getSkillLevel() {
		
		if(level > 0 && level <= 3)
			return "Newbie";
		else if(level > 3 && level <= 10)
			return "Beginner";
		else if(level > 10 && level <= 17)
			return "Intermediate";
		else if(level > 17 && level <= 24)
			return "Skilled";
		else if(level > 24 && level <= 49)
			return "Pro";
		else if(level > 49)
			return "Song King";
		
		
		return "Intermediate";
	}
	
	public void setDeviceCounters(boolean deviceCounters) {
		this.deviceCounters = deviceCounters;
	}


	public boolean isFtueStore() {
		return ftueStore;
	}


	public void setFtueStore(boolean ftueStore) {
		this.ftueStore = ftueStore;
	}


	public boolean isFtueCoins() {
		return ftueCoins;
	}


	public void setFtueCoins(boolean ftueCoins) {
		this.ftueCoins = ftueCoins;
	}


	public boolean isFtueSongBattle() {
		return ftueSongBattle;
	}


	public void setFtueSongBattle(boolean ftueSongBattle) {
		this.ftueSongBattle = ftueSongBattle;
	}


	public boolean isFtueBattleResult() {
		return ftueBattleResult;
	}


	public void setFtueBattleResult(boolean ftueBattleResult) {
		this.ftueBattleResult = ftueBattleResult;
	}

	public boolean isFtueLoading() {
		return ftueLoading;
	}


	public void setFtueLoading(boolean ftueLoading) {
		this.ftueLoading = ftueLoading;
	}


	public boolean isFtueDashBoard() {
		return ftueDashBoard;
	}


	public void setFtueDashBoard(boolean ftueDashBoard) {
		this.ftueDashBoard = ftueDashBoard;
	}


	public boolean isFtueNotification() {
		return ftueNotification;
	}


	public void setFtueNotification(boolean ftueNotification) {
		this.ftueNotification = ftueNotification;
	}


	public boolean isFtueChallengeSend() {
		return ftueChallengeSend;
	}


	public void setFtueChallengeSend(boolean ftueChallengeSend) {
		this.ftueChallengeSend = ftueChallengeSend;
	}


	public boolean isFtueMFS() {
		return ftueMFS;
	}


	public void setFtueMFS(boolean ftueMFS) {
		this.ftueMFS = ftueMFS;
	}
	
	public boolean isRatedApp() {
		return ratedApp;
	}

	public void setRatedApp(boolean ratedApp) {
		this.ratedApp = ratedApp;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	/**
	 * Only increments and there is no setter, so a fresh instance counts from zero.
	 */
	public void addSessionCount() {
		this.sessionCount++;
	}	
	
	public List<Integer> getLanguageSelection() {
		return languageSelection;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setLanguageSelection(List<Integer> languageSelection) {
		this.languageSelection = languageSelection;
	}
	
	public String getProfilePicLocation() {
		return profilePicLocation;
	}

	public void setProfilePicLocation(String profilePicLocation) {
		this.profilePicLocation = profilePicLocation;
	}
	
	public int getNextLevelDelta() {
		return nextLevelDelta;
	}

	public void setNextLevelDelta(int nextLevelDelta) {
		this.nextLevelDelta = nextLevelDelta;
	}	
	

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getChallengesWon() {
		return challengesWon;
	}

	public void addChallengesWon() {
		this.challengesWon++;
		Log.d("PlayerData", ""+challengesWon);
	}

	public int getChallengesPlayed() {
		return challengesPlayed;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public void addChallengesPlayed() {
		this.challengesPlayed++;
	}		
	
	public void setBadge(int badge) {
		this.badge = badge;
	}

	
	public void setNumPoFifty(int numPoFifty) {
		this.numPoFifty = numPoFifty;
	}
	
	
	public void setNumPoDD(int numPoDD) {
		this.numPoDD = numPoDD;
	}
	
	
	public void setNumPoTS(int numPoTS) {
		this.numPoTS = numPoTS;
	}


	public int getNumPoFifty() {
		return numPoFifty;
	}


	/**
	 * Decrements with no floor: called at 0, it leaves -1, so check that getNumPoFifty is positive
	 * first. The DD and TS versions behave the same way.
	 */
	public void useNumPoFifty() {
		this.numPoFifty--;
	}
	
	/**
	 * Adds the delta as given, so a negative argument lowers the count.
	 */
	public void addNumPoFifty(int numPoFifty) {
		this.numPoFifty+=numPoFifty;
	}
	
	
	public void useNumPoDD() {
		this.numPoDD--;
	}


	public int getNumPoDD() {
		return numPoDD;
	}


	public void addNumPoDD(int numPoDD) {
		this.numPoDD+=numPoDD;
	}


	public int getNumPoTS() {
		return numPoTS;
	}


	public void useNumPoTs() {
		this.numPoTS--;
	}

	public void addNumPoTS(int numPoTS) {
		this.numPoTS+=numPoTS;
	}
	
	public int getCoins() {
		return coins;
	}

	public void addCoins(int coins) {
		this.coins += coins;
	}
	
	/**
	 * Subtracts without checking the balance, so 10 coins minus 15 leaves -5; callers must compare
	 * with getCoins first.
	 */
	public void reduceCoins(int coins) {
		this.coins -= coins;
	}	

	public int getExp() {
		return exp;
	}

	public void addExp(int exp) {
		this.exp += exp;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public String getUserProfile(){
		return userProfile;
	}

	public SocialUser getUser() {
		return bsbUser;
	}

	public void setUser(SocialUser user) {
		this.bsbUser = user;
	}	
	
	public SocialUser getFbUser() {
		return fbUser;
	}

	public void setFbUser(SocialUser user) {
		this.fbUser = user;
	}	
	
	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}
	
	void setPlayerId(String id) {
		playerId = id;
	}
	
	/**
	 * Logs the ID on every call, then returns it, possibly null.
	 */
	public String getPlayerId() {
		Log.d("PlayerData", ""+playerId);
		return playerId;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getSecondName() {
		return secondName;
	}
	
	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}	

	/**
	 * Installs newInstance as the shared object in place of any existing one. Passing null makes
	 * the next getInstance build a fresh default instance.
	 */
	public static synchronized PlayerDataSingleton setInstance(
			PlayerDataSingleton newInstance) {

		PlayerDataSingleton.instance = newInstance;
		return newInstance;
	}

	public static synchronized PlayerDataSingleton getInstance() {

		if (null == instance) {
			instance = new PlayerDataSingleton();
		}
		return instance;
	}

	public int getBadge() {
		return badge;
	}
	
	/**
	 * Index 0 is the fallback name, and IDs 1 to 17 index the rest, for 18 entries in all.
	 */
	private static String[] badgeNames={"UNKNOWN","Hero No. 1","Disco Dancer","SongMaster Gogo","Naagin","AAEYY!!!","Khiladi","Gaana Patekar","Shaakaal","Dabangg","Thaakur","Mogambo","Sing-am","Gabbar","Megastar","Shahenshah","Rajni","Song King"};

		/**
		 * Maps avatar IDs 1 through 10 to the matching badge drawable and logs a label. Any other
		 * ID, including the default -1, falls back to the first badge drawable.
		 */
		public int getAvatarResource(int avatarId) {
		int res;
		switch(avatarId) {
			case 1:res= R.drawable.badge1;
				Log.d("Avatar","First");
				break;
			case 2:res=R.drawable.badge2;
			Log.d("Avatar","Second");
			break;
			case 3:res=R.drawable.badge3;
			Log.d("Avatar","Third");
			break;
			case 4:res=R.drawable.badge4;
			Log.d("Avatar","Fourth");
			break;
			case 5:res=R.drawable.badge5;
			Log.d("Avatar","Fifth");
			break;
			case 6:res=R.drawable.badge6;
			Log.d("Avatar","Fifth");
			break;
			case 7:res=R.drawable.badge7;
			Log.d("Avatar","Fifth");
			break;
			case 8:res=R.drawable.badge8;
			Log.d("Avatar","Fifth");
			break;
			case 9:res=R.drawable.badge9;
			Log.d("Avatar","Fifth");
			break;
			case 10:res=R.drawable.badge10;
			Log.d("Avatar","Fifth");
			break;
			default:res=R.drawable.badge1;
			Log.d("Avatar","default");
			break;
		}
		return res;
	}

	/**
	 * Returns the first badge drawable whatever badgeid is passed.
	 */
	public int getBadgeImageResource(int badgeid) {

		return R.drawable.badge1;
	}
	
	/**
	 * IDs outside 1 to 17 return entry 0, so 0 and 18 both give the fallback; the bounds are
	 * fixed, not taken from the array length.
	 */
	public static String getBadgeNames(int badgeID) { 
		if(badgeID>=1 && badgeID<=17)
			return badgeNames[badgeID];
		else
			return badgeNames[0];
	}


	/**
	 * Replaces the shared name table for all instances. A replacement needs at least 18 entries,
	 * or getBadgeNames throws ArrayIndexOutOfBoundsException for the upper IDs.
	 */
	public static void setBadgeNames(String[] badgeNames) {
		PlayerDataSingleton.badgeNames = badgeNames;
	}

	public boolean isBgSoundOff() {
		return bgSoundOff;
	}

	public void setBgSoundOff(boolean bgSoundOff) {
		this.bgSoundOff = bgSoundOff;
	}

	public boolean isFxSoundOff() {
		return fxSoundOff;
	}

	public void setFxSoundOff(boolean fxSoundOff) {
		this.fxSoundOff = fxSoundOff;
	}
	
}
