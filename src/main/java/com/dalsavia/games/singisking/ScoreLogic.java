package com.dalsavia.games.singisking;

import android.util.Log;

public class ScoreLogic {

	/**
	 * Row is ceil(answer time) minus 1, clamped to 1..5; column is qNum - streakStartQNum, the
	 * position in the correct streak, which must stay within 0..4.
	 */
	final int[][] scoreMatrix ={{5,10,15,20,25},{4,8,12,16,20},{3,6,9,12,15},{2,4,6,8,10},{1,1,1,1,1}};
	final int baseScore = 20;
	int currentRow;
	
	int streakStartQNum;
	
	public ScoreLogic(){
		streakStartQNum = 0;
	}
	
	/**
	 * time == -1 marks a wrong answer. Example: first correct answer of a series at 2.3 seconds
	 * gives row ceil(2.3)=3, so scoreMatrix[2][0] = 3.
	 */
	int getMultiplier(int qNum, float time){
		if(time == -1){
			// wrong answer: reset the series
			streakStartQNum = (qNum + 1);
			currentRow = -1;
			return 0;
		}
		// currentRow starts at 0, not -1, so the very first question takes the continuation path,
		// which maps 0 to row 1.
		if(currentRow == -1){
			// start of a new series of correct answers
			// stores the row in the matrix that is valid for the first question in the series
			currentRow = (int) Math.ceil((time > 5)?5:time);
			if(currentRow == 0)
				// handling the limiting case where time is 0
				currentRow = 1;
			Log.v("Score Logic: ","row_cur=" + currentRow);
			return scoreMatrix[currentRow -1][qNum - streakStartQNum];
		}
		else{
			// This is a continuation of series of correct answers
			// Conditional checks and currentRow values are reassigned again if there is any change in the row
			if(currentRow == 0)
				currentRow = 1;
			if(currentRow == (int)Math.ceil(time))
				return scoreMatrix[currentRow-1][qNum - streakStartQNum];
			if(currentRow < Math.ceil(time)){
				currentRow = (int) Math.ceil((time > 5)?5:time);
				return scoreMatrix[currentRow - 1][qNum - streakStartQNum];
			}
			// A faster answer is scored on the previous row; the better row applies from the next
			// question.
			if(currentRow > Math.ceil(time)){
				time = (time > 5)?5:time;
				int previousRowScore = scoreMatrix[currentRow -1][qNum - streakStartQNum];
				currentRow = (int) Math.ceil(time);
				return previousRowScore;
			}
		}
		return 0;
	}
	int getBaseScore(){
		return baseScore;
	}
}
