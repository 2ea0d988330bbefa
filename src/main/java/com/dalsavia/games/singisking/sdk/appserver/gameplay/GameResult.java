/*
 * Holds one finished game's outcome, sends it to the app server and keeps what the server grants
 * back. A caller fills answers, coins and experience through setters. publish then serialises them
 * with ToXml, posts the XML and game id to /game/setmoves, and copies any new level, unlocked
 * playlist, coin, power-up or badge rewards and personalised question into fields, which are read
 * afterwards through getters. ToXml needs answers set, and each answer must have a question with
 * options and a song.
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay;

import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.response.GameResultData;
import com.dalsavia.games.singisking.sdk.appserver.response.SetGameMovesResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.PersonalOption;
import com.dalsavia.games.singisking.sdk.appserver.user.PersonalQuestion;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameResult {

    /**
     * Named after Game's class, so these records go to that logger rather than one of its own.
     */
    private static final Logger LOGGER = Logger.getLogger(Game.class.getName());

    private int badgeDelta;
    private Playlist[] unlockedplaylists;
    //The Playlists that has been unlocked after this GameResult is published
    private PowerUp[] poweruprewards; //The PowerUps that has been rewarded after this GameResult is published

    private int userLevel; //The User's Level after the GameResult has been published
    /**
     * Level change reported with the user level in the server response.
     */
    private int delta;

    int numPuDD = 0, numPuFF = 0, numPuTF = 0;

    private Answer[] answers = null;
    /**
     * Sent to the server by ToXml, unlike coinsRewarded, which only receives the server's coin
     * reward.
     */
    private int coinsEarned = 0;
    private int coinsRewarded;
    private int xpEarned = 0;
    private Timestamp timestamp = null;
    private String gameId;

    public int getBadgeDelta() {
        return this.badgeDelta;
    }

    public void setBadgeDelta(int badgeDelta) {
        this.badgeDelta = badgeDelta;
    }

    /**
     * The id is posted as the gid parameter by publish.
     */
    public GameResult(String gameid) {
        this.gameId = gameid;
    }

    public int getNumPuDD() {
        return numPuDD;
    }

    public int getNumPuFF() {
        return numPuFF;
    }

    public int getNumPuTF() {
        return this.numPuTF;
    }

    public String getGameId() {
        return this.gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getDelta() {
        return this.delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public void setAnswers(Answer[] ans) {
        this.answers = ans;
    }

    public void setCoins(int coins) {
        this.coinsEarned = coins;
    }

    public void setCoinsRewarded(int coins) {
        this.coinsRewarded = coins;
    }

    public void setDate(Timestamp date) {
        this.timestamp = date;
    }

    public Timestamp getDate() {
        return this.timestamp;
    }

    public int getCoins() {
        return this.coinsEarned;
    }

    public int getCoinsRewarded() {
        return this.coinsRewarded;
    }

    public void setExp(int exp) {
        this.xpEarned = exp;
    }

    public int getExp() {
        return this.xpEarned;
    }

    private float mastery;
    private int badgeid;

    public void setMastery(float mastery) {
        this.mastery = mastery;
    }

    public float getMastery() {
        return this.mastery;
    }

    public void setBadge(int badgeid) {
        this.badgeid = badgeid;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userlevel) {
        this.userLevel = userlevel;
    }

    public int getBadge() {
        return badgeid;
    }

    public Playlist[] getUnlockedPlaylist() {
        return unlockedplaylists;
    }

    /**
     * The array must be non-null, because its length is logged before it is stored.
     */
    public void setUnlockedPlaylist(PlaylistImpl[] unlockedplaylists) {
        LOGGER.log(Level.INFO, String.valueOf(unlockedplaylists.length));
        this.unlockedplaylists = unlockedplaylists;
    }

    public PowerUp[] getPowerupRewards() {
        return poweruprewards;
    }

    public void setPowerupRewards(PowerUp[] poweruprewards) {
        this.poweruprewards = poweruprewards;
    }

    private PersonalQuestion personalisedquestion;
    private String[] personalisedoptions;

    public PersonalQuestion getPersonalisedQuestion() {
        return personalisedquestion;
    }

    public void setPersonalisedQuestion(PersonalQuestion question) {
        this.personalisedquestion = question;
    }

    public Answer[] getAnswers() {
        return this.answers;
    }

    public String[] getPersonalisedOptions() {
        return this.personalisedoptions;
    }

    public void setPersonalisedOptions(String[] personalisedoptions) {
        this.personalisedoptions = personalisedoptions;
    }

    /**
     * Returns true when the server answers with status 1000, throws API_CALL_ERROR for any other
     * status and turns an IOException into FATAL_INTERNAL_ERROR. A new client is made for each
     * call.
     */
    public boolean publish() throws SWAppException {
        SWAppClient client = new SWAppClient();

        try {
            // ToXml runs before any network traffic, so missing answers fail before a request is
            // sent.
            client.addPostParam("data", this.ToXml());
            client.addPostParam("gid", this.gameId);

            client.post("/game/setmoves");

            SetGameMovesResponse response = client.getResponse(SetGameMovesResponse.class);

            if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR,
                        "Status code returned is " + response.status.message + ":" + response.status.description);
            }

            // With no body nothing is granted, and every reward field keeps the value it had
            // before the call.
            if (response.body == null) return true;

            // The unlocked playlist is read only when a user level and an unlock element are present.
            // It is stored as a one-element array marked NORMAL and LOCKED.
            if (response.body.userlevel != null) {
                this.setUserLevel(response.body.userlevel.level_id);
                this.delta = response.body.userlevel.delta;

                //now set the unlockedplaylist.
                if (response.body.unlock != null) {
                PlaylistImpl[] unlockedPlaylists = new PlaylistImpl[1];
                int playlistId = response.body.unlock.playlist.id;
                String playlistName = response.body.unlock.playlist.name;
                //Fall back to a placeholder image when no image url is provided
                String imageUrl = null;
                try {
                    imageUrl = response.body.unlock.playlist.url;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty URL is replaced by a fixed default image location.
                if (imageUrl == null || imageUrl.equals("")) {
                    imageUrl = "http://assets.example/sik/assets/placeholder.jpg";
                }

                int price = response.body.unlock.playlist.price;

                unlockedPlaylists[0] = new PlaylistImpl(playlistId, playlistName, imageUrl, "NORMAL", price, "LOCKED");
                this.setUnlockedPlaylist(unlockedPlaylists);
                }
            }

            if (response.body.rewards != null) {

                // Coins are set only when a coins element is present, so coinsRewarded otherwise
                // stays at its earlier value, 0 for a new object.
                if (response.body.rewards.coins != null)this.setCoinsRewarded(response.body.rewards.coins.quantity);

                if (response.body.rewards.powerups != null) {
                    int i = 0;
                    // The array has one slot per reward element. An entry that fails to convert is
                    // logged and left null, but the index still advances, so positions match the
                    // server order: two rewards whose first has an unknown type give a null at 0
                    // and a PowerUp at 1.
                    PowerUp[] gainedPowerups = new PowerUp[response.body.rewards.powerups.powerup.length];
                    for (SetGameMovesResponse.PowerUpReward pur : response.body.rewards.powerups.powerup) {
                        try {
                            int quantity = pur.quantity;
                            String type = pur.type;
                            // valueOf needs the exact constant name, and any other text throws,
                            // which the catch below handles.
                            PowerUp.PowerupType put = PowerUp.PowerupType.valueOf(type);
                            gainedPowerups[i] = new PowerUp(put, quantity);
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, e.getMessage() + " ");
                        }
                        i++;
                    }
                    this.setPowerupRewards(gainedPowerups);
                }

                if (response.body.rewards.badge != null) {
                    this.setBadge(response.body.rewards.badge.id);
                    this.setBadgeDelta(response.body.rewards.badge.delta);
                }
            }

            // The question object is stored before its options are attached, so the getter returns
            // it with those options because both refer to the same instance.
            if (response.body.personalization != null) {
                String question = response.body.personalization.question;
                int questionId = response.body.personalization.id;

                PersonalQuestion pq = new PersonalQuestion(question, questionId);
                this.setPersonalisedQuestion(pq);

                // When personalization is present, its option array must be non-null, and options
                // keep the server's order.
                PersonalOption[] optArray = new PersonalOption[response.body.personalization.option.length];

                int o = 0;
                for (SetGameMovesResponse.OptionData od : response.body.personalization.option) {
                    String optvalue = od.value;
                    int optId = od.id;
                    optArray[o] = new PersonalOption(optvalue, optId);
                    o++;
                }

                pq.setOptionset(optArray);
            }

            return true;

        } catch (IOException e) {
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR,
                    "This is not my fault. some big shit has hit the fan. RUN!!");
        }

    }

    /**
     * Builds the body that publish sends. Only experience, earned coins and per-answer data are
     * copied, so rewards, level and badge fields are never sent back.
     */
    public String ToXml() {
        //Construct object to be serialised into XML as API body
        GameResultData data = new GameResultData();
        data.xpEarned = this.xpEarned;
        data.coinsEarned = this.coinsEarned;

        // One AnswerData per Answer, in the same order as the answers array.
        data.answers = new GameResultData.AnswerData[this.answers.length];
        int i = 0;
        for (Answer ans : this.answers) {
            data.answers[i] = new GameResultData.AnswerData();

            data.answers[i].deltaScore = ans.getScoreDelta();
            data.answers[i].timeTaken = ans.getTimeTaken();
            data.answers[i].selectedOptionId = ans.getSelectedAnswer();

            data.answers[i].question = new GameResultData.QuestionData();
            data.answers[i].question.options = new GameResultData.GameResultOptionData();
            // The correct option id is sent next to the selected one, so both can be compared on
            // the receiving side.
            data.answers[i].question.options.correctOptionId = ans.getQuestion().getOptions().getCorrectOption();

            data.answers[i].question.song = new GameResultData.SongData();
            data.answers[i].question.song.id = ans.getQuestion().getSong().getId();

            // An answer without a power-up leaves powerupUsed null, and XStream writes no element
            // for a null field.
            if (ans.getPowerup() != null) {
                data.answers[i].powerupUsed = new GameResultData.PowerUpData();
                data.answers[i].powerupUsed.data = ans.getPowerup().getData();
                data.answers[i].powerupUsed.timeUsed = ans.getPowerup().getTime();
                data.answers[i].powerupUsed.type = ans.getPowerup().getType().toString();
            }
            i++;

        }

        XStream x =
                          new XStream(new DomDriver());
        // Aliases make the root element game_result and each entry answer, instead of fully
        // qualified class names.
        x.alias("game_result", GameResultData.class);
        x.alias("answer", GameResultData.AnswerData.class);
        return x.toXML(data);

    }

}
