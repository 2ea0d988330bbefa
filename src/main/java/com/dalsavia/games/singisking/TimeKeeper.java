/*
 * Runs a ten-second question timer in 500 ms steps on a java.util.Timer and reports each tick and
 * the timeout to an OnTimerEvent listener. start resumes counting from timerCount. timeFreeze
 * pauses counting and schedules start after a delay. stopTimer stops both timers and records the
 * elapsed time in PointsDataSingleton. These three methods lock this object, and the freeze task
 * takes the same lock before it restarts the timer.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimeKeeper {

    public float timerCount = 0;
    private Timer timer;
    private TimerTask task;
    private OnTimerEvent timerEvent;
    private int powerUpTime;
    private ScoreLogic scoreLogics = new ScoreLogic();
    private PointsDataSingleton pointsData = PointsDataSingleton.getInstance();
    private boolean timeFreezeMode = false;
    private TimerTask timeFreezeTask;
    private Timer timeFreeze;
    private float secondPlayerTimeout;

    public TimeKeeper() {
        pointsData = PointsDataSingleton.getInstance();
    }

    /**
     * The ticks in start call timerEvent, so any instance that will be started needs this
     * constructor.
     */
    public TimeKeeper(OnTimerEvent timerEvent) {
        this.timerEvent = timerEvent;
        pointsData = PointsDataSingleton.getInstance();

    }

    public void clearTime() {
        timerCount = 0;
    }

    public synchronized void start() {
        try {
            if (timeFreezeMode == true)
                timeFreeze.cancel();

            if(GameDataSingleton.getInstance().getChallengePlayerMode()) {
                // The timeout is truncated to a whole number but compared exactly with timerCount,
                // which is a multiple of 500. The player-two update therefore fires only for such
                // multiples up to 10000: 3000 fires on the sixth tick, and 3200 never fires.
                secondPlayerTimeout = (int) GameDataSingleton.getInstance().getSecondPlayerTimeout();
            }

            task = new TimerTask() {
                @Override
                public void run() {
                    timerCount+=500;

                    // Progress drops by one every 100 ms: at 2500 ms laggingTime is 25 and
                    // progress is 75, and progress reaches 0 at 10000 ms.
                    float laggingTime = (timerCount/1000f) * 10;
                    GameDataSingleton.getInstance().setTimerProgress(100 - (int) laggingTime);
                    timerEvent.TimerEvent(GameEvent.EV_TIMERCHANGE);

                    if(GameDataSingleton.getInstance().getChallengePlayerMode()){
                        if( timerCount == secondPlayerTimeout) {
                            timerEvent.TimerEvent(GameEvent.EV_PLAYER_TWO_UPDATE);
                        }
                    }

                    if (timerCount >= 10000) {
                        timerEvent.TimerEvent(GameEvent.EV_TIMER_OVER);
                        timer.cancel();
                    }
                }

            };
            timer = new Timer();
            // The first tick comes after 50 ms and then every 500 ms. start does not reset
            // timerCount, so a fresh question needs clearTime first.
            timer.schedule(task, 50, 500);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires an earlier start, because it cancels timer and task directly. The restart task
     * checks timeFreezeMode under the lock, so a stopTimer that runs first and clears the flag
     * prevents the restart.
     */
    public synchronized void timeFreeze(int ms) {
        timer.cancel();
        task.cancel();
        Log.v("Timer stop", "Timer stop during refresh button");
        timeFreezeMode = true;
        timeFreezeTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (TimeKeeper.this) {
                    if (timeFreezeMode)
                        start();
                }
            }
        };
        timeFreeze = new Timer();
        timeFreeze.schedule(timeFreezeTask, ms);
    }

    public void setPowerUpTime() {
        powerUpTime = (int) timerCount;
    }


    public synchronized void stopTimer(boolean isCorrect, int qnum) {
        if (task!=null) {
            task.cancel();
            timer.cancel();
            if (timeFreezeMode == true) {
                timeFreeze.cancel();
                timeFreezeTask.cancel();
                timeFreezeMode = false;
            }

            if (isCorrect == true) {
                updatePoints(qnum, isCorrect);
            } else {
                updatePoints(qnum, isCorrect);
            }
        }
    }

    private void updatePoints(int qnum, boolean isCorrect) {
        if (isCorrect == true) {
            pointsData.addTotalStreakTime((int)timerCount);
            pointsData.setScoreRound((int)timerCount);
        } else {
            pointsData.clearTotalStreakTime();
        }
    }

    public int getTime(){
        return (int)timerCount;
    }
    public int getPowerupTime(){
        return powerUpTime;
    }

}
