/*
 * Implements the player as an in-memory copy of server state. refresh, refreshPlaylist,
 * getPlaylistforUserPreferences, acceptRewards and setAvatarId each build a new SWAppClient and
 * send one request. Each then compares the status code with OK and throws SWAppException on a
 * mismatch before copying the body into fields. addCoins, deductCoins, addXP and the power-up
 * methods check their amount and change fields without contacting the server, and save has an
 * empty body, so local changes last only until refresh overwrites them. Profile data lives in the
 * inner UserProfile.
 */
package com.dalsavia.games.singisking.sdk.appserver.user.impl;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.ChallengeImpl;
import com.dalsavia.games.singisking.sdk.appserver.response.EmptyBodyResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.LevelCheckResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.UserGetResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.UserPlaylistResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.Gender;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance;
import com.dalsavia.games.singisking.sdk.appserver.user.PowerUpNum;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlayerImpl implements Player{
	/**
	 * Used only by setPreferenceBasedPlaylist, which logs each assignment.
	 */
	private static final Logger LOGGER = Logger.getLogger("PlayerClass");
	/**
	 * Set by refresh from the server's levelxp or by setLevelXP; zero before either.
	 */
	private int levelXP = 0;
	/**
	 * Set only by refresh(). addPowerup, setPowerup and usePowerup change availablePowerUps
	 * instead; refresh also copies the server counts into that array, but local changes never reach these fields.
	 */
	private int numPoFF = 0;
	private int numPoDD = 0;
	private int numPoTF = 0;
	/**
	 * points and mastery change only through setPoints and setMastery; nothing here derives them
	 * from playlistPerformance.
	 */
	private int points = 0;
	private int mastery = 0;
	/**
	 * Copied from the server's deltaxp by refresh; this class has no setter for it.
	 */
	private int deltaXp=0;
    /**
     * Sent as the id query parameter by refresh, so it must be set before that call.
     */
    private String BSBId;

    /**
     * A non-static inner class, so each instance belongs to an enclosing PlayerImpl and outside
     * code must create it through a player, as in player.new UserProfile().
     */
    public class UserProfile{
    	private String firstName = "";
    	private String lastName = "";
    	private Gender sex = Gender.UNKNOWN;
    	private String email = "";
    	/**
    	 * new Date() holds the moment the profile was built, and getDob returns that until setDob
    	 * replaces it.
    	 */
    	private Date dateOfBirth = new Date();
    	/**
    	 * Null until setAvatar runs, so getAvatarUrl on a new player returns null.
    	 */
    	private String avatarUrl = null;
    	private String phoneNo = "";
    	
    	public String getFirstName(){
    		return firstName;
    	}
    	
    	public String getLastName(){
    		return lastName;
    	}
    	
    	public Gender getSex(){
    		return sex;
    	}
    	
    	/**
    	 * Returns the stored Date object itself, so a caller that mutates it changes the profile.
    	 */
    	public Date getDob(){
    		return dateOfBirth;
    	}
    	
    	public String getEmail(){
    		return email;
    	}
    	
    	public String getPhone(){
    		return phoneNo;
    	}
    	
    	public String getAvatarUrl(){
    		return avatarUrl;
    	}

    	public void setFirstName(String n){
    		firstName = n;
    	}
    	
    	public void setLastName(String n){
    		lastName = n;
    	}
    	
    	public void setSex(Gender g){
    		sex = g;
    	} 
    	
    	public void setDob(Date dob){
    		dateOfBirth = dob;
    	}
    	
    	public void setEmail(String email){
    		this.email = email;
    	} 
    	
    	public void setPhone(String phone){
    		phoneNo = phone;
    	}
    	
    	public void setAvatar(String url){
    		avatarUrl = url;
    	} 
    }
    
    /**
     * Replaced wholesale by setProfile. The delegating getters and setters read whichever object
     * is current, and a null profile makes them throw NullPointerException.
     */
    private UserProfile profile;
		
	/**
	 * Changed by addCoins and deductCoins and overwritten by refresh.
	 */
	private int totalCoins;
	
	private int totalXP;
	
	/**
	 * Starts at 1. It is set by refresh, by setLevel and by acceptRewards from the server's
	 * level_id.
	 */
	private int currentLevel;
	
	private int badgeId;
	
	/**
	 * Replaced by refreshPlaylist; getPlaylists filters it by type.
	 */
	private Playlist[] availablePlaylists;
	
	/**
	 * Not set by the constructor, so it stays null until acceptRewards stores a one-element array.
	 */
	private Playlist[] unlockedplaylists;
	
	/**
	 * Built by setUpPowerups with one entry per enum value. Every count method finds an entry by
	 * linear search on its type.
	 */
	private PowerUpNum[] availablePowerUps;
	
	private ChallengeImpl[] recievedChallenges;

	/**
	 * poweruprewards and coinsRewarded are filled only through their setters, never from a server
	 * response in this class.
	 */
	private PowerUp[] poweruprewards;
	
	private int coinsRewarded;
	
	/**
	 * Null until getPlaylistforUserPreferences stores the server's list.
	 */
	private Playlist[] preferenceBasedPlaylist;

	/**
	 * Starts empty, so getPerformance returns null until entries are placed here.
	 */
	private PlaylistPerformanceImpl[] playlistPerformance;
	
	/**
	 * setUpPowerups must run here, because every power-up method dereferences the entry getPuNum
	 * finds. unlockedplaylists, preferenceBasedPlaylist and poweruprewards are left null.
	 */
	public PlayerImpl(String bsbid){
		this.BSBId = bsbid;
		profile = new UserProfile();
		totalCoins = 0;
		totalXP = 0;
		currentLevel = 1;
		badgeId = 0;
		availablePlaylists = new PlaylistImpl[0];
		recievedChallenges = new ChallengeImpl[0];
		setUpPowerups();
		playlistPerformance = new PlaylistPerformanceImpl[0];
	}

	public int getLevelXP() {
		return levelXP;
	}

	public void setLevelXP(int levelXP) {
		this.levelXP = levelXP;
	}
public UserProfile getProfile() {
    return profile;
}

public void setProfile(UserProfile profile) {
    this.profile = profile;
}

   public int getDeltaXp() {
		return deltaXp;
	}

	/**
	 * The body is empty, so no field is written anywhere by this call.
	 */
	public void save() {
	}
	public void setPoints(int points) {
	    this.points = points;
	}
	
	public void setMastery(int mastery) {
	    this.mastery = mastery;
	}
	
	
	public int getNumPoFF() {
		return numPoFF;
	}
	public int getNumPoDD() {
		return numPoDD;
	}
	public int getNumPoTF() {
		return numPoTF;
	}
	public String getFirstName() {
		return profile.getFirstName();
	}
	public String getLastName() {
		return profile.getLastName();
	}
	/**
	 * Joins the names with one space, so "Ann" with an empty last name gives "Ann " with a
	 * trailing space.
	 */
	public String getFullName() {
		return profile.getFirstName() + " " + profile.getLastName();
	}
	public Gender getSex() {
		return profile.getSex();
	}
	public Date getDob() {
		return profile.getDob();
	}
	public String getAvatarUrl() {
		return profile.getAvatarUrl();
	}
	public String getEmail() {
		return profile.getEmail();
	}
	public String getPhone() {
		return profile.getPhone();
	}
	public int getLevel() {
		return currentLevel;
	}
	
	public void setLevel(int level){
	    currentLevel = level;
	}
	
	public int getCoins() {
		return totalCoins;
	}
	public int getXP() {
		return totalXP;
	}
	public int getBadge() {
		return badgeId;
	}
	public Playlist[] getAllPlaylists() {
		return availablePlaylists;
	}
	
	public Playlist[] getUnlockedPlaylist() {
		return unlockedplaylists;
	}
	
	public void setUnlockedPlaylist(PlaylistImpl[] unlockedplaylist) {
		this.unlockedplaylists = unlockedplaylist;
	}
	
	public void setAllPlaylists(Playlist[] playlists){
	    availablePlaylists = playlists;
	}
	
	public Challenge[] getChallenges() {
		return recievedChallenges;
	}
	/**
	 * Returns 0 both for a zero count and for a type with no entry, so a caller cannot tell the
	 * two apart.
	 */
	public int getNumPowerups(PowerUp.PowerupType puType) {
		if(availablePowerUps == null) return 0;
		for(PowerUpNum pun : availablePowerUps){
			if(pun.getPuType() == puType) return pun.getNumPu();
		}
		return 0;
	}
	/**
	 * Matches on playlist id rather than object identity. A null p throws NullPointerException
	 * once the array has an entry.
	 */
	public PlaylistPerformance getPerformance(Playlist p) {
		if(playlistPerformance == null) return null;
		for(PlaylistPerformance pf : playlistPerformance){
			if(pf.getPlaylist().getId() == p.getId()) return pf;
		}
		return null;
	}
	public void setFirstName(String fname) {
		profile.setFirstName(fname);
	}
	public void setLastName(String lname) {
		profile.setLastName(lname);
	}
	public void setAvatar(String url) {
		profile.setAvatar(url);
	}
	/**
	 * Zero is accepted and only negatives throw. The sum is plain int addition, which wraps past
	 * Integer.MAX_VALUE.
	 */
	public void addCoins(int increment) throws SWAppException {
		if(increment < 0) throw new SWAppException(SWAppStatusCode.INVALID_PARAM,
				"Number of coins to be added should be non negative.");
		totalCoins += increment;
	}
	/**
	 * Checks the sign first and then the balance. With 50 coins, deducting 50 leaves 0, while
	 * deducting 51 throws OPERATION_NOT_ALLOWED and leaves the balance unchanged.
	 */
	public void deductCoins(int decrement) throws SWAppException {
		if(decrement < 0) throw new SWAppException(SWAppStatusCode.INVALID_PARAM,
				"Number of coins to be deducted should be non negative.");
		if(totalCoins < decrement) throw new SWAppException(SWAppStatusCode.OPERATION_NOT_ALLOWED,
				"Number of coins to be deducted is more than available in user's wallet.");
		totalCoins -= decrement;
	}
	/**
	 * Only totalXP grows; level, levelXP and deltaXp change only through refresh, setLevel,
	 * setLevelXP or acceptRewards.
	 */
	public void addXP(int i) throws SWAppException {
		if(i < 0) throw new SWAppException(SWAppStatusCode.INVALID_PARAM,
				"Amount of xp to be added should be non negative.");
		totalXP += i;
	}
	
	public void unlockPlaylist(Playlist p) {
	}
	public void setBadge(int newBadge) {
		this.badgeId = newBadge;
	}
	
	public void acceptChallenge(Challenge acceptedChallenge) {
	}
	/**
	 * Only negatives throw, so a count of 0 passes. With 2 stored and count 3, the entry becomes 5
	 * and 5 is returned. getPuNum must find the type, or the call throws NullPointerException.
	 */
	public int addPowerup(PowerUp.PowerupType puType, int count) throws SWAppException {
		if(count < 0) throw new SWAppException(SWAppStatusCode.INVALID_PARAM,
				"Number of power ups to be added should be non-zero positive integer.");
		int oldCount = getPuNum(puType).getNumPu();
		getPuNum(puType).setNumPu(oldCount + count);
		return getPuNum(puType).getNumPu();
	}
	/**
	 * Replaces the count instead of adding to it, with the same non-negative rule as addPowerup.
	 */
	public int setPowerup(PowerUp.PowerupType puType, int count) throws SWAppException {
		if(count < 0) throw new SWAppException(SWAppStatusCode.INVALID_PARAM,
				"Number of power ups to be added should be non-zero positive integer.");
		getPuNum(puType).setNumPu(count);
		return getPuNum(puType).getNumPu();
	}
	/**
	 * Returns the stored PowerUpNum itself, so setNumPu on the result changes the player's count
	 * directly.
	 */
	private PowerUpNum getPuNum(PowerUp.PowerupType puType) {
		if(availablePowerUps == null) return null;
		for(PowerUpNum pun : availablePowerUps){
			if(pun.getPuType() == puType) return pun;
		}
		return null;
	}
	/**
	 * Refuses only when the count is exactly zero. With 1 stored, the call sets 0 and returns 0,
	 * and the next call throws OPERATION_NOT_ALLOWED.
	 */
	public int usePowerup(PowerUp.PowerupType puType) throws SWAppException {
		int oldCount = getPuNum(puType).getNumPu();
		if(oldCount == 0) throw new SWAppException(SWAppStatusCode.OPERATION_NOT_ALLOWED,
				"Player has used up all the power ups of type "+puType.toString()
				+ ".");
		getPuNum(puType).setNumPu(oldCount - 1);
		return getPuNum(puType).getNumPu();
	}
	/**
	 * Only writes p into perf; playlistPerformance is left unchanged.
	 */
	public void updatePerformance(Playlist p, PlaylistPerformance perf) {
		perf.setPlaylist(p);
	}
	/**
	 * Each match is cast to PlaylistImpl, so any other Playlist class here throws
	 * ClassCastException. No match yields an empty array.
	 */
	public Playlist[] getPlaylists(Playlist.PlaylistType plType){
		ArrayList<PlaylistImpl> playlists = new ArrayList<PlaylistImpl>();
		for(Playlist p : availablePlaylists){
			if(p.getType() == plType) playlists.add((PlaylistImpl) p);
		}
		return playlists.toArray(new PlaylistImpl[playlists.size()]);
	}
	// one counter per power-up type, all starting at zero
	private void setUpPowerups() {
		availablePowerUps = new PowerUpNum[PowerUp.PowerupType.values().length];
		int i=0;
		// values() returns declaration order, so index i holds the i-th type, though lookups still
		// search by type rather than index.
		for(PowerUp.PowerupType t : PowerUp.PowerupType.values()){
			availablePowerUps[i] = new PowerUpNum();
			availablePowerUps[i].setNumPu(0);
			availablePowerUps[i].setPuType(t);
			i++;
		}
	}
	public String getBSBId() {
		return this.BSBId;
	}
	
	public void setBSBId(String bSBId){
		this.BSBId = bSBId;
	}
	public Playlist[] getPreferenceBasedPlaylist() {
		return preferenceBasedPlaylist;
	}
	/**
	 * Logs at INFO on every call, including when the array is null.
	 */
	public void setPreferenceBasedPlaylist(Playlist[] preferenceBasedPlaylist2) {
		LOGGER.log(Level.INFO, "Playlist set");
		this.preferenceBasedPlaylist = preferenceBasedPlaylist2;
	}
	public int getCoinsRewarded() {
		return coinsRewarded;
	}

	public void setCoinsRewarded(int coins) {
		this.coinsRewarded = coins;
	}
	
	public PowerUp[] getPowerupRewards() {
		return poweruprewards;
	}

	public void setPowerupRewards(PowerUp[] poweruprewards) {
		this.poweruprewards = poweruprewards;
	}
	/**
	 * Posts the question id and the option ids, each followed by a semicolon, so {3, 7} becomes
	 * "3;7;". A null optionids throws NullPointerException before any request. A response without
	 * a body returns true and leaves the stored list unchanged. The method returns true or throws,
	 * never false.
	 */
	public boolean getPlaylistforUserPreferences(int questionid, int[] optionids) throws SWAppException {
		SWAppClient client = new SWAppClient();
		String optionset = "";
		try {
			for(int i =0;i<optionids.length;i++){
			optionset = optionset + optionids[i]+";";
			}
			client.addPostParam("qid", String.valueOf(questionid));
			client.addPostParam("optionset", optionset);
		
			client.post("/user/pref/playlist");
			UserPlaylistResponse response = client.getResponse(UserPlaylistResponse.class);
			// A non-OK status throws API_CALL_ERROR with the server's message and description,
			// before the body is read.
			if(response.status.code != SWAppStatusCode.OK.getErrorNo())
				throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, 
						"Status code returned is " +response.status.message+":"+response.status.description);
			if(response.body == null) return true;
		    int p=0;
		    // The array is sized from the response, and p advances once per entry, so every slot
		    // is filled.
		    PlaylistImpl[] unlockedPlaylists= new PlaylistImpl[response.body.unlock.playlist.length];
			for(UserPlaylistResponse.UserPlaylistData upd: response.body.unlock.playlist ){
				int playlistId=upd.id;
				String playlistName=upd.name;
				String  imageUrl=upd.url;
				String  state=upd.state;
				String type=upd.type;
				int price=upd.price;
				// Uses the six-argument constructor, so points and mastery are not set here,
				// unlike in refreshPlaylist.
				unlockedPlaylists[p]= new PlaylistImpl(playlistId,playlistName,imageUrl,type,price,state);
				p++;
			}
			setPreferenceBasedPlaylist(unlockedPlaylists);
			return true;
		} catch (IOException e) {
			//client exception
			throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR,
					"This is not my fault. some big shit has hit the fan. RUN!!");
		}
	}
	/**
	 * Overwrites badge, XP, levelXP, level, coins and deltaXp from the response, so earlier
	 * addCoins or addXP changes are lost. Power-up types listed in the response overwrite their
	 * counts, and unlisted types keep their local counts.
	 */
	@Override
	public void refresh() throws SWAppException  {
		SWAppClient client = new SWAppClient();
		client.addQueryParam("id", BSBId);
		client.get("/user/get");
		UserGetResponse response = client.getResponse(UserGetResponse.class);
		if(response.status.code != SWAppStatusCode.OK.getErrorNo()) 
			throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, 
					"Status code returned is " +response.status.message+":"+response.status.description);
		badgeId = response.body.badge;
		totalXP = response.body.xp;
		levelXP = response.body.levelxp;
		currentLevel = response.body.level;
		totalCoins = response.body.coins;
		deltaXp = response.body.deltaxp;
		//fill in powerups
		for(UserGetResponse.PowerUpData pud : response.body.powerups.powerup){
			// valueOf throws IllegalArgumentException unless the string matches a constant name
			// exactly, such as FREEZE, and that exception escapes refresh.
			PowerUp.PowerupType puType = PowerUp.PowerupType.valueOf(pud.type);
			int numPu = pud.num;
			// getPuNum finds an entry here because setUpPowerups created one for every enum value.
			getPuNum(puType).setNumPu(numPu);
			// An entry of type NONE is stored only in availablePowerUps.
			if(puType == PowerUp.PowerupType.FIFTY_FIFTY){
				numPoFF = numPu;
			}else if(puType == PowerUp.PowerupType.DOUBLE_DIP){
				numPoDD = numPu;
			}else if(puType == PowerUp.PowerupType.FREEZE){
				numPoTF = numPu;
			}
		}
		
	}
	/**
	 * Posts only the id; the local profile's avatar URL is left unchanged.
	 */
	public void setAvatarId(int id) throws SWAppException {
		SWAppClient client = new SWAppClient();
		client.addPostParam("id", String.valueOf(id));
		client.post("/user/setavatar");
		EmptyBodyResponse response = client.getResponse(EmptyBodyResponse.class);
		if(response.status.code != SWAppStatusCode.OK.getErrorNo()) 
			throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, 
					"Status code returned is " +response.status.message+":"+response.status.description);
	}
	@Override
	public boolean refreshPlaylist() throws SWAppException {
		SWAppClient client = new SWAppClient();
		try {
			client.get("/user/playlist");
			UserPlaylistResponse response = client.getResponse(UserPlaylistResponse.class);
			if(response.status.code != SWAppStatusCode.OK.getErrorNo()) 
				throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, 
						"Status code returned is " +response.status.message+":"+response.status.description);
			
			PlaylistImpl[] allPlaylists = new PlaylistImpl[response.body.unlock.playlist.length];
			int p = 0;
			for(UserPlaylistResponse.UserPlaylistData upd: response.body.unlock.playlist){
				int playlistId=upd.id;
				String playlistName=upd.name;
				String imageUrl=upd.url;
				String type=upd.type;
				int price=upd.price;
				String state=upd.state;
				int points=upd.points;
				int mastery=upd.mastery;
				// A MalformedURLException from the first constructor is retried with a fixed
				// fallback image URL, so one bad URL does not abort the whole list.
				try{
					allPlaylists[p]= new PlaylistImpl(playlistId,playlistName,imageUrl,type,price,state,points,mastery);
				}catch(MalformedURLException e){
					// fall back to a placeholder image when the playlist URL is malformed
					allPlaylists[p]= new PlaylistImpl(playlistId,playlistName,
							"http://assets.example/placeholder.jpg"
							,type,price,state,points,mastery);
				}
				// Runs after either constructor branch, so every playlist gets its description.
				allPlaylists[p].setDesc(upd.description);
				p++;
			}
			// The new array is installed only after the loop finishes, so an exception midway
			// leaves the previous list in place.
			setAllPlaylists(allPlaylists);
			return true;
		} catch (IOException e) {
			//client exception
			throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR,
					"This is not my fault. some big shit has hit the fan. RUN!!");
		}
	}
	@Override
	public int getMastery() {
	    return mastery;
	}
	@Override
	public int getPoints() {
	    return points;
	}
	
	/**
	 * Posts the challenge id with the coin and XP deltas to the level check endpoint; totalCoins
	 * and totalXP are not changed locally. The call returns true with no changes when the body,
	 * its unlock or its userlevel is missing, so a userlevel without an unlock leaves the level
	 * unchanged.
	 */
	public boolean acceptRewards(String challengeid, int deltacoins, int deltaxp) throws SWAppException{
		SWAppClient client = new SWAppClient();
		try {
			client.addPostParam("cid", challengeid);
			client.addPostParam("delta_coins", String.valueOf(deltacoins));
			client.addPostParam("delta_xp", String.valueOf(deltaxp));
			client.post("/level/check");
			LevelCheckResponse response = client.getResponse(LevelCheckResponse.class);
			if(response.status.code != SWAppStatusCode.OK.getErrorNo()) 
				throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, 
						"Status code returned is " +response.status.message+":"+response.status.description);
			if(response.body == null || response.body.unlock == null || response.body.userlevel == null) return true;
			    // Reads exactly one playlist from unlock.playlist and wraps it in a one-element
			    // array that replaces unlockedplaylists.
			    PlaylistImpl []  unlockedPlaylists= new PlaylistImpl[1];
			    int playlistId;
			    String  playlistName;
			    String  imageUrl;
			    String state;
			    String type;
			    int price;
				playlistId=response.body.unlock.playlist.id;
				playlistName=response.body.unlock.playlist.name;
				imageUrl=response.body.unlock.playlist.url;
				state=response.body.unlock.playlist.state;
				type=response.body.unlock.playlist.type;
				price=response.body.unlock.playlist.price;
				unlockedPlaylists[0]= new PlaylistImpl(playlistId,playlistName,imageUrl,type,price,state);
		
			setUnlockedPlaylist(unlockedPlaylists);
			// The level comes from userlevel.level_id and is stored only after the unlocked
			// playlist has been set.
			int levelid = response.body.userlevel.level_id;
			setLevel(levelid);
			return true;
		} catch (IOException e) {
			//client exception
			throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR,
			"This is not my fault. some big shit has hit the fan. RUN!!");
		}
		
	}
	
}
