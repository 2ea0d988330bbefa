package com.dalsavia.games.singisking.sdk.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.ChallengeImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

/**
 * SWApp and its classes against the stand-in game server (stubs/standin): a session, a single-player
 * game and a challenge played by a second user. SWApp's user and session are process-wide, so the users
 * take turns, each after its own startSession.
 */
public class SWAppTest {

	@BeforeClass
	public static void startServer() {
		StandIn.ensureRunning();
	}

	@Test
	public void sessionIsForTheUserItStartsWith() throws Exception {
		String id = newUser();
		assertTrue(SWApp.startSession(id));
		assertEquals(id, SWApp.getCurrentUserId());
		assertNotNull(SWApp.getSessionId());

		Player player = SWApp.getPlayer(id);
		player.refresh();
		assertEquals(1, player.getLevel());
		assertEquals(0, player.getLevelXP());
		assertTrue(player.getDeltaXp() > 0);
		assertTrue(player.refreshPlaylist());
		assertTrue(player.getAllPlaylists().length > 0);
	}

	@Test
	public void singleGameResultLevelsTheUserUp() throws Exception {
		String id = newUser();
		assertTrue(SWApp.startSession(id));
		Player player = SWApp.getPlayer(id);
		player.refresh();

		Game game = new Game(1, SWApp.getSessionId(), "", 0.0, 0.0);
		Question[] questions = game.getTrivia().getQuestions();
		assertEquals(5, questions.length);
		for (int i = 0; i < questions.length; i++) {
			assertEquals(i, questions[i].getId());
			assertEquals(4, questions[i].getOptions().getOptions().length);
		}

		GameResult result = play(game, player.getDeltaXp() + 5);
		assertTrue(result.publish());
		assertEquals(2, result.getUserLevel());
		assertEquals(1, result.getUnlockedPlaylist().length);

		player.refresh();
		assertEquals(2, player.getLevel());
		assertEquals(5, player.getLevelXP());
		assertEquals(result.getDelta(), player.getDeltaXp());
	}

	@Test
	public void challengeRepeatsTheChallengersQuestionsAndMoves() throws Exception {
		String challenger = newUser();
		String recipient = newUser();
		assertTrue(SWApp.startSession(challenger));
		Game played = new Game(2, SWApp.getSessionId(), "", 0.0, 0.0);
		assertTrue(play(played, 10).publish());
		ChallengeImpl challenge = new ChallengeImpl(played.getGameId(), challenger, new String[] { recipient });
		assertTrue(challenge.sendChallenge());
		String challengeId = challenge.getChallenges().get(recipient);
		assertNotNull(challengeId);

		assertTrue(SWApp.startSession(recipient));
		Game game = new Game(0, SWApp.getSessionId(), challengeId, 0.0, 0.0);
		assertNotEquals(played.getGameId(), game.getGameId());
		assertEquals(challenger, game.getChallenger().getBSBId());
		Question[] theirs = played.getTrivia().getQuestions();
		Question[] mine = game.getTrivia().getQuestions();
		for (int i = 0; i < 5; i++) {
			assertEquals(theirs[i].getSong().getId(), mine[i].getSong().getId());
			assertEquals(theirs[i].getOptions().getCorrectOption(), mine[i].getOptions().getCorrectOption());
			Answer move = game.getMovesData().getAnswer(mine[i]);
			assertEquals(chosen(theirs[i], i), move.getSelectedAnswer());
			assertEquals(points(i), move.getPointsScored());
		}
	}

	private static String newUser() {
		return "BSB|" + System.nanoTime();
	}

	/** Answers the first four questions right and the last one wrong. */
	private static GameResult play(Game game, int xp) {
		Question[] questions = game.getTrivia().getQuestions();
		Answer[] answers = new Answer[questions.length];
		for (int i = 0; i < questions.length; i++) {
			answers[i] = new Answer();
			answers[i].setQuestion(questions[i]);
			answers[i].setSelectedAnswer(chosen(questions[i], i));
			answers[i].setTimeTaken(1000 + 500 * i);
			answers[i].setScoreDelta(points(i));
		}
		GameResult result = new GameResult(game.getGameId());
		result.setAnswers(answers);
		result.setExp(xp);
		result.setCoins(20);
		return result;
	}

	private static int chosen(Question q, int i) {
		int correct = q.getOptions().getCorrectOption();
		return i < 4 ? correct : (correct + 1) % 4;
	}

	private static int points(int i) {
		return i < 4 ? 900 - 50 * i : 0;
	}
}
