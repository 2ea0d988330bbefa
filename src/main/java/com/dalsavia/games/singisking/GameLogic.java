/*
 * Runs a five-question music quiz round, either alone or as a challenge replayed against an
 * opponent's recorded moves (MovesData), and keeps the board state in the shared singletons the UI
 * reads. A start method resets scores and result arrays and calls startNextQuestion. That method
 * starts a thread which spins while waitforQuestion is true, then calls askQuestion with the
 * post-incremented questionCount. askQuestion fills the option buttons and plays the song, and the
 * prepared song starts the TimeKeeper. An answer arrives through buttonClick, or the timer runs
 * out through TimerEvent. Either way an Answer and a result code are recorded, and once qnum
 * reaches maxQNum askQuestion scores the round, saves it and sends the GameResult.
 */
package com.dalsavia.games.singisking;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalsavia.games.singisking.NotiMessage.NotificationMessage;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Option;
import com.dalsavia.games.singisking.sdk.appserver.trivia.OptionSet;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.leanplum.Leanplum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the TimeKeeper's listener, so timer expiry and redraw requests come back through
 * TimerEvent and are passed on to the OnGameEvent listener.
 */
public class GameLogic implements OnTimerEvent {
    public enum GameState {
        DEFAULT, IN_PROGRESS, GAME_PAUSE, GAME_DONE, GAME_OVER
    }
    public UserAlbumStore albumStore;
    /**
     * True once double dip is used on the current question; askQuestion clears it for each new
     * question.
     */
    private boolean doubledipMode = false;
    /**
     * Wrong touches made under double dip on the current question: 0 means none yet, 1 means one
     * miss already taken.
     */
    private int doubledipnum = 0;
    /**
     * One Answer per question, indexed by question number minus one, and handed to gameResult when
     * the round ends.
     */
    private Answer[] answers;
    /**
     * Option index of the last button pressed, stored in the Answer by setAnswersData.
     */
    private int buttonClicked;
    private MediaPlayer mediaPlayer;
    private Game game;
    private Question[] questions;
    private Trivia trivia;
    /**
     * Number of questions in a round; it sizes answers, result and resultP2 and is the qnum at
     * which askQuestion switches to scoring.
     */
    public final int maxQNum = 5;
    private OnGameEvent gameEvent;
    TimeKeeper timeKeeper;
    OnTimerEvent timerEvent;
    private OptionSet optset;
    private Option[] options;
    /**
     * Per-question marks for this player: 0 after reset, 1 while the question is being asked, 2
     * for wrong or timed out, 3 for correct.
     */
    public int[] result = new int[maxQNum];
    /**
     * Per-question marks for the opponent in challenge mode, set when this player finishes the
     * question: 3 if the recorded answer was correct, otherwise 2.
     */
    public int[] resultP2 = new int[maxQNum];
    private GameDataSingleton gameData;
    /**
     * Comma-joined indices of the two options hidden by fifty-fifty, for example "0,3", stored
     * with the power-up in the Answer.
     */
    private String fiftyoptions;
    /**
     * Wrong buttons touched under double dip, each followed by a comma, for example "2," and then
     * "2,0,"; askQuestion resets it to empty.
     */
    private String doubledipoptions;
    private Player player;
    private PlayerDataSingleton playerDB;
    private Counter counters;
    private GameResult gameResult;
    String userId;
    String challengeId;
    private String sessionId;
    private Answer[] dummyanswers;
    private SQDb dbStore;
    InternetManager iManager;
    String[] params;
    private PowerUp powerUp;
    /**
     * The opponent's recorded answers, looked up per Question; the challenge-mode paths assume it
     * is non-null.
     */
    private MovesData moves;
    /**
     * Set once the end-of-round scoring has run, so a second askQuestion call with qnum at or past
     * maxQNum does not add coins or send results twice.
     */
    private boolean socreUpdated = false;
    private MediaPlayer mp;
    private PowerUp.PowerupType powerupType;
    /**
     * Written by isCurrentSongReady; false means the next question's song has not finished
     * downloading.
     */
    public boolean isSongReady = true;
    private boolean isChallengeMode = false;
    private PointsDataSingleton pointsData;
    private CoinsDataSingleton coinsData;
    private ExpDataSingleton expData;
    /**
     * Shared between the answer handlers and the loader thread: the handlers set it to true before
     * startNextQuestion, and the loader waits until it is false again.
     */
    private AtomicBoolean waitforQuestion = new AtomicBoolean();
    public GameState state = GameState.DEFAULT;
    /**
     * Running sum of the opponent's points up to the current question, updated in askQuestion and
     * pushed to gameData.
     */
    private int totalSecondPlayerScore = 0;

    /**
     * Creates the TimeKeeper with this object as its listener, and loads the three power-up
     * counters from the player's stored counts so the buttons show what the player owns.
     */
    public GameLogic(OnGameEvent gameEventListener) {
        gameEvent = gameEventListener;
        timeKeeper = new TimeKeeper(this);
        gameData = GameDataSingleton.getInstance();
        gameData.setQuestionOn(false);
        gameData.ddPower.setType(PowerUp.PowerupType.DOUBLE_DIP);
        gameData.ddPower.setCount(PlayerDataSingleton.getInstance().getNumPoDD());
        gameData.ffPower.setType(PowerUp.PowerupType.FIFTY_FIFTY);
        gameData.ffPower.setCount(PlayerDataSingleton.getInstance().getNumPoFifty());
        gameData.rxPower.setType(PowerUp.PowerupType.FREEZE);
        gameData.rxPower.setCount(PlayerDataSingleton.getInstance().getNumPoTS());
        // Starts the gate open, so the first startNextQuestion does not wait.
        waitforQuestion.set(false);
    }

    public AtomicBoolean getWaitforQuestion() {
        return waitforQuestion;
    }

    public void setWaitforQuestion(boolean flag) {
        waitforQuestion.set(flag);
    }

    /**
     * Prepares a solo round. It runs only on the caller's thread up to startNextQuestion, which
     * then loads the first question on a new thread.
     */
    public void startGameSinglePlayer() {
        gameData = GameDataSingleton.getInstance();
        dbStore = SQResource.getDb();
        // In cache mode there may be no Game object, so the session id comes from gameData;
        // otherwise it comes from the game, which must then exist.
        if (GameDataSingleton.getInstance().isInCacheMode() && gameData.getGame() == null)
        {
            sessionId = gameData.getSessionId();
        }
        else {
            sessionId = gameData.getGame().getSessionId();
        }
        playerDB = PlayerDataSingleton.getInstance();
        isChallengeMode = false;
        String player_id=playerDB.getPlayerId();
        // The stripped id is only logged; SWApp.getPlayer below still receives the full id from
        // the store.
        player_id=player_id.replace("BSB|","");
        player_id=player_id.replace("FB|","");
        Log.v("player id ",player_id);
        Log.v("SinglePlayer ","This is a single Player mode");


        player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());


        // The question number shown to the UI starts at 0; note that the questionCount field
        // itself is not touched here.
        GameDataSingleton.getInstance().setQuestionNum(0);
        trivia = gameData.getTrivia();
        questions = trivia.getQuestions();
        albumStore = UserAlbumStore.getInstance();
        gameData.setChallengePlayerMode(false);
        // Snapshots album mastery and the player's level, XP and coins before play, so the end
        // screen can compare the values before and after the round.
        setGameAlbumMastery();

        setPlayerXPGameData();
        coinsData = CoinsDataSingleton.getInstance();
        pointsData = PointsDataSingleton.getInstance();
        // The round total starts at zero here; pointsData is read again when the round is scored.
        pointsData.totalScore = 0;
        expData = ExpDataSingleton.getInstance();
        expData.setQuesAttempted(0);

        mediaPlayer = new MediaPlayer();

        gameResult = new GameResult(gameData.getGameId());
        answers = new Answer[maxQNum];
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        gameData.setPlayerData(player);
        socreUpdated = false;
        // Stored before the first question is asked, because askQuestion reads the questions back
        // from gameData when in cache mode with no game.
        gameData.setQuestions(questions);
        // Clears both result arrays so no marks from an earlier round remain when the UI draws the
        // progress row.
        for (int i = 0; i < maxQNum; i++)
            result[i] = 0;
        for (int i = 0; i < maxQNum; i++)
            resultP2[i] = 0;
        // Kicks off question 0; since the gate is false and questionCount is 0, the loader asks at
        // once without the 1.5 s pause.
        startNextQuestion();
        iManager = new InternetManager();
    }

    /**
     * Call From Main UI.
     */
    public void challengeGame() {
        try {
            // These two values are replaced further down by the game's session id and challenge
            // id.
            userId = "1";
            challengeId = "12";
            isChallengeMode = true;
            gameData = GameDataSingleton.getInstance();
            dbStore = SQResource.getDb();
            playerDB = PlayerDataSingleton.getInstance();
            player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
            // The challenges-played count goes up before any of the game data is read, so it is
            // counted even if a later step throws.
            PlayerDataSingleton.getInstance().addChallengesPlayed();
            sessionId = gameData.getGame().getSessionId();
            Log.v("MultiPlayer ", "This is a ChallengePlayer mode");
            game = gameData.getGame();
            GameDataSingleton.getInstance().setQuestionNum(0);
            userId = game.getSessionId();
            trivia = game.getTrivia();
            challengeId = game.getChallengeId();
            albumStore = UserAlbumStore.getInstance();
            questions = trivia.getQuestions();
            gameData.setChallengePlayerMode(true);
            setGameAlbumMastery();
            setPlayerXPGameData();
            coinsData = CoinsDataSingleton.getInstance();
            pointsData = PointsDataSingleton.getInstance();
            pointsData.totalScore = 0;
            expData = ExpDataSingleton.getInstance();
            expData.setQuesAttempted(0);

            mediaPlayer = new MediaPlayer();
            gameResult = new GameResult(gameData.getGameId());
            answers = new Answer[maxQNum];
            moves = game.getMovesData();
            // The playerTwoPoints result is not kept; the call only logs the opponent's running
            // sum.
            if (moves != null) {
                Log.d("Moves",String.valueOf(moves.getAnswer(questions[0])));
                playerTwoPoints();
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            gameData.setPlayerData(player);
            socreUpdated = false;
            Log.v("game.getChallenger()",gameData.getGame().getChallenger().getFirstName());
            // The opponent name shown in the UI comes from the current challenge record, not from
            // the game's challenger.
            gameData.setSecondPlayerName(gameData.getCurrentChallenge().getOppntName());
            for (int i = 0; i < maxQNum; i++)
                result[i] = 0;
            for (int i = 0; i < maxQNum; i++)
                resultP2[i] = 0;
            // moves must be in gameData before startNextQuestion, since askQuestion reads the
            // opponent's time for every question in challenge mode.
            gameData.setMoves(moves);
            gameData.setQuestions(questions);
            startNextQuestion();

            iManager = new InternetManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current playlist's points into gameData as album mastery; if the playlist id is
     * not found, it uses 0.
     */
    void setGameAlbumMastery()
    {
        PlaylistData p = UserAlbumStore.getInstance().getPlaylistFromId(GameDataSingleton.getInstance().getCurrentPlaylistId());
        int albumMastery = 0;
        if (p != null) {
            albumMastery = p.getPoints();
        }
        gameData.setGameAlbumMastery(albumMastery);
    }

    /**
     * Records level, XP cap, XP and coins before the game, and zeroes the gained counters that
     * sendChallengeResult may later fill.
     */
    void setPlayerXPGameData()
    {
        gameData.setPlayerLevel(PlayerDataSingleton.getInstance().getLevel());
        gameData.setPlayerXpMax(PlayerDataSingleton.getInstance().getNextLevelDelta());
        gameData.setPlayerXp(PlayerDataSingleton.getInstance().getExp());
        gameData.setPlayerPointsBeforeGame(PlayerDataSingleton.getInstance().getCoins());
        gameData.setCoinsGained(0);
        gameData.setXpGained(0);
    }

    /**
     * Returns the current local time formatted as month/day/year with 24-hour hours, minutes and
     * seconds.
     */
    String getTime()

    {
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date today = Calendar.getInstance().getTime();
        return df.format(today);
    }

    PowerUp.PowerupType getPowerUPType() {
        return powerupType;
    }

    /**
     * Entry point for an option press. It counts the attempt, then sends the press to the correct
     * path, the plain wrong path, or the double dip path depending on doubledipMode.
     */
    public void buttonClick(int buttonNum) {
        expData.updateQuestionAttempted();
        buttonClicked = buttonNum;
        if (optset.isCorrectOption(buttonNum)) {
            optCorrectButtonPress(buttonNum);
        } else {
            if (doubledipMode == false) {
                optWrongButtonPress(optset.getCorrectOption(), buttonNum);
            }
            else {
                // The wrong button is logged before doubledipWrongMove runs, so both misses of a
                // double dip end up in the string.
                doubledipoptions = doubledipoptions.concat(String.valueOf(buttonNum) + ",");
                doubledipWrongMove(buttonNum, optset.getCorrectOption());
            }
        }
    }

    /**
     * The first miss under double dip only greys out that button and keeps the question open. The
     * second miss ends the question the same way optWrongButtonPress does, showing the correct
     * option.
     */
    private void doubledipWrongMove(int wrongButtonNum, int correctOption) {
        if (doubledipnum == 0) // first wrong touch for a Double DIP
        {
            gameData.optionButtons[wrongButtonNum].setState(GameDataSingleton.ButtonState.INCORRECT);
            gameData.optionButtons[wrongButtonNum].setActive(false);
            doubledipnum++;
            // Lets the UI react to the spent first chance while the timer and song keep running.
            gameEvent.gameEventCalled(GameEvent.EV_DD_WRONG_ANS);
        } else if (doubledipnum == 1) // second wrong touch on Screen for a Double DIP
        {
            gameData.setQuestionOn(false);
            gameData.optionButtons[correctOption].setState(GameDataSingleton.ButtonState.CORRECT);
            gameData.optionButtons[wrongButtonNum].setState(GameDataSingleton.ButtonState.INCORRECT);
            for (int i = 0; i < 4; i++) {
                gameData.optionButtons[i].setActive(false);
            }

            gameData.setAnsMessage(GameDataSingleton.AnswerMessage.INCORRECT);
            disableAllPowerUps();

            // clear Timer
            doubledipnum = 0;
            stopSong(false);
            // questionCount is the 1-based number of the open question here, so the index is
            // questionCount - 1; for example question 3 writes result[2].
            if (questionCount <= maxQNum) {
                result[questionCount - 1] = 2;
                if (isChallengeMode) {
                    resultP2[questionCount - 1] = isPlayerAnsweredCorrect(questionCount - 1) ? 3 : 2;
                }
            }
            gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
            gameEvent.gameEventCalled(GameEvent.EV_QUESTION_DONE);
            gameEvent.gameEventCalled(GameEvent.EV_ANS_UPDATE);
            setAnswersData();
            // Closes the gate before scheduling, so the loader thread waits until the UI clears
            // the flag, which lets the answer feedback be shown first.
            setWaitforQuestion(true);
            startNextQuestion();
        }
    }

    /**
     * Tells whether the opponent's recorded answer for a 0-based question index was correct.
     * Indexes above 4 give false without touching moves.
     */
    boolean isPlayerAnsweredCorrect(int quesNumber){
        if (quesNumber > 4){
            return false;
        }
        Answer ansP2 = moves.getAnswer(questions[quesNumber]);
        if (questions[quesNumber].isCorrectOption(ansP2.getSelectedAnswer())){
            return true;
        }
        return false;
    }

    /**
     * Builds the Answer for the question just finished, with the pressed button, the round score,
     * the time from the TimeKeeper, and the power-up used if any. Nothing is written once
     * questionCount passes maxQNum.
     */
    private void setAnswersData() {
        if (questionCount > maxQNum)
            return;
        answers[questionCount - 1] = new Answer();
        answers[questionCount - 1].setQuestion(questions[questionCount - 1]);
        answers[questionCount - 1].setSelectedAnswer(buttonClicked);
        answers[questionCount - 1].setScoreDelta(pointsData.scoreRound);
        answers[questionCount - 1].setTimeTaken(timeKeeper.getTime());
        answers[questionCount - 1].setPointsScored(pointsData.getScoreRound());
        // Only one power-up type is recorded per question: the last one set in powerupType, which
        // askQuestion resets to NONE.
        if (powerupType == PowerUp.PowerupType.FIFTY_FIFTY) {
            powerUp = new PowerUp(PowerUp.PowerupType.FIFTY_FIFTY, timeKeeper.getPowerupTime(), fiftyoptions);
            answers[questionCount - 1].setPowerUp(powerUp);
        } else if (powerupType == PowerUp.PowerupType.DOUBLE_DIP) {
            powerUp = new PowerUp(PowerUp.PowerupType.DOUBLE_DIP, timeKeeper.getPowerupTime(), doubledipoptions);
            answers[questionCount - 1].setPowerUp(powerUp);
        } else if (powerupType == PowerUp.PowerupType.FREEZE) {
            powerUp = new PowerUp(PowerUp.PowerupType.FREEZE, timeKeeper.getPowerupTime(), "");
            answers[questionCount - 1].setPowerUp(powerUp);
        }
    }

    /**
     * Records a timeout for the open question: selected answer -1, score delta 0 and a time of
     * 10000, then marks it wrong for this player. It does not schedule the next question.
     */
    private void setUnAnsweredData() {
        if (questionCount > maxQNum)
            return;
        gameData.setQuestionOn(false);
        answers[questionCount - 1] = new Answer();
        answers[questionCount - 1].setQuestion(questions[questionCount - 1]);
        answers[questionCount - 1].setSelectedAnswer(-1);
        answers[questionCount - 1].setScoreDelta(0);
        answers[questionCount - 1].setTimeTaken(10000); // question not answered set it to max
        answers[questionCount - 1].setPointsScored(pointsData.getScoreRound());
        if (powerupType == PowerUp.PowerupType.FIFTY_FIFTY) {
            powerUp = new PowerUp(PowerUp.PowerupType.FIFTY_FIFTY, timeKeeper.getPowerupTime(), fiftyoptions);
            answers[questionCount - 1].setPowerUp(powerUp);
        } else if (powerupType == PowerUp.PowerupType.DOUBLE_DIP) {
            // A timed-out double dip or freeze is stored with null options, unlike the answered
            // path, which stores the miss string or "".
            powerUp = new PowerUp(PowerUp.PowerupType.DOUBLE_DIP, timeKeeper.getPowerupTime(), null);
            answers[questionCount - 1].setPowerUp(powerUp);
        } else if (powerupType == PowerUp.PowerupType.FREEZE) {
            powerUp = new PowerUp(PowerUp.PowerupType.FREEZE, timeKeeper.getPowerupTime(), null);
            answers[questionCount - 1].setPowerUp(powerUp);
        }
        // The guard at the top has already returned when questionCount > maxQNum, so this block
        // always runs when reached.
        if (questionCount <= maxQNum) {
            result[questionCount - 1] = 2;
            if (isChallengeMode) {
                resultP2[questionCount - 1] = isPlayerAnsweredCorrect(questionCount - 1) ? 3 : 2;
            }
        }
        // Shows the timeout message, and notifies the UI that the question is done and that the
        // answer data changed.
        gameData.setAnsMessage(GameDataSingleton.AnswerMessage.TIMEOUT);
        gameEvent.gameEventCalled(GameEvent.EV_QUESTION_DONE);
        gameEvent.gameEventCalled(GameEvent.EV_ANS_UPDATE);
    }

    /**
     * Stops all three power-ups from being usable once a question is answered; enableAllPowerUps
     * turns them back on for the next one.
     */
    private void disableAllPowerUps() {
        gameData.ddPower.setUsableState(false);
        gameData.ffPower.setUsableState(false);
        gameData.rxPower.setUsableState(false);
    }

    /**
     * Clears the in-use flag as well as enabling each power-up, so each power-up can be used once
     * per question.
     */
    private void enableAllPowerUps() {
        gameData.ddPower.setInUse(false);
        gameData.ddPower.setUsableState(true);
        gameData.ffPower.setInUse(false);
        gameData.ffPower.setUsableState(true);
        gameData.rxPower.setInUse(false);
        gameData.rxPower.setUsableState(true);
    }

    /**
     * Ends the question as wrong: it shows both the correct and the pressed option, stops the
     * song, locks the buttons, records the marks and the Answer, then schedules the next question
     * behind the gate.
     */
    private void optWrongButtonPress(int correctOption, int wrongButtonNum) {
        gameData.setQuestionOn(false);
        //UI things
        gameData.optionButtons[correctOption].setState(GameDataSingleton.ButtonState.CORRECT);
        gameData.optionButtons[wrongButtonNum].setState(GameDataSingleton.ButtonState.INCORRECT);
        // Stopping before setAnswersData means the time recorded for the Answer is read after the
        // timer has been stopped for this question.
        stopSong(false);
        for (int i = 0; i < 4; i++) {
            gameData.optionButtons[i].setActive(false);
        }

        //data things
        gameData.setAnsMessage(GameDataSingleton.AnswerMessage.INCORRECT);
        disableAllPowerUps();

        //data
        if (questionCount <= maxQNum) {
            result[questionCount - 1] = 2;
            if (isChallengeMode) {
                resultP2[questionCount - 1] = isPlayerAnsweredCorrect(questionCount - 1) ? 3 : 2;
            }
        }

        gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
        gameEvent.gameEventCalled(GameEvent.EV_QUESTION_DONE);
        gameEvent.gameEventCalled(GameEvent.EV_ANS_UPDATE);
        setAnswersData();
        setWaitforQuestion(true);
        startNextQuestion();
    }

    /**
     * Checks that the next question's song, at index questionCount, is downloaded. In cache mode
     * it returns true at once, and past the last question it also reports ready.
     */
    public boolean isCurrentSongReady() {
        if (GameDataSingleton.getInstance().isInCacheMode())
            return true;

        Question[] questionsnext;
        if(GameDataSingleton.getInstance().isInCacheMode() && gameData.getGame() == null)
        {

            questionsnext = gameData. getQuestions();
        }
        else {
            questionsnext = gameData.getGame().getTrivia().getQuestions();
        }
        // questionCount is the index of the question about to be asked; for example, after two
        // questions it checks questions[2].
        if (questionCount < maxQNum) {
            if (DownloadMgr.getInstance().IsDonwloadComplete(questionsnext[questionCount].getSong().getSourceUrl().toExternalForm()) == false) {
                isSongReady = false;
                Log.d("isCurrentSongReady", questionCount + " " + DownloadMgr.getInstance().IsDonwloadComplete(questionsnext[questionCount].getSong().getSourceUrl().toExternalForm()));
            } else {
                isSongReady = true;
            }
        } else {
            isSongReady = true;
        }

        return isSongReady;
    }

    /**
     * Schedules the next question on a new thread. If the song is not ready, it logs and returns
     * without scheduling or retrying, so a later call has to start the question.
     */
    public void startNextQuestion() {
        if (isCurrentSongReady() == false) {
            Log.d("startNextQuestion:", "song:" + questionCount + " not ready");
            return;
        }

        Runnable loadNextQuestion = new Runnable(){
            @Override
            public void run() {
                // poll until the wait flag is cleared
                while(getWaitforQuestion().get()){
                };

                // sleep 1.5 sec before loading the next question.
                try {
                    // The pause applies only between questions: questionCount 0 (the first
                    // question) and questionCount 5 (end of round) go straight to askQuestion.
                    if (questionCount > 0 && questionCount < maxQNum) {
                        Thread.sleep(1500);
                    }
                    // The post-increment hands askQuestion the index of the question to ask, and
                    // questionCount already holds that index plus one while askQuestion runs.
                    askQuestion(questionCount++);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread t = new Thread(loadNextQuestion);
        t.start();

    }

    /**
     * Ends the question as correct: it highlights the pressed button, locks input, tells the
     * TimeKeeper the answer was right, records mark 3 and the Answer, then schedules the next
     * question.
     */
    private void optCorrectButtonPress(int buttonNum) {
        //ui
        gameData.setQuestionOn(false);
        gameData.optionButtons[buttonNum].setState(GameDataSingleton.ButtonState.CORRECT);
        for (int i = 0; i < 4; i++) {
            gameData.optionButtons[i].setActive(false);
        }
        gameData.setAnsMessage(GameDataSingleton.AnswerMessage.CORRECT);
        disableAllPowerUps();

        stopSong(true);
        if (questionCount <= maxQNum) {
            result[questionCount - 1] = 3;
            if (isChallengeMode) {
                resultP2[questionCount - 1] = isPlayerAnsweredCorrect(questionCount - 1) ? 3 : 2;
            }
        }

        gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
        gameEvent.gameEventCalled(GameEvent.EV_QUESTION_DONE);
        gameEvent.gameEventCalled(GameEvent.EV_ANS_UPDATE);
        setAnswersData();
        setWaitforQuestion(true);
        startNextQuestion();

    }

    /**
     * For qnum below maxQNum it sets up and plays that question; otherwise it scores the round
     * once. It is synchronized, so two loader threads cannot run it at the same time, and every
     * exception is only printed.
     */
    private synchronized void askQuestion(int qnum) {
        try {
            doubledipoptions = "";
            Log.d("askQuestion",""+qnum);
            // check if all questions are done for the round.
            if (qnum < maxQNum) {

                // Leanplum::1p/2p question played count
                if(!isChallengeMode) {
                    try {
                        // Analytics event names embed the index, for example "1p_q0played" for the
                        // first solo question or "2p_q4played" for the last challenge question.
                        Leanplum.track("1p_" + "q" + qnum + "played");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        Leanplum.track("2p_" + "q" + qnum + "played");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BattleFlow", "Leanplum_player_2 is being logged");
                }
                gameData.setQuestionNum(qnum);
                // The question list is re-read each time, from gameData in cache mode without a
                // game, otherwise from the game's trivia.
                if(GameDataSingleton.getInstance().isInCacheMode() && gameData.getGame() == null)
                {
                    questions = gameData. getQuestions();
                }
                else {
                    questions = gameData.getGame().getTrivia().getQuestions();
                }
                //Multi player
                if(gameData.getChallengePlayerMode()) {
                    // Passes the opponent's time for this question to gameData so the UI can time
                    // the opponent's reveal.
                    double opponentTimeTaken = moves.getAnswer(questions[qnum]).getTimeTaken();
                    gameData.setSecondPlayerTimeout(opponentTimeTaken);
                }
                if (gameData.getChallengePlayerMode()){
                    Log.v("PointsScored By Second Player",String.valueOf(moves.getAnswer(questions[questionCount-1]).getPointsScored()));
                    // questionCount - 1 equals qnum here because of the post-increment in
                    // startNextQuestion, so this adds the opponent's points for the question now
                    // starting.
                    totalSecondPlayerScore += moves.getAnswer(questions[questionCount-1]).getPointsScored();
                    gameData.setPlayerTwoPointsEachRound(totalSecondPlayerScore);
                }
                // Clears the per-question power-up state so nothing from the previous question
                // carries over.
                powerupType = PowerUp.PowerupType.NONE;
                doubledipMode = false;
                doubledipnum = 0;
                // Marks this question as in progress in the progress row.
                result[qnum] = 1;
                // Slot 4 of optionButtons is the power-up indicator rather than an answer; slots 0
                // to 3 are the four options.
                gameData.optionButtons[4].setVisible(false); // don't show any power in use
                optset = questions[qnum].getOptions();
                options = optset.getOptions();
                gameData.setTimerProgress(100);

                //ui things
                for (int i = 0; i < 4; i++) {
                    gameData.optionButtons[i].setState(GameDataSingleton.ButtonState.DEFAULT);
                }

                for (int i = 0; i < 4; i++) {
                    gameData.optionButtons[i].setVisible(true);
                    gameData.optionButtons[i].setActive(true);
                }

                for (int i = 0; i < 4; i++) {
                    // Assumes each option set has at least four options; fewer would throw and be
                    // caught below, leaving the question without a song.
                    gameData.optionButtons[i].setText(options[i].getValue());
                }
                // The option set's type string is also shown as the question text, and it is
                // passed to the play methods so they can set it again once playback starts.
                String questionType = optset.getType().toString();
                gameData.setQuestionText(questionType);
                enableAllPowerUps();

                //ui things done

                //ask to UI manager for update
                gameEvent.gameEventCalled(GameEvent.EV_POWERUP_ACTIVATE);
                gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
                gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);
                try {
                    // The downloaded file is looked up by the song's URL string; in cache mode the
                    // result is not used and the local path comes from songLoc[qnum].
                    OnDownloadComplete.DataFile df = DownloadMgr.getInstance().getDataFile(questions[qnum].getSong().getSourceUrl().toExternalForm());
                    if (GameDataSingleton.getInstance().isInCacheMode() == false){
                        playSong(df.localPath, questionType);

                    }
                    else {
                        Log.d("PlayingSong", "Qnum value is "+qnum);
                        String fileloc = GameDataSingleton.getInstance().getTriviaData().songLoc[qnum];
                        playCachedSong(fileloc, questionType);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The end-of-round block runs only once, guarded by socreUpdated; the branch is
                // chosen by gameData's challenge flag, since isChallengeMode is cleared just
                // below.
                if (socreUpdated==false ) {
                    Log.d("result updated",""+qnum);
                    socreUpdated = true;
                    // game over by now.
                    isChallengeMode = false;
                    if (gameData.getChallengePlayerMode() == false) {
                        // Solo scoring: coins are derived from the base score and the round score,
                        // and XP is derived from the exp data.
                        coinsData.setCoinsSinglePlayer(LeanplumVariables.getInstance().getBaseScore(),pointsData.getScore());
                        expData.setExpSinglePlayer();
                        gameResult.setAnswers(answers);
                        int coinsResult = coinsData.getCoinsSinglePlayer();
                        // The result sent to the server gets the coin count floored at zero, for
                        // example -3 is sent as 0, while addCoins below uses the value from
                        // coinsData as it is.
                        if (coinsResult >= 0)
                            gameResult.setCoins(coinsResult);
                        else
                            gameResult.setCoins(0);
                        PlayerDataSingleton.getInstance().addCoins(coinsData.getCoinsSinglePlayer());
                        Counter sendCounter = new Counter();
                        // Reports the coin reward with the player, game and session ids and the
                        // coin amount.
                        sendCounter.execute("currency_name", "source", "game_rewards",
                                "ingame",PlayerDataSingleton.getInstance().getPlayerId(),
                                GameDataSingleton.getInstance().getGameId(),GameDataSingleton.getInstance().getSessionId(),
                                "", String.valueOf(coinsData.getCoinsSinglePlayer()),"");

                        gameResult.setExp(expData.getExpSinglePlayer());

                        // Update User Data
                        PlayerDataSingleton.getInstance().addExp(expData.getExpSinglePlayer());

                        // Update Album Data
                        gameData.setGameAnswers(answers);
                        // Adds the round score to the current playlist's points, then saves the
                        // album store and player data to the local database.
                        UserAlbumStore.getInstance().updatePlaylistPoints(UserAlbumStore.getInstance().getPlaylistFromId(GameDataSingleton.getInstance().getCurrentPlaylistId()), pointsData.getScore());
                        SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
                        dbStore.setPlayerData(PlayerDataSingleton.getInstance());

                        new GameMoveSend().execute("");


                        // Reuses the database's pending send queue when there is one. It sends the
                        // result through it, saves the queue back if items are still pending, and
                        // shares it via gameData.
                        iManager = dbStore.getInternetManager(); // will get Queue
                        if (iManager != null) {
                            iManager.send(gameResult);
                            if (iManager.isEmpty() == false)
                                dbStore.updateImQueue(iManager);
                            GameDataSingleton.getInstance().setiManager(iManager);
                        } else {
                            iManager = new InternetManager();
                            iManager.send(gameResult);
                            if (iManager.isEmpty() == false)
                                dbStore.updateImQueue(iManager);
                            GameDataSingleton.getInstance().setiManager(iManager);
                        }
                    } else {
                        expData.getExpSinglePlayer();

                        // Challenge scoring uses the opponent's total from all five recorded
                        // answers as the points delta when computing the multiplayer coins.
                        pointsData.setPointsDelta(getPointsofSecondPlayer());
                        coinsData.setCoinsMultiPlayer(LeanplumVariables.getInstance().getBaseScore(),pointsData.getScore(), pointsData.getPointsDelta());
                        coinsData.setCoinsSinglePlayer(LeanplumVariables.getInstance().getBaseScore(),pointsData.getScore());
                        expData.setExpSinglePlayer();
                        gameResult.setExp(expData.getExpSinglePlayer());
                        playerDB.addExp(expData.getExpSinglePlayer());
                        int coinsResult = coinsData.getCoinsSinglePlayer();
                        if (coinsResult >= 0)
                            gameResult.setCoins(coinsResult);
                        else
                            gameResult.setCoins(0);
                        PlayerDataSingleton.getInstance().addCoins(coinsData.getCoinsSinglePlayer());
                        gameResult.setAnswers(answers);
                        gameData.setGameAnswers(answers);
                        UserAlbumStore.getInstance().updatePlaylistPoints(UserAlbumStore.getInstance().getPlaylistFromId(GameDataSingleton.getInstance().getCurrentPlaylistId()), pointsData.getScore());
                        SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
                        dbStore.setPlayerData(playerDB);

                        new GameMoveSend().execute("");

                        iManager = dbStore.getInternetManager(); // will get Queue
                        if (iManager != null) {
                            iManager.send(gameResult);
                            if (iManager.isEmpty() == false)
                                dbStore.updateImQueue(iManager);
                            GameDataSingleton.getInstance().setiManager(iManager);
                        } else {
                            iManager = new InternetManager();
                            iManager.send(gameResult);
                            if (iManager.isEmpty() == false)
                                dbStore.updateImQueue(iManager);
                            GameDataSingleton.getInstance().setiManager(iManager);
                        }
                        // Sends the challenge outcome to the opponent, then saves the player data
                        // again, since sendChallengeResult may have added XP and coins.
                        sendChallengeResult();
                        SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
                    }
                    // Fires after either branch, so the UI can show the final score screen.
                    gameEvent.gameEventCalled(GameEvent.EV_SCORE_UPDATE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a cached file into the shared MediaPlayer. The prepared listener starts playback and
     * then, on a new thread, clears and starts the timer and opens the question. Errors are only
     * logged.
     */
    private void playCachedSong(String file, final String questionType) throws IOException {
        try {
            mediaPlayer.reset();
            File f = new File(file);
            FileInputStream fos = new FileInputStream(f);

            Log.d("file size ", (new File(file).length() + ""));
            try {
                // The file descriptor is handed to the player before the stream is closed in the
                // finally block; the close runs even if setDataSource throws.
                mediaPlayer.setDataSource(fos.getFD());
            } finally {
                fos.close();
            }
            gameData.setTimerProgress(100);

            gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            // The listener is set before prepare(), so playback starts and the timer runs only
            // after the player has prepared.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Runnable task = new Runnable(){
                        @Override
                        public void run() {
                            gameData.setQuestionText(questionType);
                            gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);
                            timeKeeper.clearTime();
                            timeKeeper.start();
                            // The question is marked open only after the timer has started.
                            gameData.setQuestionOn(true);
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("MediaPlayer", "What is : " + what + " Extra is :" + extra);
                    // Returning false lets MediaPlayer apply its normal error handling after the
                    // log.
                    return false;
                }
            });

            mediaPlayer.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the challenge outcome from this player's score and the opponent's five-question
     * total. It may add XP and coins locally, and it sends a notification to the challenger
     * through SendChallengeResultService.
     */
    void sendChallengeResult(){
        String challengeid = game.getChallengeId();
        int selfPoint = PointsDataSingleton.getInstance().getScore();
        int challengerPoints = getPointsofSecondPlayer();
        int xpgained=10;
        int cgained=0;
        NotificationMessage.NotiMessage notiMsg = new NotificationMessage.NotiMessage();
        SQDataType.ChallengeState enState;
        // A higher own score takes the CH_LOSE branch; equal scores fall to the other branch.
        if (selfPoint > challengerPoints){
            enState = SQDataType.ChallengeState.CH_LOSE;
            PlayerDataSingleton.getInstance().addExp(xpgained);
            // For example, 800 against 500 gives delta 300, which goes to setCoinsReward together
            // with the base score and own score; the coins returned are added to the player and
            // shown as gained.
            int delta = selfPoint - challengerPoints;
            int coinsGained = CoinsDataSingleton.getInstance().setCoinsReward(LeanplumVariables.getInstance().getBaseScore(),selfPoint,delta);
            PlayerDataSingleton.getInstance().addCoins(coinsGained);
            // Adds the same 10 XP to the pre-game snapshot, so the end screen shows the higher
            // value.
            gameData.setPlayerXp(gameData.getPlayerXp()+10);
            gameData.setPlayerPointsBeforeGame(gameData.getPlayerPointsBeforeGame() + coinsGained);
            gameData.setCoinsGained(coinsGained);
            gameData.setXpGained(xpgained);

        }
        else{
            enState = SQDataType.ChallengeState.CH_WIN;
            // In this branch the reward is computed from the opponent's points, for example 600
            // against 450 gives delta 150; it is only logged and sent in the notification, not
            // added locally.
            int delta = (challengerPoints - selfPoint);
            cgained =  CoinsDataSingleton.getInstance().setCoinsReward(LeanplumVariables.getInstance().getBaseScore(),challengerPoints,delta);;
            Log.d("Rewards","Coins gained :" + cgained);
        }
        // Players without a Facebook user send their avatar id as the picture; the others send
        // their Facebook image URL. The rest of the message is the same.
        if (PlayerDataSingleton.getInstance().getFbUser() == null) {

            notiMsg.init(challengeid,
                    NotificationMessage.MessageType.CH_CHALLENGER_PLAYED, "Played the challenge",
                    PlayerDataSingleton.getInstance().getFirstName(),
                    PlayerDataSingleton.getInstance().getPlayerId(),
                    GameDataSingleton.getInstance().getChallengePlaylistName(),
                    (String.valueOf(PlayerDataSingleton.getInstance().getAvatarId())),
                    enState,
                    cgained,
                    xpgained,
                    Integer.toString(game.getPlaylist().getId()),
                    PlayerDataSingleton.getInstance().getBadge());
        }
        else
        {
            notiMsg.init(challengeid,
                    NotificationMessage.MessageType.CH_CHALLENGER_PLAYED, "Played the challenge",
                    PlayerDataSingleton.getInstance().getFirstName(),
                    PlayerDataSingleton.getInstance().getPlayerId(),
                    GameDataSingleton.getInstance().getChallengePlaylistName(),
                    (String.valueOf(PlayerDataSingleton.getInstance().getFbUser().getImageUrl())),
                    enState,
                    cgained,
                    xpgained,
                    Integer.toString(game.getPlaylist().getId()),
                    PlayerDataSingleton.getInstance().getBadge());
        }

        gameData.setNotiMsg(notiMsg);
        Intent sendIntent = new Intent(gameData.context,SendChallengeResultService.class);
        // The notification goes to the game's challenger by that player's id; the message itself
        // is handed over through gameData.
        sendIntent.putExtra("recipents",game.getChallenger().getBSBId());
        gameData.context.startService(sendIntent);
    }


    /**
     * Sums the opponent's recorded points over all five questions, so it needs moves and questions
     * to be set.
     */
    public int getPointsofSecondPlayer() {
        int points = 0;
        for (int i = 0; i < maxQNum ; i++) {
            points += moves.getAnswer(questions[i]).getPointsScored();
            Log.d("getPointsofSecondPlayer", ": " + points) ;
        }
        return points;
    }

    /**
     * Resets the player only if it is playing, but always stops the timer with the outcome and the
     * 1-based question number. A reset failure is printed and does not stop the timer call.
     */
    public void stopSong(boolean isCorrect) {
        try {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying() == true)
                        mediaPlayer.reset();
                } catch(Exception e){
                    e.printStackTrace();
                }
                timeKeeper.stopTimer(isCorrect,questionCount );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spends one double dip if one is owned and it is not already in use this question. The local
     * and stored counts both drop, the power-up time is marked, and the server is told; a server
     * failure is only printed.
     */
    public void doubledipClick() {
        int count = gameData.ddPower.getCount();
        if (count < 1)
            return;
        if (gameData.ddPower.getInUse())
            return;
        count--;
        gameData.ddPower.setCount(count);
        gameData.ddPower.setInUse(true);
        PlayerDataSingleton.getInstance().useNumPoDD();
        timeKeeper.setPowerUpTime();
        try {
            player.usePowerup(PowerUp.PowerupType.DOUBLE_DIP);
        } catch (SWAppException e) {
            e.printStackTrace();
        }
        powerupType = PowerUp.PowerupType.DOUBLE_DIP;
        // From now on a wrong press goes to doubledipWrongMove, which allows one miss.
        doubledipMode = true;
        gameData.optionButtons[4].setVisible(true); // powerup in use
        gameEvent.gameEventCalled(GameEvent.EV_USE_POWERUP);

    }

    /**
     * Spends one fifty-fifty and hides two wrong options. The two hidden indices are kept in
     * fiftyoptions for the Answer.
     */
    public void fiftyClick() {
        int count = gameData.ffPower.getCount();
        if (count < 1)
            return;
        if (gameData.ffPower.getInUse())
            return;
        count--;
        gameData.ffPower.setCount(count);
        gameData.ffPower.setInUse(true);
        PlayerDataSingleton.getInstance().useNumPoFifty();
        powerupType = PowerUp.PowerupType.FIFTY_FIFTY;
        try {
            player.usePowerup(PowerUp.PowerupType.FIFTY_FIFTY);
        } catch (SWAppException e) {
            e.printStackTrace();
        }
        // disable 2 Options
        timeKeeper.setPowerUpTime();
        int correctAns = optset.getCorrectOption();
        int n1, n2;
        // After a double dip miss, the missed button counts as one of the two removed, so only one
        // more wrong option is picked at random.
        if (doubledipMode == true && (doubledipMode == true && doubledipnum != 0)) {

            int[] numpool = new int[4];
            numpool[0] = 0;
            numpool[1] = 1;
            numpool[2] = 2;
            numpool[3] = 3;
            Random rand = new Random();
            int opt1Index = 0;
            // Takes the lowest-index button marked INCORRECT, which is the double dip miss.
            for (int i = 0; i < gameData.optionButtons.length; i++) {
                if (gameData.optionButtons[i].getState() == GameDataSingleton.ButtonState.INCORRECT) {
                    opt1Index = i;
                    break;
                }
            }
            n1 = opt1Index; // first one use a incorrect  by default
            n2 = numpool[rand.nextInt(numpool.length)];
            // avoid collision with dp and correct answer
            while (n1 == n2 || n2 == correctAns) {
                n2 = numpool[rand.nextInt(numpool.length)];
            }
            fiftyoptions = new StringBuilder(Integer.toString(n1)).append(",").append(Integer.toString(n2)).toString();

            gameData.optionButtons[n1].setVisible(false);
            gameData.optionButtons[n2].setVisible(false);
            gameData.optionButtons[4].setVisible(true); // powerup in use

            gameEvent.gameEventCalled(GameEvent.EV_USE_POWERUP);
            gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
        }
        else {
            int[] numpool = new int[4];
            numpool[0] = 0;
            numpool[1] = 1;
            numpool[2] = 2;
            numpool[3] = 3;
            Random rand = new Random();
            n1 = numpool[rand.nextInt(numpool.length)];
            n2 = numpool[rand.nextInt(numpool.length)];
            // avoid collision with dp and correct answer
            while (n1 == correctAns) {
                n1 = numpool[rand.nextInt(numpool.length)];
            }
            while (n1 == n2 || n2 == correctAns) {
                n2 = numpool[rand.nextInt(numpool.length)];
            }
            fiftyoptions = new StringBuilder(Integer.toString(n1)).append(",").append(Integer.toString(n2)).toString();
            gameData.optionButtons[n1].setVisible(false);
            gameData.optionButtons[n2].setVisible(false);
            gameData.optionButtons[4].setVisible(true); // powerup in use

            gameEvent.gameEventCalled(GameEvent.EV_USE_POWERUP);
            gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
        }
    }


    /**
     * Spends one freeze and returns true. It returns false when none is owned or one is already in
     * use this question.
     */
    public Boolean freezeButton() {
        Log.v("freeze","In freezeButton function()");
        int count = gameData.rxPower.getCount();
        if (count < 1)
            return false;
        if (gameData.rxPower.getInUse())
            return false;
        count--;
        gameData.rxPower.setCount(count);
        gameData.rxPower.setInUse(true);
        PlayerDataSingleton.getInstance().useNumPoTs();
        powerupType = PowerUp.PowerupType.FREEZE;
        // Freezes the timer for 3000 ms.
        timeKeeper.timeFreeze(3000); // 3 sec power ups
        gameEvent.gameEventCalled(GameEvent.EV_USE_POWERUP);
        return true;
    }

    /**
     * Stops the song as not correct and schedules the next question, without setting the gate
     * first, so the loader does not wait unless the flag is already true.
     */
    public void nextQuestion() {
        stopSong(false);
        startNextQuestion();
    }

    /**
     * Marks the game over and releases the MediaPlayer; after this it cannot be used until a start
     * method creates a new one.
     */
    public void stopGame() {
        try {
            state = GameState.GAME_OVER;
            stopSong(false);
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playCachedSong for a downloaded file: reset, set the source from a file
     * descriptor, then prepare. Once prepared, playback and the timer start. Every exception is
     * printed.
     */
    public void playSong(String file, final String questionType) {
        try {
            mediaPlayer.reset();
            File f = new File(file);
            FileInputStream fos = new FileInputStream(f);

            Log.d("file size ", (new File(file).length() + ""));
            try {
                mediaPlayer.setDataSource(fos.getFD());
            } finally {
                fos.close();
            }
            gameData.setTimerProgress(100);

            gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    Runnable task = new Runnable(){
                        @Override
                        public void run() {
                            gameData.setQuestionText(questionType);
                            gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);
                            timeKeeper.clearTime();
                            timeKeeper.start();
                            gameData.setQuestionOn(true);
                        }
                    };
                    Thread t = new Thread(task);
                    t.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("MediaPlayer", "What is : " + what + " Extra is :" + extra);
                    return false;
                }
            });

            mediaPlayer.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the button the opponent chose for the open question; -1 means the opponent did
     * not answer, so nothing is highlighted.
     */
    public void playerTwoUpdate() {
        int playerTwoselected = moves.getAnswer(questions[questionCount-1]).getSelectedAnswer();
        if (playerTwoselected != -1) {
            gameData.optionButtons[playerTwoselected].setState
                    (GameDataSingleton.ButtonState.PLAYERTWOUPDATE);
        }
    }

    /**
     * Returns the opponent's points for the open question, or 0 once questionCount passes the last
     * question.
     */
    public int getPlayerTwoCurrentQuestionPoints() {
        if (questionCount > maxQNum)
            return 0 ;
        return moves.getAnswer(questions[questionCount-1]).getPointsScored();
    }

    /**
     * Sums the opponent's points for the questions before the open one; for example, with
     * questionCount 3 it adds indices 0 and 1.
     */
    public int playerTwoPoints() {
        int points = 0;
        for (int i = 0; i < questionCount - 1; i++) {
            points += moves.getAnswer(questions[i]).getPointsScored();
            Log.d("GL", "points scored:" + points);
        }
        return points;
    }

    /**
     * Background task run at the end of a round. In debug mode it writes the result's XML to a
     * file named "XMLFile" at the root of external storage, replacing any earlier copy. It returns
     * null in all cases.
     */
    private class GameMoveSend extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... recepents) {
            String something;
            if (LeanplumVariables.getInstance().isDebugMode) {
                something = gameResult.ToXml();
                File root = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
                File tmpFile = new File(root, "XMLFile");
                FileOutputStream out;
                try {
                    out = new FileOutputStream(tmpFile);
                    out.write(something.getBytes());
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Receives the TimeKeeper's events. A timeout records an unanswered question before passing
     * the event on, an opponent update highlights the opponent's choice first, and the other
     * events are passed straight to the UI listener.
     */
    @Override
    public void TimerEvent(GameEvent ge) {
        switch (ge) {
            case EV_TIMER_OVER: {
                setUnAnsweredData();
                gameEvent.gameEventCalled(GameEvent.EV_TIMER_OVER);
                break;
            }
            case EV_INVALIDATE:{
                Log.d("GameLogic:TimerEvent","EV_INVALIDATE");
                gameEvent.gameEventCalled(GameEvent.EV_INVALIDATE);
                break;
            }
            case EV_TIMERCHANGE:{
                gameEvent.gameEventCalled(GameEvent.EV_TIMERCHANGE);
                break;
            }
            case EV_PLAYER_TWO_UPDATE:{
                playerTwoUpdate();
                gameEvent.gameEventCalled(GameEvent.EV_PLAYER_TWO_UPDATE);
                break;
            }

            default:
                break;
        }

    }

    /**
     * Index of the next question to ask; while a question is open, it is that question's 1-based
     * number, which is why the handlers use questionCount - 1.
     */
    int questionCount = 0;

    /**
     * Pairs a power-up type, defaulting to NONE, with an in-use flag.
     */
    class PowerUPData {
        PowerUp.PowerupType pt = PowerUp.PowerupType.NONE;
        Boolean inUse = false;
    }
}
