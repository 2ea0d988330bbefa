package com.dalsavia.games.singisking;

import android.util.Log;

public class ScoreLogic {

	/**
	 * Row is ceil(answer time) minus 1, clamped to 1..5; column is qNum - qwi, the position in the
	 * correct streak, which must stay within 0..4.
	 */
	final int[][] scoreMatrix ={{5,10,15,20,25},{4,8,12,16,20},{3,6,9,12,15},{2,4,6,8,10},{1,1,1,1,1}};
	final int baseScore = 20;
	// row_cur is used to store the multiplier of the current question
	int row_cur;
	
	// qwi is used to store the qnum value for the first question in the current series of correct answers
	int qwi;
	
	public ScoreLogic(){
		qwi = 0;
	}
	
	/**
	 * time == -1 marks a wrong answer. Example: first correct answer of a series at 2.3 seconds
	 * gives row ceil(2.3)=3, so scoreMatrix[2][0] = 3.
	 */
	int getMultiplier(int qNum, float time){
		if(time == -1){
			// wrong answer: reset the series
			qwi = (qNum + 1);
			row_cur = -1;
			return 0;
		}
		// row_cur starts at 0, not -1, so the very first question takes the continuation path,
		// which maps 0 to row 1.
		if(row_cur == -1){
			// start of a new series of correct answers
			// stores the row in the matrix that is valid for the first question in the series
			row_cur = (int) Math.ceil((time > 5)?5:time);
			if(row_cur == 0)
				// handling the limiting case where time is 0
				row_cur = 1;
			Log.v("Score Logic: ","row_cur=" + row_cur);
			return scoreMatrix[row_cur -1][qNum - qwi];
		}
		else{
			// This is a continuation of series of correct answers
			// Conditional checks and row_cur values are reassigned again if there is any change in the row
			if(row_cur == 0)
				row_cur = 1;
			if(row_cur == (int)Math.ceil(time))
				return scoreMatrix[row_cur-1][qNum - qwi];
			if(row_cur < Math.ceil(time)){
				row_cur = (int) Math.ceil((time > 5)?5:time);
				return scoreMatrix[row_cur - 1][qNum - qwi];
			}
			// A faster answer is scored on the previous row; the better row applies from the next
			// question.
			if(row_cur > Math.ceil(time)){
				time = (time > 5)?5:time;
				int tempcurRow = scoreMatrix[row_cur -1][qNum - qwi];
				row_cur = (int) Math.ceil(time);
				return tempcurRow;
			}
		}
		return 0;
	}
	int getBaseScore(){
		return baseScore;
	}
}
