/*
 * Records a player's reply to one Question: the chosen option, score change, time taken, any
 * power-up used and whether the choice was right. The question must be set before
 * setSelectedAnswer, which reads its correct option to fill the correctness flag. toXML serialises
 * the answer through XStream under the element name "answer".
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class Answer {

    /**
     * Left out of toXML output, so the serialised answer carries only its own fields and not the
     * whole question.
     */
    @XStreamOmitField
    private Question question = null;
    private PowerUp powerupUsed = null;
    /**
     * Stays -1 until setSelectedAnswer is called.
     */
    private int selectedOptionId = -1;
    private int deltaScore = 0;
    private double timeTaken = 0.0;
    /**
     * Holds 1 for a correct choice and 0 otherwise, and is written only by setSelectedAnswer.
     */
    private int answerCorrect;
    private int pointsScored = 0;

    public int getCorrectFlag() {
        return this.answerCorrect;
    }

    public void setQuestion(Question q) {
        this.question = q;
    }

    public void setPointsScored(int p) {
        this.pointsScored = p;
    }

    public int getPointsScored() {
        return this.pointsScored;
    }

    /**
     * Resets the flag to 0, then sets it to 1 on a match: with correct option 3, selecting 3 gives
     * 1 and selecting 2 gives 0.
     */
    public void setSelectedAnswer(int selected) {
        this.selectedOptionId = selected;
        this.answerCorrect = 0;

        if (selected == this.question.getOptions().getCorrectOption()) {
            answerCorrect = 1;
        }
    }

    public void setScoreDelta(int delta) {
        this.deltaScore = delta;
    }

    public void setTimeTaken(double timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setPowerUp(PowerUp pu) {
        this.powerupUsed = pu;
    }

    public Question getQuestion() {
        return this.question;
    }

    public int getSelectedAnswer() {
        return this.selectedOptionId;
    }

    public int getScoreDelta() {
        return this.deltaScore;
    }

    public double getTimeTaken() {
        return this.timeTaken;
    }

    public PowerUp getPowerup() {
        return this.powerupUsed;
    }

    public String toXML() {
        XStream x =
                          new XStream(new DomDriver());
        x.alias("answer", getClass());
        return x.toXML(this);
    }
}
