/*
 * Keeps one shared session score: each round adds a score that falls as answer time grows, and a
 * run of streak answers adds a bonus based on the streak's total time.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

public class PointsDataSingleton {

    /**
     * Read once, when the single instance is created.
     */
    public int baseScore = LeanplumVariables.getInstance().baseScore;
    public float averageTime = LeanplumVariables.getInstance().averageTime;
    public int scoreRound = 0;
    public int totalScore = 0;
    private double streak = 0;
    private double totalTimeStreak =0 ;
    public double bonusScoreDelta ;
    private int scoreDelta;
    private static PointsDataSingleton instance = null;

    protected PointsDataSingleton() {

    }

    /**
     * bonusScoreDelta holds only the latest round's bonus, so just that one bonus is subtracted
     * from the running total.
     */
    public int getNormalScore(){
        return (totalScore - (int) bonusScoreDelta );
    }

    public int getBonusScore(){
        return (int) bonusScoreDelta;
    }

    /**
     * Time arrives in milliseconds and is converted to seconds, with a floor of 0.5. Example:
     * baseScore 100, averageTime 5 and 2000 ms give 250; with streak 3 over 6 streak seconds,
     * 100*3*5/6 = 250 bonus is added, for 500.
     */
    public void setScoreRound(int time){

        double total=0;
        double times=0;

        times = ((double)time)/1000;

        if(times <= 0.5){
            times=0.5;
        }

        Log.v("Score for song", String.valueOf(times));
        double totalTimeStreakDouble = totalTimeStreak;

        if(totalTimeStreak==0 || !(streak>1)){
            total = baseScore * (averageTime/times);
            bonusScoreDelta = 0;
        }
        else{
            total = ( baseScore* (averageTime/times)) + (baseScore *streak*averageTime/totalTimeStreakDouble);
            bonusScoreDelta = baseScore *streak*averageTime/totalTimeStreakDouble;
        }
        // The casts truncate, so fractional points are dropped each round.
        totalScore = (int) (totalScore+total);
        scoreRound= (int) total;
        Log.d("ScoreLog", "averageScore: "+(baseScore * (averageTime/times)));
        Log.d("ScoreLog", "totalScore: "+(total));
        Log.d("ScoreLog", "Time: " + times + " time in ms:" +  time);
        Log.d("ScoreLog", "totalStreak: " + (totalTimeStreak));
        Log.d("ScoreLog", "baseScore: " + baseScore);
        Log.d("ScoreLog", "averageTime: " + averageTime);
        Log.v("Score for song", String.valueOf(scoreRound));


    }

    public void setScoreAfterRound(int multiplier) {
        totalScore += baseScore * multiplier;
        scoreRound = baseScore * multiplier;
    }

    public void setPointsDelta(int secondPlayerScore) {
        scoreDelta = totalScore - secondPlayerScore;
    }

    public int getPointsDelta() {
        return scoreDelta;
    }

    public int getScoreRound(){
        return scoreRound;
    }

    public int getScore(){
        return totalScore;
    }

    public void addTotalStreakTime(int time){
        double timeMS = 0;
        timeMS=(double)time/1000;
        if(timeMS <= 0.5){
            timeMS=0.5;
        }

        this.totalTimeStreak+=timeMS;
        streak++;
    }

    public void clearTotalStreakTime(){
        // Adding zero leaves totalScore unchanged; only the round score and the streak are reset.
        totalScore += baseScore * 0;
        scoreRound = baseScore * 0;
        this.totalTimeStreak=0;
        streak = 0;
    }

    /**
     * Created on first call; synchronized so concurrent first calls get one instance.
     */
    public static synchronized PointsDataSingleton getInstance() {
        if (instance == null) {
            instance = new PointsDataSingleton();
        }
        return instance;
    }

}
