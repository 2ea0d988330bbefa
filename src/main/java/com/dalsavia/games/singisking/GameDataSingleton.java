/*
 * Keeps the state of one game session in a single shared object for the whole process. This covers
 * the player, the opponent, the playlist, trivia questions and answers, option buttons, power-ups,
 * and challenge, billing and connection flags. Callers fetch the object with getInstance and then
 * read and write fields through plain accessors; only the creation of the instance is
 * synchronized. The constructor builds five OptionButton objects and three UserPowerUp objects, so
 * screens can read them at once. resetButtons and resetPowerUps clear those objects in place,
 * while initButton and initPowerUps swap in new ones, which leaves any reference held elsewhere
 * pointing at the old object.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.os.Bundle;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.NotiMessage.NotificationMessage;
import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Option;
import com.dalsavia.games.singisking.sdk.appserver.trivia.OptionSet;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.twogeecache.TriviaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameDataSingleton {
    /**
     * Stays null until the first getInstance call creates the object; after that the same object
     * is returned for the life of the process.
     */
    private static GameDataSingleton instance = null;
    public Context context;
    /**
     * Initial value returned by getPlayerPanelName until setPlayerPanelName overwrites it.
     */
    private String PlayerPanelName = "Daddu";
    private int    PlayerPanelScore = 0;
    /**
     * setGameAnswers stores the caller's array and getGameAnswers hands back that same array, so
     * an edit made through either reference is seen by every other holder.
     */
    private Answer answersData[];
    private InternetManager iManager;

    private Player playerData;
    private boolean challengePlayerMode;
    /**
     * Defaults to 0.0 until setSecondPlayerTimeout is called.
     */
    private double secondPlayerTimeout;
    private String PlaylistName = null;
    private String PlaylistImage = null;
    private Player[] topPlayers;
    /**
     * False until setQuestionOn(true); isQuestionOn reports this flag and nothing else.
     */
    private boolean questionOn = false;
    private Trivia trivia;
    private String secondPlayerName = "";
    private int playerTwoPointsEachRound = 0;
    /**
     * Held by reference like answersData, and null until setQuestions is called.
     */
    private Question questions[] ;
    NotificationMessage.NotiMessage notiMsg=null;
    /**
     * Every new instance starts in SINGLE mode until setGameMode changes it.
     */
    PlayeMode gameMode = PlayeMode.SINGLE;
    GameChallenge rematchChallenge = null;
    private String sessionId="";
    private int currentPlaylistId;

    private String challengePlaylistName="";

	public String getChallengePlaylistName() {
		return challengePlaylistName;
	}

	public void setChallengePlaylistName(String challengePlaylistName) {
		this.challengePlaylistName = challengePlaylistName;
	}

	public int getCurrentPlaylistId() {
		return currentPlaylistId;
	}

	public void setCurrentPlaylistId(int currentPlaylistId) {
		this.currentPlaylistId = currentPlaylistId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private Player[] randomPlayers;

    private boolean gameResultPublishStatus;
    /**
     * A weak reference, so holding the listener here does not keep it alive; once the listener is
     * collected, getUserDataSyncListener returns null.
     */
    private WeakReference<OnUserDataSyncListener> userDataSyncListener;


    private String utm_source;
    private String utm_medium;
    private boolean isPaymentConfirm;

    private boolean isAlbumArtDownloaded=false;

    private Game game;
    private TriviaItem triviaData=null;
    private boolean isInCacheMode=false;
    private boolean isFriendListChecked=false;
    private GameChallenge currentChallenge;
    private boolean isFacebookChallengeLock=false;

    private boolean isRematch=false;
    private String uniquePaymentString = "";



	/**
	 * Starts true, so the album counts as unlocked until setCurrentAlbumUnlocked(false) is called.
	 */
	private boolean isCurrentAlbumUnlocked=true;
    private boolean isCurrentCountryIndia=false;
	private String languagesAvailable = "";
    private boolean isBillingPaymnetOn=false;

    public AnswerMessage getAnsMessage() {
		return ansMessage;
	}

	public void setAnsMessage(AnswerMessage ansMessage) {
		this.ansMessage = ansMessage;
	}
    
    /**
     * Declared below its accessors, but Java runs field initializers in textual order before the
     * constructor body, so this is already NONE when getInstance returns.
     */
    private AnswerMessage ansMessage = AnswerMessage.NONE;


    private boolean isQuickChallengeMode=false;
    private boolean isPlayGameFromDashboard=false;
    private boolean isGameExited = false;


    private Bundle albumRewardBundle = null;

    private RandomPlayerResponse2 randomPlayersResponse=null;


    private ActiveChallenges activeChallenges = null;

    private String matchId;
    private boolean isRealtimeMode=false;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public boolean isRealtimeMode() {
        return isRealtimeMode;
    }

    public void setRealtimeMode(boolean isRealtimeMode) {
        this.isRealtimeMode = isRealtimeMode;
    }

    public ActiveChallenges getActiveChallenges() {
        return activeChallenges;
    }
    public void setActiveChallenges(ActiveChallenges activeChallenges) {
        this.activeChallenges = activeChallenges;
    }
    public Bundle getAlbumRewardBundle() {
        return albumRewardBundle;
    }
    public void setAlbumRewardBundle(Bundle albumRewardBundle) {
        this.albumRewardBundle = albumRewardBundle;
    }
    public boolean isGameExited() {
        return isGameExited;
    }
    public void setGameExited(boolean isGameExited) {
        this.isGameExited = isGameExited;
    }
    public boolean isPlayGameFromDashboard() {
        return isPlayGameFromDashboard;
    }
    public void setPlayGameFromDashboard(boolean isPlayGameFromDashboard) {
        this.isPlayGameFromDashboard = isPlayGameFromDashboard;
    }

    public boolean isQuickChallengeMode() {
        return isQuickChallengeMode;
    }

    public void setQuickChallengeMode(boolean isQuickChallengeMode) {
        this.isQuickChallengeMode = isQuickChallengeMode;
    }

    public RandomPlayerResponse2 getRandomPlayersResponse() {
        return randomPlayersResponse;
    }

    public void setRandomPlayersResponse(
            RandomPlayerResponse2 randomPlayersResponse) {
        this.randomPlayersResponse = randomPlayersResponse;
    }

	public String getLanguagesAvailable() {
		return languagesAvailable;
	}

	public void setLanguagesAvailable(String languagesAvailable) {
		this.languagesAvailable = languagesAvailable;
	}

	public boolean isCurrentCountryIndia() {
		return isCurrentCountryIndia;
	}

	public void setCurrentCountryIndia(boolean isCurrentCountryIndia) {
		this.isCurrentCountryIndia = isCurrentCountryIndia;
	}

	/**
	 * True only when both the operator billing flag on LeanplumVariables and isCurrentCountryIndia
	 * are true; && skips the country check when the first flag is false.
	 */
	public boolean isInAppOpBillingEnabled(){
		return LeanplumVariables.getInstance().isOperatorBillingOn
				&& isCurrentCountryIndia;
	}

    public boolean isBillingPaymnetOn() {
        return isBillingPaymnetOn;
    }

    public void setBillingPaymnetOn(boolean isBillingPaymnetOn) {
        this.isBillingPaymnetOn = isBillingPaymnetOn;
    }

	public boolean isCurrentAlbumUnlocked() {
        return isCurrentAlbumUnlocked;
    }

    public void setCurrentAlbumUnlocked(boolean isCurrentAlbumUnlocked) {
        this.isCurrentAlbumUnlocked = isCurrentAlbumUnlocked;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public boolean isPaymentConfirm() {
        return isPaymentConfirm;
    }

    public void setPaymentConfirm(boolean isPaymentConfirm) {
        this.isPaymentConfirm = isPaymentConfirm;
    }

    /**
     * Returns null in two cases, when no listener was ever set and when the listener has been
     * garbage collected, so callers must check for null before use.
     */
    public OnUserDataSyncListener getUserDataSyncListener() {
        if (userDataSyncListener != null)
            return userDataSyncListener.get();
        else
            return null;
    }

    /**
     * Passing null clears the field rather than wrapping null in a weak reference, which keeps the
     * getter's null check simple.
     */
    public void setUserDataSyncListener(
            OnUserDataSyncListener userDataSyncListener) {
        if (userDataSyncListener == null)
            this.userDataSyncListener = null;
        else
            this.userDataSyncListener = new WeakReference<OnUserDataSyncListener>(
                    userDataSyncListener);
    }

    public TriviaItem getTriviaData() {
		return triviaData;
	}

	public void setTriviaData(TriviaItem triviaData) {
		this.triviaData = triviaData;
	}

	public boolean isInCacheMode() {
		return isInCacheMode;
	}

	public void setInCacheMode(boolean isInCacheMode) {
		this.isInCacheMode = isInCacheMode;
	}

	public boolean isFriendListChecked() {
		return isFriendListChecked;
	}

	public void setFriendListChecked(boolean isFriendListChecked) {
		this.isFriendListChecked = isFriendListChecked;
	}

	public boolean isRematch() {
		return isRematch;
	}

	public void setRematch(boolean isRematch) {
		this.isRematch = isRematch;
	}

	public boolean isFacebookChallengeLock() {
        return isFacebookChallengeLock;
    }
    public void setFacebookChallengeLock(boolean isFacebookChallengeLock) {
        this.isFacebookChallengeLock = isFacebookChallengeLock;
    }
    public GameChallenge getCurrentChallenge() {
        return currentChallenge;
    }
    public void setCurrentChallenge(GameChallenge currentChallenge) {
        this.currentChallenge = currentChallenge;
    }


    public String getUniquePaymentString() {
        return uniquePaymentString;
    }
    public void setUniquePaymentString(String uniquePaymentString) {
        this.uniquePaymentString = uniquePaymentString;
    }


    /**
     * Defaults to false; setChallengeSendLock is the only thing that changes it.
     */
    private boolean isChallengeSendLock=false;

    public boolean isChallengeSendLock() {
        return isChallengeSendLock;
    }
    public void setChallengeSendLock(boolean isChallengeSendLock) {
        this.isChallengeSendLock = isChallengeSendLock;
    }


	private Option options[] ;
    /**
     * Always five entries, indexes 0 to 4. The constructor, initButton and resetButtons all loop
     * to 5, so the size has to change in all four places together.
     */
    public OptionButton optionButtons[];
    private String questionText;

    /**
     * Starts at 100 and changes only through setTimerProgress.
     */
    private int timerProgress = 100;

    /**
     * These three power-up slots are public and non-null after construction. initPowerUps,
     * initButton and the set*Powerups setters can replace them, and a setter given null leaves a
     * slot that resetPowerUps would fail on.
     */
    public UserPowerUp ddPower ;
    public UserPowerUp ffPower ;
    public UserPowerUp rxPower ;


    private MovesData moves;
    private OptionSet optset;

    private int challengerLevel;
    /**
     * The level, XP and points counters below all start at 0 on a new instance and change only
     * through their setters.
     */
    private int playerLevel=0;
    private int playerXp=0;
    private int playerXpMax=0;
    private int playerPointsBeforeGame=0;


    public int getPlayerPointsBeforeGame() {
		return playerPointsBeforeGame;
	}
	public void setPlayerPointsBeforeGame(int playerPointsBeforeGame) {
		this.playerPointsBeforeGame = playerPointsBeforeGame;
	}
	public int getPlayerXpMax() {
		return playerXpMax;
	}
	public void setPlayerXpMax(int playerXpMax) {
		this.playerXpMax = playerXpMax;
	}
	private int coinsGained=0;
    private int xpGained=0;
	public int getCoinsGained() {
		return coinsGained;
	}
	public void setCoinsGained(int coinsGained) {
		this.coinsGained = coinsGained;
	}
	public int getXpGained() {
		return xpGained;
	}
	public void setXpGained(int xpGained) {
		this.xpGained = xpGained;
	}
	private int gameAlbumMastery=0;


    public int getGameAlbumMastery() {
		return gameAlbumMastery;
	}
	public void setGameAlbumMastery(int gameAlbumMastery) {
		this.gameAlbumMastery = gameAlbumMastery;
	}

	private String challengePlayerName="";

    public String getChallengePlayerName() {
        return challengePlayerName;
    }

    public int getChallengerLevel() {
        return challengerLevel;
    }
    public void setChallengerLevel(int challengerLevel) {
        this.challengerLevel = challengerLevel;
    }
    public void setChallengePlayerName(String challengePlayerName) {
        this.challengePlayerName = challengePlayerName;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }
    public void setPlayerLevel(int playerLevel) {
        this.playerLevel = playerLevel;
    }
    public int getPlayerXp() {
        return playerXp;
    }
    public void setPlayerXp(int playerXp) {
        this.playerXp = playerXp;
    }

    /**
     * Protected, so code in this package or a subclass can still build a separate object that
     * getInstance never returns.
     */
    protected GameDataSingleton(){
        // Each new OptionButton starts reset: visible, active, empty text and DEFAULT state.
        optionButtons = new OptionButton[5];
        for(int i=0;i<5;i++)
        {
            optionButtons[i] = new OptionButton();
        }
        // power-ups must exist before any screen reads them
        initPowerUps();
    }


    /**
     * Both buddy lists start empty, not null. Their setters replace the list object, and the
     * getters return the list itself, not a copy.
     */
    List<PlayerBuddy> smallbuddyLst = new ArrayList<PlayerBuddy>();

    List<PlayerBuddy> largebuddyLst  = new ArrayList<PlayerBuddy>();

    public List<PlayerBuddy> getSmallbuddyLst() {
        return smallbuddyLst;
    }
    public void setSmallbuddyLst(List<PlayerBuddy> smallbuddyLst) {
        this.smallbuddyLst = smallbuddyLst;
    }

    public List<PlayerBuddy> getLargebuddyLst() {
        return largebuddyLst;
    }

    public void setLargebuddyLst(List<PlayerBuddy> largebuddyLst) {
        this.largebuddyLst = largebuddyLst;
    }

    /**
     * Synchronized, so two threads calling this at once still end up with one instance; reads and
     * writes of the fields afterwards carry no locking.
     */
    public static  synchronized  GameDataSingleton getInstance(){
        if (instance == null) {
            instance = new GameDataSingleton();
        }
        return instance;
    }


    /**
     * Replaces the buttons and power-ups with new objects instead of resetting the old ones. Any
     * reference taken earlier from optionButtons[i] or a power-up getter keeps pointing at the
     * discarded object.
     */
    void initButton(){
        for(int i=0;i<5;i++)
        {
            optionButtons[i] = new OptionButton();
        }
        ddPower = new UserPowerUp();
        ffPower = new UserPowerUp();
        rxPower = new UserPowerUp();

    }

    /**
     * Resets the existing buttons in place, so references held elsewhere stay valid; every
     * optionButtons slot must be non-null, which the constructor and initButton ensure.
     */
    void resetButtons(){
        for(int i=0;i<5;i++)
        {
            optionButtons[i].reset();
        }
    }

    /**
     * Same power-up replacement as in initButton, but the buttons are left alone.
     */
    void initPowerUps()
    {
        ddPower = new UserPowerUp();
        ffPower = new UserPowerUp();
        rxPower = new UserPowerUp();
    }

    /**
     * Resets the three power-ups in place; throws NullPointerException if a setter has put null
     * into any slot.
     */
    void resetPowerUps(){
        ddPower.reset();
        ffPower.reset();
        rxPower.reset();
    }

    void setPlayerPanelName(String name){
        PlayerPanelName = name;
    }

    String getPlayerPanelName(){
        return PlayerPanelName;
    }

    void setPlayerPanelScore(int score)
    {
        PlayerPanelScore = score;
    }

    void setPlayerData(Player p)
    {
        playerData = p;
    }

    public Player getPlayerData()
    {
        return playerData;
    }

    void setGameAnswers(Answer[] ans)
    {
        answersData = ans;
    }

    Answer[] getGameAnswers()
    {
        return answersData;
    }

    /**
     * False on a new instance; set only through setChallengePlayerMode.
     */
    boolean getChallengePlayerMode(){
        return challengePlayerMode;
    }

    void setSecondPlayerTimeout(double timeout)
    {
        secondPlayerTimeout = timeout;
    }

    double getSecondPlayerTimeout()
    {
        return secondPlayerTimeout;
    }

    void setChallengePlayerMode(boolean status)
    {
        challengePlayerMode = status;
    }

    int getPlayerPanelScore() {
        return PlayerPanelScore;
    }

    public void setPlaylistTitle(String PLtitle)
    {
        PlaylistName = PLtitle;
    }

    void setTrivia(Trivia triv)
    {
        trivia = triv;
    }

    Trivia getTrivia()
    {
        return trivia;
    }


    void setQuestions(Question[] ques)
    {
        questions = ques;
    }

    Question[] getQuestions(){
        return questions;
    }

    String getPlaylistTitle()
    {
        return PlaylistName;
    }

    void setTimerProgress(int progress){
        timerProgress = progress;
    }

    int getTimerProgress(){
        return timerProgress;
    }

    /**
     * Turns every underscore into a space, so "Who_sang_this" is stored as "Who sang this". A null
     * txt throws NullPointerException at the contains call.
     */
    void setQuestionText(String txt)
    {
        // The contains check only skips the replace call; replace alone would give the same result
        // when no underscore is present.
        if (txt.contains("_"))
        {
            txt = txt.replace("_"," ");
        }
        questionText = txt;
    }

    String getQuestionText()
    {
        return questionText;
    }

    void setDDPowerups(UserPowerUp pwr){
        ddPower = pwr;
    }

    UserPowerUp getDDPowerups(){
        return ddPower;
    }

    void setFFPowerups(UserPowerUp pwr){
        ffPower = pwr;
    }

    UserPowerUp getFFPowerups(){
        return ffPower;
    }

    void setRXPowerups(UserPowerUp pwr){
        rxPower = pwr;
    }

    UserPowerUp getRXPowerups(){
        return rxPower;
    }

    void setQuestionOn(boolean on) {questionOn = on;}

    boolean isQuestionOn() {return questionOn;}

    void setMoves(MovesData move) {moves = move;}

    MovesData getMoves() {return moves;}

    /**
     * MAX is the last constant, so its ordinal, 4, equals the number of constants before it.
     */
    enum LightColor{
        DEFAULT,
        WHITE,
        RED,
        GREEN,
        MAX
    }

    /**
     * As with LightColor, MAX comes last with ordinal 3, the count of the real modes; gameMode
     * starts at SINGLE.
     */
    public enum PlayeMode
    {
        SINGLE,
        CHALLENGE,
        REMATCH,
        MAX
    }

    /**
     * The states an OptionButton can be in; reset always returns a button to DEFAULT.
     */
    public enum ButtonState {
        DEFAULT,
        CORRECT,
        INCORRECT,
        PLAYERTWOUPDATE
    }

    /**
     * Outcome of the last answer as held in ansMessage, which starts at NONE.
     */
    public enum AnswerMessage{
        NONE,
        CORRECT,
        INCORRECT,
        TIMEOUT
    }


    public PlayeMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(PlayeMode gameMode) {
        this.gameMode = gameMode;
    }

    public GameChallenge getRematchChallenge() {
        return rematchChallenge;
    }

    public void setRematchChallenge(GameChallenge rematchChallenges) {
        this.rematchChallenge = rematchChallenges;
    }



    /**
     * A non-static inner class, so each power-up needs an enclosing GameDataSingleton to be
     * created. The constructor calls reset, so a new power-up is usable, of type NONE, with count
     * 0 and not in use.
     */
    public class UserPowerUp{

        public UserPowerUp(){
            reset();
        }
        private boolean usableState; //enabled or disabled
        private PowerUp.PowerupType type;
        /**
         * Package-private rather than private, so code in this package can write count directly
         * without going through setCount.
         */
        int count;
        private boolean inUse;

        /**
         * Puts back the same four values the constructor sets, so a reset power-up cannot be told
         * apart from a new one.
         */
        public void reset(){
            usableState = true;
            type = PowerUp.PowerupType.NONE;
            count = 0;
            inUse = false;
        }

        public void setUsableState(boolean usable)
        {
            usableState = usable;
        }

        public boolean getUsableState()
        {
            return usableState;
        }

        public void setCount(int cnt)
        {
            count = cnt;
        }

        public int getCount(){
            return count;
        }

        public void setType(PowerUp.PowerupType pwrtype)
        {
            type = pwrtype;
        }

        public PowerUp.PowerupType getType()
        {
            return type;
        }

        public void setInUse(boolean inuse)
        {
            inUse=inuse;
        }

        public boolean getInUse(){
            return inUse;
        }

    }



    /**
     * Also non-static, holding the display state of one answer option; the constructor calls reset
     * so new and reset buttons match.
     */
    public class OptionButton{

        public OptionButton(){
            reset();
        }

        private boolean visible;
        private String text;
        private boolean active;
        private ButtonState state;

        /**
         * The default state is visible, clickable, empty text and state DEFAULT; resetButtons
         * relies on this for every slot.
         */
        public void reset(){
            visible =true;
            text="";
            state = ButtonState.DEFAULT;
            active=true;
        };

        public void setVisible(boolean isVisible)
        {
            visible = isVisible;
        }

        public void setText(String txt)
        {
            text = txt;
        }

        public void setState(ButtonState btnState)
        {
            state = btnState;
        }

        public void setActive(boolean clickable)
        {
            active=clickable;
        }

        public String getText(){
            return text;
        }

        public ButtonState getState(){
            return state;
        }

        public boolean isVisible(){
            return visible;
        }

        public boolean getActive(){
            return active;
        }
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Declared after its accessors, and null until setNetworkType is called.
     */
    private String networkType;

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    /**
     * Defaults to 0 until setQuestionNum is called.
     */
    private int questionNum;

    public NotificationMessage.NotiMessage getNotiMsg() {
        return notiMsg;
    }

    public void setNotiMsg(NotificationMessage.NotiMessage notiMsg) {
        this.notiMsg = notiMsg;
    }

    public Player[] getTopPlayers() {
        return topPlayers;
    }

    public void setTopPlayers(Player[] topPlayers) {
        this.topPlayers = topPlayers;
    }
    public Player[] getRandomPlayers() {
        return randomPlayers;
    }

    public void setRandomPlayers(Player[] randomPlayers) {
        this.randomPlayers = randomPlayers;
    }

    public boolean isGameResultPublishStatus() {
        return gameResultPublishStatus;
    }

    public void setGameResultPublishStatus(boolean gameResultPublishStatus) {
        this.gameResultPublishStatus = gameResultPublishStatus;
    }

    public int getPlayerTwoPointsEachRound() {
        return playerTwoPointsEachRound;
    }

    public void setPlayerTwoPointsEachRound(int playerTwoPointsEachRound) {
        this.playerTwoPointsEachRound = playerTwoPointsEachRound;
    }

    public String getSecondPlayerName() {
        return secondPlayerName;
    }

    public void setSecondPlayerName(String secondPlayerName) {
        this.secondPlayerName = secondPlayerName;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Starts true, so the session counts as connected until setConnected(false) is called.
     */
    private boolean isConnected=true;


    public String getPlaylistImage() {
        return PlaylistImage;
    }
    public void setPlaylistImage(String playlistImage) {
        PlaylistImage = playlistImage;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public String getGameId() {
        return gameId;
    }
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Null until setGameId is called; getGameId returns whatever was last set.
     */
    private String gameId;

    public boolean isAlbumArtDownloaded() {
        return isAlbumArtDownloaded;
    }

    public void setAlbumArtDownloaded(boolean isAlbumArtDownloaded) {
        this.isAlbumArtDownloaded = isAlbumArtDownloaded;
    }

    public InternetManager getiManager() {
        return iManager;
    }

    public void setiManager(InternetManager iManager) {
        this.iManager = iManager;
    }

}
