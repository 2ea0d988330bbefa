/*
 * Applies the rewards in a published game result to the stored player data and records what
 * changed so callers can show it. A caller sets the game result and the publish flag, then calls
 * checkLevelUp. That method credits coins, power-ups, level, badge and unlocked playlists to
 * PlayerDataSingleton and UserAlbumStore, saving through SQDb after each kind of change. It also
 * fills the reward fields that the getters expose. A personalised question in the result goes to
 * the OnPersonalQuestionAsk handler given to the constructor.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.PersonalQuestion;

import java.util.ArrayList;
import java.util.List;

public class LevelUp{
	
	private String TAG = "LevelUp";
	private List<Playlist> playlistReward = null;
	/**
	 * Stays -1 unless checkLevelUp finds a badge higher than the stored one; levelReward and
	 * previousLevel likewise stay -1 until a level rise is seen.
	 */
	private int badgeReward = -1;
	private int badgeDelta = 0;
	/**
	 * The three power-up counters count result entries with a positive quantity, not units. Two
	 * DOUBLE_DIP entries of 3 each add 2 here while the player gains 6. checkLevelUp never resets
	 * them, so repeated calls keep adding.
	 */
	private int poDDnum ; 
	private int poTFnum = 0;
	private int poFFnum ;
	private int coinsRewarded = 0	;
	private int levelReward = -1;
	private int previousLevel = -1 ;
	private boolean gameResultPublishStatus;
	Context context;
	GameResult gameResult ;
	
	OnPersonalQuestionAsk personalQuestionAsk;
	
	LevelUp(){}
	/**
	 * Keeps the handler that checkLevelUp calls when a result carries a personalised question.
	 */
	LevelUp(OnPersonalQuestionAsk personalQuestion, OnRewardListener listener) {
		this.personalQuestionAsk = personalQuestion ;
	}
	
	
	
	public int getCoinsRewarded() {
		return coinsRewarded;
	}
	public void setCoinsRewarded(int coinsRewarded) {
		this.coinsRewarded = coinsRewarded;
	}
	public int getBadgeDelta() {
		return badgeDelta;
	}
	public void setBadgeDelta(int badgeDelta) {
		this.badgeDelta = badgeDelta;
	}
	public int getPoDDnum() {
		return poDDnum;
	}
	public void setPoDDnum(int poDDnum) {
		this.poDDnum = poDDnum;
	}
	public int getPoFFnum() {
		return poFFnum;
	}
	public void setPoFFnum(int poFFnum) {
		this.poFFnum = poFFnum;
	}
	public int getPoTFnum() {
		return poTFnum;
	}
	public void setPoTFnum(int poTFnum) {
		this.poTFnum = poTFnum;
	}
	public int getBadgeReward() {
		return badgeReward;
	}
	public void setBadgeReward(int badgeReward) {
		this.badgeReward = badgeReward;
	}
	public int getLevelReward() {
		return levelReward;
	}
	public void setLevelReward(int levelReward) {
		this.levelReward = levelReward;
	}
	public int getPreviousLevel() {
		return previousLevel;
	}
	public void setPreviousLevel(int previousLevel) {
		this.previousLevel = previousLevel;
	}
	public boolean isGameResultPublishStatus() {
		return gameResultPublishStatus;
	}
	public void setGameResultPublishStatus(boolean gameResultPublishStatus) {
		this.gameResultPublishStatus = gameResultPublishStatus;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public GameResult getGameResult() {
		return gameResult;
	}
	public void setGameResult(GameResult gameResult) {
		this.gameResult = gameResult;
	}
	
	
	/**
	 * Does nothing unless the publish status was set to true, and then reads gameResult, so
	 * setGameResult must come first.
	 */
	public void checkLevelUp()	{
		
		if(gameResultPublishStatus == true){
			int coins = gameResult.getCoinsRewarded();
			SQDb db = SQResource.getDb();
			PlayerDataSingleton pds = PlayerDataSingleton.getInstance(); 
			if(coins != 0 ){
				// Logs the coin reward through Counter before the coins are added to the player
				// and saved.
				new Counter().execute("currency_name", "source", "game_rewards", "reward", PlayerDataSingleton.getInstance().getPlayerId(), GameDataSingleton.getInstance().getGameId(), "", "", String.valueOf(coins), "");
				pds.addCoins(coins);
				coinsRewarded = coins;
				db.setPlayerData(pds);
				Log.v(TAG,"Coins Rewarded");
			}
			PowerUp[] powerUps = gameResult.getPowerupRewards();
			if(powerUps!=null)	{
				// Every quantity is passed to the player whatever its sign; the player data is
				// saved once, after the whole array.
				for(int i	= 0;i<powerUps.length;i++){
					if(powerUps[i].getType() == PowerUp.PowerupType.FIFTY_FIFTY){
						PlayerDataSingleton.getInstance().addNumPoFifty(powerUps[i].getQuantity());
						if (powerUps[i].getQuantity() > 0) {
							poFFnum++;
						}
					}	else if(powerUps[i].getType() == PowerUp.PowerupType.DOUBLE_DIP)	{
						PlayerDataSingleton.getInstance().addNumPoDD(powerUps[i].getQuantity());
						if (powerUps[i].getQuantity() > 0) {
							poDDnum++;
						}

					}
					else if(powerUps[i].getType() == PowerUp.PowerupType.FREEZE)	{
						PlayerDataSingleton.getInstance().addNumPoTS(powerUps[i].getQuantity());
						if(powerUps[i].getQuantity() >0){
							poTFnum++;
						}

					}

				}
				db.setPlayerData(PlayerDataSingleton.getInstance());
			}
			
			// The question is handed off before level and badge handling, so the handler runs
			// while those rewards are still unapplied.
			PersonalQuestion pq = gameResult.getPersonalisedQuestion();
			if (pq != null) {
				Log.v(TAG, "Personalization question asked");
				personalQuestionAsk.onAskPersonalQuestion(pq);
			}
			int level = gameResult.getUserLevel();
			// Only a strictly higher level from the result counts. previousLevel is read here
			// before setLevel overwrites it; for example, stored 4 and result 5 gives
			// previousLevel 4 and levelReward 5. Experience then restarts at 0 with the result's
			// next-level delta.
			if(pds.getLevel()	< level){
				Log.v(TAG,"Level up from " + pds.getLevel()+ " to level " + level);
				UserAlbumStore.getInstance().unlockPlaylists();
				SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
				setLevelReward(level);
				setPreviousLevel(pds.getLevel());
				PlayerDataSingleton.getInstance().setNextLevelDelta(gameResult.getDelta()) ;
				PlayerDataSingleton.getInstance().setLevel(level);
				Log.d("LevelUp", "Delta is :" + gameResult.getDelta());
				PlayerDataSingleton.getInstance().setExp(0);
				db.setPlayerData(PlayerDataSingleton.getInstance());
			}
			int badge = gameResult.getBadge();
			// An equal or lower badge from the result leaves the stored badge and badgeReward
			// unchanged.
			if(badge > PlayerDataSingleton.getInstance().getBadge())	{
				Log.v(TAG, "Badge awarded and the badge is" + badge);
				setBadgeReward(badge);
				pds.setBadge(badge);
				badgeDelta = gameResult.getBadgeDelta();
				db.setPlayerData(pds);
			}
			// Unlocked playlists are both copied into playlistReward for display and added to the
			// album store, which is then saved.
			Playlist[] plsts = gameResult.getUnlockedPlaylist();
			if (plsts != null) {
				Log.v(TAG, "playlist awarded and the number is " + plsts.length);
				List<Playlist> pl = new ArrayList<Playlist>();

				for (int i = 0; i < plsts.length; i++) {
					pl.add(plsts[i]);
				}
				setPlaylistReward(pl);
				Log.v(TAG, "playlist awarded and the number is " + plsts.length);
				UserAlbumStore uas = UserAlbumStore.getInstance();
				for(int i = 0; i < plsts.length; i++) {
					uas.addPlaylist(plsts[i]);
				}
				
				if (uas != null) {					
					SQResource.getDb().setUserAlbumStore(uas);
					Log.v("LevelUpAlbumCheck", "UserAlbumStore stored in db");
				}
			}
		}
	}
	public void setPlaylistReward(List<Playlist> playlists) {
		this.playlistReward = playlists;
	}
	public List<Playlist> getPlaylistReward() {
		return playlistReward;
	}
}
