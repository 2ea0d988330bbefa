/*
 * Builds one trivia game from server data, either by posting to "/game/new" or "/realtime/pair",
 * by reading an already fetched active challenge response, or, statically, by parsing a saved raw
 * body. Every path follows the same steps: check the status code, record the playlist, turn each
 * question's options and song into a QuestionImpl stored by question id, and wrap the questions in
 * a TriviaImpl. When the response carries a challenge, the opponent's answers become the moves
 * data and the opponent becomes the challenger. The game id saved here is what fetchRandomPlayers
 * later sends, and the raw body saved by the cache constructor is what getTriviaForTwoGCache can
 * parse again.
 */
package com.dalsavia.games.singisking.sdk.appserver;

import com.dalsavia.games.singisking.sdk.appserver.client.SWAppClient;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.SongImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.MovesDataImpl;
import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.GameCreateResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.PairGameResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.OptionSet;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.dalsavia.games.singisking.sdk.appserver.trivia.impl.OptionImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.impl.OptionSetImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.impl.QuestionImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.impl.TriviaImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.sdk.appserver.user.impl.PlayerImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class Game
{
    /**
     * Built by a constructor from the response's questions, as a five-slot array indexed by
     * question id.
     */
    private Trivia trivia;

    /**
     * Playlist named in the response's trivia; each question is given its own PlaylistImpl copy
     * with this id and name.
     */
    private Playlist playlist;

    private String sessionId;

    private String userId;

    private String challengeId;

    private String gameId;

    /**
     * Opponent answers keyed by question object; set only when the response includes a challenge,
     * otherwise left null.
     */
    private MovesData movesData;

    /**
     * Opponent built from the challenge's player data; stays null when the response has no
     * challenge.
     */
    private Player challenger;

    /**
     * Filled by fetchRandomPlayers from the "PLAYLIST" entry of the map it receives.
     */
    private Player topPlayers[];

    /**
     * Raw response body kept by the cache constructor, in a form that getTriviaForTwoGCache can
     * parse again later.
     */
    private String triviaResponse;

    /**
     * Set only by the realtime pairing constructor, from the match id in its response.
     */
    private String matchId;

    /**
     * Null unless this game came from the realtime pairing constructor.
     */
    public String getMatchId() {
		return matchId;
	}

	public String getTriviaResponse() {
		return triviaResponse;
	}

	public void setTriviaResponse(String triviaResponse) {
		this.triviaResponse = triviaResponse;
	}

	/**
	 * Null until fetchRandomPlayers has run or the setter is called.
	 */
	public Player[] getTopPlayers() {
		return topPlayers;
	}

	public void setTopPlayers(Player topPlayers[]) {
		this.topPlayers = topPlayers;
	}



    //for local game
    public Game(int pid, String sessionid, String challengeid, double latitude, double longitude) throws SWAppException
    {
        // Collects the challenger's answers per question; it is handed to MovesDataImpl only when
        // the response holds a challenge.
        HashMap<Question, Answer> map = new HashMap<Question, Answer>();
        this.challengeId = challengeid;
        this.sessionId = sessionid;

        // Fixed at five slots, and each question goes into the slot equal to its id, so ids must
        // lie in 0 to 4 or the store throws ArrayIndexOutOfBoundsException; an id the server never
        // sends leaves a null slot.
        QuestionImpl[] questions = new QuestionImpl[5];

        // A new client per game; all post parameters are added before post so they go out with
        // that request.
        SWAppClient client = new SWAppClient();
        try {
            GameCreateResponse response;
            int plistid;
            String playlistName;
            Playlist pList;

            // /game/new/pid
            // /game/new
            client.addPostParam("sid", sessionid);
            client.addPostParam("cid", challengeid);
            client.addPostParam("lat", String.valueOf(latitude));
            client.addPostParam("long", String.valueOf(longitude));

            // A pid of 0 selects the plain path, and any other value is appended, so pid 12 posts
            // to "/game/new/12".
            if(pid == 0)
            {
                client.post("/game/new");
            }
            else
            {
                client.post("/game/new/" + pid);
            }
            // Parses the body returned by the post into a GameCreateResponse.
            response = client.getResponse(GameCreateResponse.class);

            // Only the OK status builds a game; any other code throws API_CALL_ERROR carrying the
            // server's message and description, so the caller receives no object.
            if (response.status.code == SWAppStatusCode.OK.getErrorNo())
            {
                plistid = response.body.trivia.playlist.id;
                playlistName = response.body.trivia.playlist.name;
                pList = new PlaylistImpl(plistid, playlistName);
                this.playlist = pList;
            } else
            {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " +
                        response.status.message + ":"+ response.status.description);
            }

            // Each question is built from its option list, its correct option id, its option set
            // type and its song.
            for (GameCreateResponse.QuestionData qd : response.body.trivia.question)
            {
                int questionId = qd.id;
                int correctOptionId = qd.correctoption;
                // valueOf requires the text to match an OptionSetType constant name exactly;
                // otherwise it throws IllegalArgumentException, which the IOException catch below
                // does not handle.
                OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(qd.optionsettype);
                // Options are placed by their id, not by their order in the list, so with three
                // options the ids must be 0, 1 and 2; an id of 3 overflows the array, and a
                // repeated id overwrites the earlier option.
                OptionImpl[] options = new OptionImpl[qd.options.option.size()];
                for (GameCreateResponse.OptionData od : qd.options.option)
                {
                    String optVal = od.value;
                    int optionId = od.id;

                    options[optionId] = new OptionImpl(optionId, optVal);
                }

                OptionSetImpl optionSet = new OptionSetImpl(options, correctOptionId, optionType);

                int songId = qd.song.id;
                String songTitle = qd.song.title;
                String songAlbum = qd.song.album;
                String songUrl = qd.song.url;
                int bitRate = qd.song.bitrate;

                SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
                // Relies on this.playlist having been set above, before the loop starts.
                PlaylistImpl playlist = new PlaylistImpl(this.playlist.getId(), this.playlist.getName());

                questions[questionId] = new QuestionImpl(questionId, playlist, song, optionSet);
            }

            Trivia trivia = new TriviaImpl(questions);
            this.setTrivia(trivia);
            // fetchRandomPlayers later sends this id to the server.
            gameId = response.body.game_id;

            //setup challenger and moves data
            if (null != response.body.challenge)
            {
                //add moves to data
                for (GameCreateResponse.AnswerData ans : response.body.challenge.moves.answer)
                {
                    // Each server answer becomes an Answer through setAnswer and is stored under
                    // the matching question object; two answers for one question id keep only the
                    // last, and an id whose slot is empty is stored under a null key, which
                    // HashMap accepts.
                    int questId = ans.question_id;
                    int chosenOptionId = ans.chosen_option;
                    double timeTaken = ans.time_taken;
                    int pointsScored = ans.points_scored;

                    // TODO: account for power ups here...

                    map.put(questions[questId], setAnswer(questions[questId], timeTaken, chosenOptionId, pointsScored));
                    if (null != ans.powerups)
                    {

                    }
                }

                // The moves are wrapped only after every answer has been added to the map.
                setMovesData(new MovesDataImpl(map));

                // TODO: cover cases where the name in not first last?
                String playerId = response.body.challenge.player.id;
                String playerName = response.body.challenge.player.name;
                // Keeps only the first whitespace-separated token, so "Ann Marie Lee" gives "Ann";
                // a name that begins with whitespace gives an empty first token.
                String firstname = playerName.split("\\s+")[0];
                String avatarUrl = response.body.challenge.player.avatar_url;
                int xp = response.body.challenge.player.xp;

                // The profile is read from the new player, changed, and set back, so any other
                // profile values the player starts with are kept.
                Player player = new PlayerImpl(playerId);
                PlayerImpl.UserProfile up = player.getProfile();
                up.setFirstName(firstname);
                up.setAvatar(avatarUrl);
                player.setProfile(up);
                // XP is added to whatever value a new PlayerImpl starts with, rather than
                // assigned.
                player.addXP(xp);
                this.setChallenger(player);
            }
        } catch (IOException e) {
            // Any IOException raised while posting or parsing becomes FATAL_INTERNAL_ERROR, and
            // the original exception is not attached.
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!");
        }
    }

    // /realtime/pair
    public Game(boolean isRealtime, int pid, String sessionid) throws SWAppException
    {
        // Pairs the session for a realtime match and builds the game with the same steps as the
        // local constructor; no challenge id or location is sent, and the match id is also
        // recorded.
        HashMap<Question, Answer> map = new HashMap<Question, Answer>();
        this.sessionId = sessionid;

        QuestionImpl[] questions = new QuestionImpl[5];

        SWAppClient client = new SWAppClient();
        try {
            PairGameResponse response;
            int plistid;
            String playlistName;
            Playlist pList;

            client.addPostParam("sid", sessionid);
            // The pid is always sent as a parameter, including 0, whereas on "/game/new" a pid of
            // 0 changes the path.
            client.addPostParam("pid", String.valueOf(pid));
            client.post("/realtime/pair");

            response = client.getResponse(PairGameResponse.class);

            // Any status other than OK throws API_CALL_ERROR before any question is built.
            if (response.status.code == SWAppStatusCode.OK.getErrorNo())
            {
                plistid = response.body.trivia.playlist.id;
                playlistName = response.body.trivia.playlist.name;
                pList = new PlaylistImpl(plistid, playlistName);
                this.playlist = pList;
            } else
            {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " +
                        response.status.message + ":"+ response.status.description);
            }

            for (PairGameResponse.QuestionData qd : response.body.trivia.question)
            {
                int questionId = qd.id;
                int correctOptionId = qd.correctoption;
                OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(qd.optionsettype);
                OptionImpl[] options = new OptionImpl[qd.options.option.size()];
                for (PairGameResponse.OptionData od : qd.options.option)
                {
                    String optVal = od.value;
                    int optionId = od.id;

                    // Option ids must run from 0 to one less than the option count, as in the
                    // local constructor.
                    options[optionId] = new OptionImpl(optionId, optVal);
                }

                OptionSetImpl optionSet = new OptionSetImpl(options, correctOptionId, optionType);

                int songId = qd.song.id;
                String songTitle = qd.song.title;
                String songAlbum = qd.song.album;
                String songUrl = qd.song.url;
                int bitRate = qd.song.bitrate;

                SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
                PlaylistImpl playlist = new PlaylistImpl(this.playlist.getId(), this.playlist.getName());

                // Question ids must lie in 0 to 4 to fit the five-slot array.
                questions[questionId] = new QuestionImpl(questionId, playlist, song, optionSet);
            }

            Trivia trivia = new TriviaImpl(questions);
            this.setTrivia(trivia);
            gameId = response.body.game_id;
            // Of all the constructors, only this one records a match id.
            matchId = response.body.match_id;

            //setup challenger and moves data
            if (null != response.body.challenge)
            {
                //add moves to data
                for (PairGameResponse.AnswerData ans : response.body.challenge.moves.answer)
                {
                    int questId = ans.question_id;
                    int chosenOptionId = ans.chosen_option;
                    double timeTaken = ans.time_taken;
                    int pointsScored = ans.points_scored;

                    // TODO: account for power ups here...

                    map.put(questions[questId], setAnswer(questions[questId], timeTaken, chosenOptionId, pointsScored));
                    if (null != ans.powerups)
                    {

                    }
                }

                setMovesData(new MovesDataImpl(map));

                // TODO: cover cases where the name in not first last?
                String playerId = response.body.challenge.player.id;
                String playerName = response.body.challenge.player.name;
                // Only the first whitespace-separated token of the name is kept.
                String firstname = playerName.split("\\s+")[0];
                String avatarUrl = response.body.challenge.player.avatar_url;
                int xp = response.body.challenge.player.xp;

                Player player = new PlayerImpl(playerId);
                PlayerImpl.UserProfile up = player.getProfile();
                up.setFirstName(firstname);
                up.setAvatar(avatarUrl);
                player.setProfile(up);
                player.addXP(xp);
                this.setChallenger(player);
            }
        } catch (IOException e) {
            // IOExceptions are wrapped the same way as in the local constructor.
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!");
        }


    }

    // Active Challenge Response Game Object
    public Game(ActiveChallengeResponse challengeResponse, String sessionid) throws SWAppException
    {
        // Builds a game from an ActiveChallengeResponse that was already fetched, so no request is
        // sent; there is no status check here, and the response is read as passed in.
        HashMap<Question, Answer> map = new HashMap<Question, Answer>();

        // The challenge id comes from the response body, not from a parameter.
        this.challengeId = challengeResponse.body.challenge_id;
        this.sessionId = sessionid;

        QuestionImpl[] questions = new QuestionImpl[5];

        try {
            int plistid;
            String playlistName;
            Playlist pList;

            plistid = challengeResponse.body.trivia.playlist.id;
            playlistName = challengeResponse.body.trivia.playlist.name;
            pList = new PlaylistImpl(plistid, playlistName);
            // Must be set before the question loop, which copies its id and name into each
            // question.
            this.playlist = pList;

            for (ActiveChallengeResponse.QuestionData qd : challengeResponse.body.trivia.question)
            {
                int questionId = qd.id;
                int correctOptionId = qd.correctoption;
                OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(qd.optionsettype);
                OptionImpl[] options = new OptionImpl[qd.options.option.size()];
                for (ActiveChallengeResponse.OptionData od : qd.options.option)
                {
                    String optVal = od.value;
                    int optionId = od.id;

                    // Option ids index the array directly, so they must lie within the option
                    // count.
                    options[optionId] = new OptionImpl(optionId, optVal);
                }

                OptionSetImpl optionSet = new OptionSetImpl(options, correctOptionId, optionType);

                int songId = qd.song.id;
                String songTitle = qd.song.title;
                String songAlbum = qd.song.album;
                String songUrl = qd.song.url;
                int bitRate = qd.song.bitrate;

                SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
                PlaylistImpl playlist = new PlaylistImpl(this.playlist.getId(), this.playlist.getName());

                questions[questionId] = new QuestionImpl(questionId, playlist, song, optionSet);
            }

            Trivia trivia = new TriviaImpl(questions);
            this.setTrivia(trivia);
            // Sets the game id that fetchRandomPlayers depends on.
            gameId = challengeResponse.body.game_id;

            //setup challenger and moves data
            if (null != challengeResponse.body.challenge)
            {
                //add moves to data
                for (ActiveChallengeResponse.AnswerData ans : challengeResponse.body.challenge.moves.answer)
                {
                    int questId = ans.question_id;
                    int chosenOptionId = ans.chosen_option;
                    double timeTaken = ans.time_taken;
                    int pointsScored = ans.points_scored;

                    // TODO: account for power ups here...

                    map.put(questions[questId], setAnswer(questions[questId], timeTaken, chosenOptionId, pointsScored));
                    if (null != ans.powerups)
                    {

                    }
                }

                setMovesData(new MovesDataImpl(map));

                // TODO: cover cases where the name in not first last?
                String playerId = challengeResponse.body.challenge.player.id;
                String player_name = challengeResponse.body.challenge.player.name;
                // Only the first token of the challenger's name is kept, as in the other
                // constructors.
                String firstname = player_name.split("\\s+")[0];
                String avatarUrl = challengeResponse.body.challenge.player.avatar_url;
                int xp = challengeResponse.body.challenge.player.xp;

                Player player = new PlayerImpl(playerId);
                PlayerImpl.UserProfile up = player.getProfile();
                up.setFirstName(firstname);
                up.setAvatar(avatarUrl);
                player.setProfile(up);
                player.addXP(xp);
                this.setChallenger(player);
            }
        } catch (IOException e) {
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!");
        }
    }



    /**
     * Parses a saved raw body, such as the triviaResponse kept by the cache constructor, into a
     * Trivia without sending a request; no game id, playlist field or challenger is set. It
     * returns null when a MalformedURLException or SWAppException is raised, and that includes the
     * non-OK status exception thrown inside the try, so callers must check for null.
     */
    public static Trivia getTriviaForTwoGCache(String triviaResponse)
    {
        SWAppClient client = new SWAppClient();
        try {
            GameCreateResponse response;
            int plistid;
            String playlistName;
            Playlist pList;
            
            // Parses the given text instead of a posted response; the client is used only for this
            // step.
            response = client.getResponse(triviaResponse, GameCreateResponse.class);

            if (response.status.code == SWAppStatusCode.OK.getErrorNo())
            {
                plistid = response.body.trivia.playlist.id;
                playlistName = response.body.trivia.playlist.name;
                // Kept in a local variable only, because this static method has no Game instance
                // to store it on.
                pList = new PlaylistImpl(plistid, playlistName);
            } else {
                // This exception is caught by the SWAppException catch below, so the method
                // returns null instead of throwing.
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " +
                        response.status.message + ":"+ response.status.description);
            }
            // Five slots indexed by question id, as in the constructors.
            QuestionImpl[] questions = new QuestionImpl[5];

            for (GameCreateResponse.QuestionData qd : response.body.trivia.question)
            {
                int questionId = qd.id;
                int correctOptionId = qd.correctoption;
                OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(qd.optionsettype);
                OptionImpl[] options = new OptionImpl[qd.options.option.size()];
                for (GameCreateResponse.OptionData od : qd.options.option)
                {
                    String optVal = od.value;
                    int optionId = od.id;

                    options[optionId] = new OptionImpl(optionId, optVal);
                }

                OptionSetImpl optionSet = new OptionSetImpl(options, correctOptionId, optionType);

                int songId = qd.song.id;
                String songTitle = qd.song.title;
                String songAlbum = qd.song.album;
                String songUrl = qd.song.url;
                int bitRate = qd.song.bitrate;

                SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
                // Each question gets its own playlist copy, taken from the local pList.
                PlaylistImpl playlist = new PlaylistImpl(pList.getId(), pList.getName());

                questions[questionId] = new QuestionImpl(questionId, playlist, song, optionSet);
            }

            return new TriviaImpl(questions);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SWAppException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two catches, so a null result means parsing or the status
        // check failed.
        return null;
    }



    //for local game with 2 G cache
    public Game(int pid, String sessionid, String challengeid,boolean twoGCache, double latitude, double longitude) throws SWAppException
    {
        // Same request and build steps as the local-game constructor, except that the raw response
        // body is also kept in triviaResponse; the boolean only selects this overload.
        HashMap<Question, Answer> map = new HashMap<Question, Answer>();
        this.challengeId = challengeid;
        this.sessionId = sessionid;

        QuestionImpl[] questions = new QuestionImpl[5];

        SWAppClient client = new SWAppClient();
        try {
            GameCreateResponse response;
            int plistid;
            String playlistName;
            Playlist pList;

            // /game/new/pid
            // /game/new
            client.addPostParam("sid", sessionid);
            client.addPostParam("cid", challengeid);
            client.addPostParam("lat", String.valueOf(latitude));
            client.addPostParam("long", String.valueOf(longitude));

            // A pid of 0 posts to "/game/new", and any other pid is appended to the path.
            if(pid == 0)
            {
                client.post("/game/new");
            }
            else
            {
                client.post("/game/new/" + pid);
            }
            // The raw body is stored before it is parsed and before the status check, so it is
            // kept even when the status is not OK and the constructor then throws.
            this.setTriviaResponse(client.getResponseBody());
            response = client.getResponse(GameCreateResponse.class);

            // Any status other than OK throws API_CALL_ERROR, and the game is not built.
            if (response.status.code == SWAppStatusCode.OK.getErrorNo())
            {
                plistid = response.body.trivia.playlist.id;
                playlistName = response.body.trivia.playlist.name;
                pList = new PlaylistImpl(plistid, playlistName);
                this.playlist = pList;
            } else
            {
                throw new SWAppException(SWAppStatusCode.API_CALL_ERROR, "Status code returned is " +
                        response.status.message + ":"+ response.status.description);
            }

            for (GameCreateResponse.QuestionData qd : response.body.trivia.question)
            {
                int questionId = qd.id;
                int correctOptionId = qd.correctoption;
                OptionSet.OptionSetType optionType = OptionSet.OptionSetType.valueOf(qd.optionsettype);
                OptionImpl[] options = new OptionImpl[qd.options.option.size()];
                for (GameCreateResponse.OptionData od : qd.options.option)
                {
                    String optVal = od.value;
                    int optionId = od.id;

                    options[optionId] = new OptionImpl(optionId, optVal);
                }

                OptionSetImpl optionSet = new OptionSetImpl(options, correctOptionId, optionType);

                int songId = qd.song.id;
                String songTitle = qd.song.title;
                String songAlbum = qd.song.album;
                String songUrl = qd.song.url;
                int bitRate = qd.song.bitrate;

                SongImpl song = new SongImpl(songId, songTitle, songAlbum, songUrl, bitRate);
                PlaylistImpl playlist = new PlaylistImpl(this.playlist.getId(), this.playlist.getName());

                // Question ids must lie in 0 to 4.
                questions[questionId] = new QuestionImpl(questionId, playlist, song, optionSet);
            }

            Trivia trivia = new TriviaImpl(questions);
            this.setTrivia(trivia);
            // Sets the game id used by fetchRandomPlayers.
            gameId = response.body.game_id;

            //setup challenger and moves data
            if (null != response.body.challenge)
            {
                //add moves to data
                for (GameCreateResponse.AnswerData ans : response.body.challenge.moves.answer)
                {
                    int questId = ans.question_id;
                    int chosenOptionId = ans.chosen_option;
                    double timeTaken = ans.time_taken;
                    int pointsScored = ans.points_scored;

                    // TODO: account for power ups here...

                    map.put(questions[questId], setAnswer(questions[questId], timeTaken, chosenOptionId, pointsScored));
                    if (null != ans.powerups)
                    {

                    }
                }

                setMovesData(new MovesDataImpl(map));

                // TODO: cover cases where the name in not first last?
                String playerId = response.body.challenge.player.id;
                String playerName = response.body.challenge.player.name;
                // Only the first whitespace-separated token of the name is kept.
                String firstname = playerName.split("\\s+")[0];
                String avatarUrl = response.body.challenge.player.avatar_url;
                int xp = response.body.challenge.player.xp;

                Player player = new PlayerImpl(playerId);
                PlayerImpl.UserProfile up = player.getProfile();
                up.setFirstName(firstname);
                up.setAvatar(avatarUrl);
                player.setProfile(up);
                player.addXP(xp);
                this.setChallenger(player);
            }
        } catch (IOException e) {
            // IOExceptions become FATAL_INTERNAL_ERROR, as in the other constructors.
            throw new SWAppException(SWAppStatusCode.FATAL_INTERNAL_ERROR, "This is not my fault. some big shit has hit the fan. RUN!!");
        }
    }

    /**
     * Needs gameId to be set, either by a constructor or by setGameId, before it is called. The
     * players under "PLAYLIST" are stored as topPlayers, and those under "RANDOM" are returned.
     */
    public Player[] fetchRandomPlayers() throws SWAppException
    {
        Map<String, PlayerImpl[]> randPlayers = SWApp.fetchRandomPlayers(gameId);
        // Map.get returns null when the key is absent, so topPlayers may become null.
        PlayerImpl topPlayers[] = randPlayers.get("PLAYLIST");
        this.setTopPlayers(topPlayers);

        // Null if the map has no "RANDOM" entry.
        return randPlayers.get("RANDOM");
    }


    /**
     * Null only if no constructor reached the point where the trivia is set.
     */
    public Trivia getTrivia() {
        return this.trivia;
    }

    public void setTrivia(Trivia trivia) {
        this.trivia = trivia;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Null unless the response that built this game carried a challenge.
     */
    public Player getChallenger() {
        return challenger;
    }

    public void setChallenger(Player challenger) {
        this.challenger = challenger;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionid) {
        this.sessionId = sessionid;
    }

    public String getUserId() {
        return userId;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Null unless a challenge was present when the game was built.
     */
    public MovesData getMovesData() {
        return movesData;
    }

    public void setMovesData(MovesData movesData) {
        this.movesData = movesData;
    }

    public long[] sendChallenge(long[] challengedUsers)
    {
        return challengedUsers;
    }

    /**
     * Builds the Answer stored for one of the challenger's moves, taking the question, time,
     * chosen option and points straight from the server data.
     */
    private Answer setAnswer(Question q, double timeTaken, int selected, int pointsscored)
    {
        Answer ans = new Answer();
        ans.setQuestion(q);
        // Every stored move gets a power-up of type NONE with value 0.0 and a null third argument,
        // whatever the server sent.
        PowerUp pu = new PowerUp(PowerUp.PowerupType.NONE, 0.0, null);
        ans.setPowerUp(pu);
        ans.setTimeTaken(timeTaken);
        ans.setPointsScored(pointsscored);
        ans.setSelectedAnswer(selected);
        // The score delta always starts at 0; the points scored come from the server value
        // instead.
        ans.setScoreDelta(0);

        return ans;
    }
}
