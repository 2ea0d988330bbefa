/*
 * Static gateway to the game's app server: each public method builds a fresh SWAppClient, adds
 * query or post parameters, calls one endpoint and maps the parsed response's status to a return
 * value, a null or an SWAppException. Login state lives in three static fields that startSession
 * fills and the getters expose, so it is shared by every caller in the process and the last
 * successful session wins. Methods differ in how they fail: some throw on a non-OK status, some
 * swallow every exception and return null, and a few return null when the parsed response itself
 * is null.
 */
package com.dalsavia.games.singisking.sdk.appserver;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.response.AcknowledgeGameStartResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.AnswerPollResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.BillBoardResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.MetaAppGetResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.NewBillboardResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.PlaylistGetResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.singisking.sdk.appserver.response.SessionCreateResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.StatsLogResponse;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.sdk.appserver.user.impl.PlayerImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWApp  {
        /**
         * Stored by startSession before its request is sent, so a failed login still leaves this
         * pointing at the id that was tried.
         */
        private static String currentUserId ;
    /**
     * Raw language list from the session response, kept as one semicolon-separated string rather
     * than parsed; null until startSession succeeds.
     */
    private static String languagesAvailable;

    public static String getlanguagesAvailable() {
        return languagesAvailable;
    }

    /**
     * Filled from a successful session response, and also writable through setSessionId, which
     * does no checking.
     */
    private static String sessionId;



    public static String getSessionId(){
        return sessionId;
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setSessionId(String sessionid) {
        SWApp.sessionId= sessionid;
    }

    private static final Logger LOGGER = Logger.getLogger(Game.class.getName());

    /**
     * Always throws, so although the constructor is public, every member can only be used
     * statically.
     */
    public SWApp() {
        throw new IllegalStateException("This class should not be instantiated.");
    }

    /**
     * Builds a local PlayerImpl from the id alone with no server call, so the returned player
     * carries only that id until its setters are used.
     */
    public static Player getPlayer(String bsbId) {
        return new PlayerImpl(bsbId);
    }

    /**
     * Makes no network request: the id is wrapped with a fixed title, so every playlist returned
     * here has the same name whatever the id is.
     */
    public static Playlist getPlaylist(int playlistId) throws MalformedURLException {
        return new PlaylistImpl(playlistId, "Demo Playlist");
    }

    /**
     * Returns false instead of throwing when the server answers with a non-OK status; transport or
     * parsing errors still leave through SWAppException from the client.
     */
    public static boolean startSession(String BSBId) throws SWAppException
    {
        SWAppClient client = new SWAppClient();
        currentUserId = BSBId;
        client.addPostParam("uid", BSBId);
        client.post("/session/new");
        SessionCreateResponse response = client.getResponse(SessionCreateResponse.class);
        // The session id and language fields are only updated on OK, so after a false return they
        // keep whatever an earlier session set.
        if(response.status.code!=SWAppStatusCode.OK.getErrorNo())
        return false;
        else {
            setSessionId(response.body.session_id);
            languagesAvailable = response.body.langs;
            // A missing langs field falls back to a fixed default list, so getlanguagesAvailable
            // never returns null once a session has been created.
            if (languagesAvailable==null)
                languagesAvailable="1;2;3;4";
            return true;
        }
    }
    public static PlaylistGetResponse.PlaylistData getRewardPlaylist() throws SWAppException
    {
        // A non-1000 status throws; otherwise the playlist field is returned as parsed.
        SWAppClient client = new SWAppClient();
        client.post("/playlist/reward");
        // The raw body is logged before it is parsed, so it appears in the log even when parsing
        // or the status check fails afterwards.
        LOGGER.log(Level.INFO, client.getResponseBody());
        PlaylistGetResponse response = client.getResponse(PlaylistGetResponse.class);
        if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
        }

        return response.body.playlist;
    }

    /**
     * Returns null rather than throwing on a non-OK status; on OK the version field is turned into
     * text with String.valueOf, so for example a field holding 12 comes back as "12".
     */
    public static String getLatestVersion() throws SWAppException
    {
        SWAppClient client = new SWAppClient();
        client.get("/meta/app");
        LOGGER.log(Level.INFO, client.getResponseBody());
        MetaAppGetResponse response = client.getResponse(MetaAppGetResponse.class);
        if(response.status.code==SWAppStatusCode.OK.getErrorNo())
            return String.valueOf(response.body.version);
        else
            return null;

    }
    /**
     * Sends the given ids unchanged as the single langs post parameter; the response is parsed
     * only to read its status, and nothing here updates the cached languagesAvailable string.
     */
    public static void changeLanguageSettings(String ids) throws SWAppException

    {
        SWAppClient client = new SWAppClient();
        client.addPostParam("langs",ids);
        client.post("/user/langs");
        LOGGER.log(Level.INFO, client.getResponseBody());
        StatsLogResponse response = client.getResponse(StatsLogResponse.class);
        // The OK branch is empty on purpose: success needs no action, and only a non-OK status is
        // reported, as an exception.
        if (response.status.code==SWAppStatusCode.OK.getErrorNo())
        {}
        else
        {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);

        }
    }

    /**
     * Three outcomes: null when the client yields no parsed response, an exception on a non-OK
     * status, otherwise the response itself.
     */
    public static AcknowledgeGameStartResponse acknowledgeGameStart(String matchId) throws SWAppException
    {
        SWAppClient client = new SWAppClient();
        client.addQueryParam("mid", matchId);
        client.get("/realtime/ack/startgame");
        LOGGER.log(Level.INFO,client.getResponseBody());
        AcknowledgeGameStartResponse response = client.getResponse(AcknowledgeGameStartResponse.class);
        if(response==null)
            return null;
        else if (response.status.code!=SWAppStatusCode.OK.getErrorNo())
        {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
        }
        else
            return  response;
    }


    /**
     * Match id and question id go in the query string, and the question id is turned to text
     * first; the outcomes match acknowledgeGameStart: null, an exception, or the response.
     */
    public static AnswerPollResponse answerPoll(String matchId, int questionId) throws SWAppException
    {
        SWAppClient client = new SWAppClient();
        client.addQueryParam("mid", matchId);
        client.addQueryParam("qid", String.valueOf(questionId));
        client.get("/realtime/answer/poll");
        LOGGER.log(Level.INFO,client.getResponseBody());
        AnswerPollResponse response = client.getResponse(AnswerPollResponse.class);
        if(response==null)
            return null;
        else if (response.status.code!=SWAppStatusCode.OK.getErrorNo())
        {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
        }
        else
         return  response;
    }

    /**
     * Posts the chosen option and the time value with the match and question ids, and reuses
     * AcknowledgeGameStartResponse, so callers can read only its status and body fields; unlike
     * answerPoll it does not log the raw body.
     */
    public static AcknowledgeGameStartResponse answerSubmit(String matchId, int questionId, int optId, int time) throws SWAppException
    {
        SWAppClient client = new SWAppClient();
        client.addPostParam("mid", matchId);
        client.addPostParam("qid", String.valueOf(questionId));
        client.addPostParam("optid", String.valueOf(optId));
        client.addPostParam("time", String.valueOf(time));

        client.post("/realtime/answer/submit");
            AcknowledgeGameStartResponse response = client.getResponse(AcknowledgeGameStartResponse.class);
            if(response==null)
                return null;
            else if (response.status.code!=SWAppStatusCode.OK.getErrorNo())
            {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
            }
            else
              return  response;
    }


    /**
     * The id is appended to the path, so 42 posts to /playlist/unlock/42; the parsed body is
     * thrown away and only the status decides success.
     */
    public static void unlockPlaylist(int playlistId) throws SWAppException
    {
        // Takes effect only when the JVM runs with assertions on; otherwise a zero or negative id
        // is sent to the server as is.
        assert(playlistId>0);
        SWAppClient client = new SWAppClient();
        client.post("/playlist/unlock/"+playlistId);
        PlaylistGetResponse response = client.getResponse(PlaylistGetResponse.class);
        if (response.status.code!=SWAppStatusCode.OK.getErrorNo())
        {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
        }
    }



    /**
     * Sends the coin count as text and reads only the status from the response; a non-OK status
     * becomes an SWAppException.
     */
    public static void setCoins(int coins) throws SWAppException
    {
        SWAppClient client = new SWAppClient();

        client.addPostParam("coins", String.valueOf(coins));

        client.post("/user/setcoins");
        StatsLogResponse response = client.getResponse(StatsLogResponse.class);
        if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
         }
    }


    /**
     * The three counts are posted as ff, dd and tf in that order; as with setCoins, only the
     * status of the response is checked.
     */
    public static void setPowerups(int ff, int dd, int tf) throws SWAppException
    {
        SWAppClient client = new SWAppClient();

        client.addPostParam("ff", String.valueOf(ff));
        client.addPostParam("dd", String.valueOf(dd));
        client.addPostParam("tf", String.valueOf(tf));



        client.post("/user/setpu");
        StatsLogResponse response = client.getResponse(StatsLogResponse.class);
        if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {
            throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
        }
    }

    /**
     * Fire-and-forget: the body is logged but never parsed, and every exception is printed and
     * swallowed, so callers cannot tell whether the call worked.
     */
    public static void sendGCMTest(String testId)
    {
        SWAppClient client = new SWAppClient();

        try {
            client.addPostParam("id", testId);

            client.post("/user/gcmreceived");
            LOGGER.log(Level.WARNING,client.getResponseBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every failure ends as a null return, including a non-OK status, because the exception thrown
     * inside the try is caught by the broad handler below.
     */
    public static NewBillboardResponse getNewBillboard()
    {
        SWAppClient client = new SWAppClient();

        try {
            client.get("/meta/billboard/all");
            LOGGER.log(Level.WARNING,client.getResponseBody());
            NewBillboardResponse response = client.getResponse(NewBillboardResponse.class);
            if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {

                // Caught at once by the catch block of this same method, so this only prints a
                // stack trace before the method returns null.
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);

            }
            else
                return response;
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same pattern as getNewBillboard against the single-billboard endpoint: the response on OK,
     * null on a non-OK status or on any exception.
     */
    public static BillBoardResponse checkBillboard()
    {
        SWAppClient client = new SWAppClient();

        try {
            client.get("/meta/billboard");
            LOGGER.log(Level.WARNING,client.getResponseBody());
            BillBoardResponse response = client.getResponse(BillBoardResponse.class);
            if (response.status.code != SWAppStatusCode.OK.getErrorNo()) {

                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);

            }
            else
                return response;
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts the given sid as a parameter instead of reading the stored session id; any failure, a
     * non-OK status included, is printed and turned into a null return.
     */
    public static ActiveChallengeResponse fetchActiveChallenge(String sid)
    {
        SWAppClient client = new SWAppClient();
        try {
            client.addPostParam("sid", sid);
            client.post("/2.0/challenge/fetch");
            LOGGER.log(Level.WARNING,client.getResponseBody());
            ActiveChallengeResponse response = client.getResponse(ActiveChallengeResponse.class);
            if (response.status.code== SWAppStatusCode.OK.getErrorNo() ) {
               return  response;
            }
            else
            {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Only SWAppException is caught here, so the result is null when the client throws before
     * parsing, and otherwise it is the parsed response, returned after the stack trace is printed
     * even when its status is not OK.
     */
    public static RandomPlayerResponse2 fetchRandomPlayers2(String gameId){
        SWAppClient client = new SWAppClient();
        RandomPlayerResponse2 response = null;
        try{
            client.addQueryParam("gid", String.valueOf(gameId));
            client.get("/2.0/challenge/random");
            LOGGER.log(Level.WARNING,client.getResponseBody());
            response = client.getResponse(RandomPlayerResponse2.class);
            if (response.status.code== SWAppStatusCode.OK.getErrorNo() ){
            }
            else{
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
            }

        }catch (SWAppException e){
            e.printStackTrace();
        }

        return  response;

    }
    /**
     * Returns a map with exactly two keys, PLAYLIST for the playlist's top players and RANDOM for
     * the random players, each mapped to an array of length LIMIT_COUNT.
     */
    public static Map<String, PlayerImpl[]> fetchRandomPlayers(String gameId) throws SWAppException
    {
        final int LIMIT_COUNT = 3;
        // Both arrays are allocated up front, so a null list in the response still yields a
        // full-length array of null slots and never a missing key.
        PlayerImpl[] players = new PlayerImpl[LIMIT_COUNT];
        PlayerImpl[] topPlayers = new PlayerImpl[LIMIT_COUNT];


        SWAppClient client = new SWAppClient();
        try {
            // never taken; lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            //Set query params
            client.addQueryParam("gid", String.valueOf(gameId));

            //Execute get
            client.get("/challenge/random");
            LOGGER.log(Level.WARNING,client.getResponseBody());
            RandomPlayerResponse response = client.getResponse(RandomPlayerResponse.class);
            if (response.status.code!= SWAppStatusCode.OK.getErrorNo() ) {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " + response.status.message+":"+response.status.description);
            }
            //get random player
            if(response.body.random_players!=null) {

                int i = 0;
                // Only LIMIT_COUNT (3) slots exist, so random players beyond the third are
                // ignored; fewer than three leaves the remaining
                // slots null.
                for (RandomPlayerResponse.PlayerData pd: response.body.random_players.random_player) {
                    if (i >= LIMIT_COUNT) {
                        break;
                    }
                    String playerName = pd.name;
                    String playerThumbnailUrl = pd.thumbnail_url;
                    String playerBSBId  = pd.bsb_id;
                    players[i] = new PlayerImpl(playerBSBId);
                    players[i].setFirstName(playerName);
                    players[i].setAvatar(playerThumbnailUrl);
                    players[i].setBSBId(playerBSBId);
                    i++;
                }
            }


            // Playlist players also carry points and mastery, which the random players do not get.
            if(response.body.playlist_players!=null) {
                // Same fixed size as above: playlist players beyond 3 are ignored, and
                // missing ones stay null.
                int i=0;

                for (RandomPlayerResponse.PlaylistPlayerData pd: response.body.playlist_players.playlist_player) {
                    if (i >= LIMIT_COUNT) {
                        break;
                    }
                    String playerName = pd.name;
                    String playerThumbnailUrl =    pd.thumbnail_url;
                    String playerBSBId = pd.bsb_id;
                    int points = pd.points;
                    int mastery = pd.mastery;
                    topPlayers[i] = new PlayerImpl(playerBSBId);
                    topPlayers[i].setFirstName(playerName);
                    topPlayers[i].setAvatar(playerThumbnailUrl);
                    topPlayers[i].setBSBId(playerBSBId);
                    topPlayers[i].setPoints(points);
                    topPlayers[i].setMastery(mastery);
                    i++;
                }
            }

        } catch (IOException e) {
            // Turns any IOException into an SWAppException with FATAL_INTERNAL_ERROR, so callers
            // only ever see SWAppException, whether it comes from this block or from the status
            // check above.
            LOGGER.log(Level.INFO, e.getStackTrace().toString());
            e.printStackTrace();
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!");
        }

        // Built only after both loops finish, so the map is returned only when the request and the
        // status check have both succeeded.
        Map<String, PlayerImpl[]> retVal  = new HashMap<String,PlayerImpl[]>();
        retVal.put("PLAYLIST", topPlayers);
        retVal.put("RANDOM", players);
        return retVal;
    }
}
