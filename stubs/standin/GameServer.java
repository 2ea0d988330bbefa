// Stand-in for the game server ("SWApp", /games-sik/app): users, albums, games, challenges, realtime matches.
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the game server ("SWApp", http://dev-web-001.example/games-sik/app): users, sessions,
 * albums over the catalogue in catalogue.json, 5-question games, challenges, quick challenges and
 * realtime matches, kept in memory. The seeded players of players.json come with recorded games.
 */
class GameServer {
	static final String PREFIX = "/games-sik/app";
	static final String ASSETS = "http://assets.example";
	private static final String[] TYPES = { "TITLE", "ARTIST", "ALBUM" };
	private static final String[] FIELDS = { "title", "artist", "movie" };
	private static final long PAIR_WAIT = 3000, ACK_WAIT = 5000;

	static class User {
		String id, name, avatar, location = "Unknown", langs = "1;2;3;4";
		int coins = 500, xp, badge, ff = 3, dd = 3, tf = 3;
		boolean seeded;
		Map<Integer, Boolean> unlocked = new HashMap<Integer, Boolean>();
		Map<Integer, Integer> points = new HashMap<Integer, Integer>();
	}

	static class Question {
		int songId, correct;
		String title, movie, type;
		String[] options = new String[4];
	}

	static class Game {
		String id, owner;
		int album;
		List<Question> trivia;
		List<Map<String, Object>> moves;
		Map<String, Object> result;
	}

	static class Challenge {
		String id, sender, recipient, game;
		boolean taken;
	}

	static class Match {
		String id;
		int album;
		List<Question> trivia;
		User bot;
		List<String> players = new ArrayList<String>();
		Set<String> acks = new HashSet<String>();
		Map<String, Map<Integer, int[]>> answers = new HashMap<String, Map<Integer, int[]>>();
	}

	private final Storage storage;
	private final JsonNode catalogue;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	private final Map<String, Challenge> challenges = new LinkedHashMap<String, Challenge>();
	private final Set<String> claimed = new HashSet<String>();
	private final Map<String, Match> matches = new HashMap<String, Match>();
	private final Map<Integer, Match> waiting = new HashMap<Integer, Match>();
	private final List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private int counter;

	GameServer(Storage storage) {
		this.storage = storage;
		catalogue = read("/standin/catalogue.json");
		for (JsonNode p : read("/standin/players.json").get("players")) {
			User u = user(p.get("id").asText());
			u.seeded = true;
			u.name = p.get("first").asText() + " " + p.get("last").asText();
			u.avatar = p.get("avatar").asText();
			u.location = p.get("location").asText();
			u.xp = start(p.get("level").asInt()) + 10;
			u.badge = p.get("level").asInt() / 2;
			String alias = p.path("alias").isTextual() ? p.get("alias").asText() : null;
			storage.put(Storage.key(u.id, "USER_FNAME"), p.get("first").asText());
			storage.put(Storage.key(u.id, "USER_LNAME"), p.get("last").asText());
			String picture = alias != null ? alias.substring(alias.indexOf('|') + 1) : u.id.substring(u.id.indexOf('|') + 1);
			storage.put(Storage.key(u.id, "USER_IMAGE_URL"), ASSETS + "/fb/" + picture + ".png");
			if (alias != null) {
				storage.add(Storage.key(u.id, "USER_ALIASES"), alias);
				storage.add(Storage.key(alias, "USER_ALIASES"), u.id);
			}
			for (JsonNode recorded : p.get("games")) {
				Game g = newGame(u, recorded.get("album").asInt(), trivia(recorded.get("album").asInt()));
				g.moves = new ArrayList<Map<String, Object>>();
				for (int q = 0; q < 5; q++) {
					boolean right = recorded.get("correct").get(q).asInt() == 1;
					int time = recorded.get("time").get(q).asInt();
					Question question = g.trivia.get(q);
					g.moves.add(move(q, time, right ? question.correct : (question.correct + 1) % 4, right ? (10000 - time) / 10 : 0));
				}
			}
		}
		// The sample challenge that a player's first home screen adds (HomeScreenActivity.addNewChallenge), open to
		// anyone: the first seeded game.
		Challenge sample = new Challenge();
		sample.id = "CHALLENGE_FTUE";
		sample.game = games.keySet().iterator().next();
		sample.sender = games.get(sample.game).owner;
		challenges.put(sample.id, sample);
	}

	/** Answers one call under /games-sik/app. */
	synchronized Object handle(StandIn.Request r, String path) throws Exception {
		if (path.startsWith("/game/new"))
			return gameNew(r, path.length() > 10 ? Integer.parseInt(path.substring(10)) : 0);
		if (path.startsWith("/playlist/unlock/"))
			return unlock(r, Integer.parseInt(path.substring(17)));
		switch (path) {
		case "/session/new":
			return session(r);
		case "/user/get":
			return userGet(r);
		case "/user/playlist":
			return ok(map("unlock", map("playlist", playlists(caller(r), null))));
		case "/user/pref/playlist":
			return prefPlaylist(r);
		case "/user/langs":
			caller(r).langs = r.get("langs");
			return ok(null);
		case "/user/setcoins":
			caller(r).coins = r.getInt("coins", 0);
			return ok(null);
		case "/user/setpu":
			User u = caller(r);
			u.ff = r.getInt("ff", u.ff);
			u.dd = r.getInt("dd", u.dd);
			u.tf = r.getInt("tf", u.tf);
			return ok(null);
		case "/user/setavatar":
			caller(r).avatar = r.get("id");
			return ok(null);
		case "/user/gcmreceived":
			System.out.println("gcm test received: " + r.get("id"));
			return ok(null);
		case "/level/check":
			return levelCheck(r);
		case "/game/setmoves":
			return setMoves(r);
		case "/challenge/new":
			return challengeNew(r);
		case "/2.0/challenge/fetch":
			return fetch(r);
		case "/2.0/challenge/random":
			return ok(map("random_players", map("random_player", players(caller(r), 6, false))));
		case "/challenge/random":
			return randomOld(r);
		case "/playlist/reward":
			return reward(r);
		case "/meta/app":
			return ok(map("version", catalogue.path("app_version").asInt()));
		case "/meta/billboard/all":
			return billboards();
		case "/meta/billboard":
			return billboard();
		case "/stats/log":
			stats.add(new LinkedHashMap<String, String>(r.params));
			return ok(null);
		case "/realtime/pair":
			return pair(r);
		case "/realtime/ack/startgame":
			return ack(r);
		case "/realtime/answer/submit":
			return submit(r);
		case "/realtime/answer/poll":
			return poll(r);
		default:
			return failure(1002, "INVALID_PARAM", "no such path: " + path);
		}
	}

	private Object session(StandIn.Request r) {
		String uid = r.get("uid") != null && !r.get("uid").isEmpty() ? r.get("uid") : r.user;
		if (uid == null)
			return failure(1002, "INVALID_PARAM", "uid is missing");
		User u = user(uid);
		String sid = "s-" + (++counter) + "-" + Integer.toHexString(random.nextInt() & 0xFFFF);
		sessions.put(sid, u.id);
		// The languages offered; the user's own choice (/user/langs) stays with the user.
		return ok(map("session_id", sid, "langs", "1;2;3;4"));
	}

	private Object userGet(StandIn.Request r) {
		User u = r.get("id") != null && !r.get("id").isEmpty() ? user(r.get("id")) : caller(r);
		int level = level(u.xp);
		List<Object> powerups = new ArrayList<Object>();
		powerups.add(map("type", "FIFTY_FIFTY", "num", u.ff));
		powerups.add(map("type", "DOUBLE_DIP", "num", u.dd));
		powerups.add(map("type", "FREEZE", "num", u.tf));
		return ok(map("coins", u.coins, "badge", u.badge, "xp", u.xp, "level", level, "deltaxp", delta(level), "levelxp", u.xp - start(level),
				"powerups", map("powerup", powerups)));
	}

	private Object prefPlaylist(StandIn.Request r) {
		Set<Integer> langs = new HashSet<Integer>();
		for (String id : String.valueOf(r.get("optionset")).split(";"))
			if (id.trim().matches("\\d+"))
				langs.add(Integer.parseInt(id.trim()));
		List<Object> list = playlists(caller(r), langs);
		return ok(map("unlock", map("playlist", list.isEmpty() ? playlists(caller(r), null) : list)));
	}

	/**
	 * The user's albums in catalogue order: the unlocked ones, the featured and album-of-the-day ones,
	 * and of the locked normal ones only the first (the next to earn). With langs, only albums in one
	 * of those languages.
	 */
	private List<Object> playlists(User u, Set<Integer> langs) {
		List<Object> list = new ArrayList<Object>();
		boolean next = false;
		for (JsonNode a : catalogue.get("albums")) {
			if (!unlocked(u, a) && a.get("type").asText().equals("NORMAL")) {
				if (next)
					continue;
				next = true;
			}
			boolean inLanguage = langs == null;
			for (JsonNode lang : a.path("langs"))
				inLanguage |= langs != null && langs.contains(lang.asInt());
			if (inLanguage)
				list.add(album(u, a));
		}
		return list;
	}

	private Object gameNew(StandIn.Request r, int pid) {
		User u = caller(r);
		String cid = r.get("cid");
		if (cid != null && !cid.isEmpty()) {
			Challenge c = challenges.get(cid);
			if (c == null)
				return failure(1002, "INVALID_PARAM", "no challenge " + cid);
			Game source = games.get(c.game);
			if (source == null)
				return failure(1001, "FAILED", "challenge " + cid + " has no game");
			if (source.moves == null || source.moves.size() < 5)
				return failure(2002, "CHALLENGER_MOVES_INVALID", "the challenger's moves are not there yet");
			c.taken = true;
			Map<String, Object> body = gameBody(newGame(u, source.album, source.trivia));
			body.put("challenge", map("moves", map("answer", source.moves), "player", profile(user(source.owner))));
			return ok(body);
		}
		int album = pid != 0 ? pid : firstUnlocked(u);
		if (album(album) == null)
			return failure(1002, "INVALID_PARAM", "no album " + album);
		return ok(gameBody(newGame(u, album, trivia(album))));
	}

	/**
	 * Stores the moves of the game (once; a repeated upload gets the first reply again), adds the XP
	 * and coins earned and the album points, and answers the level-up and rewards they bring.
	 */
	private Object setMoves(StandIn.Request r) throws Exception {
		Game g = games.get(r.get("gid"));
		if (g != null && g.result != null)
			return g.result;
		User u = g != null ? user(g.owner) : caller(r);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document xml = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(r.get("data"))));
		NodeList answers = xml.getElementsByTagName("answer");
		List<Map<String, Object>> moves = new ArrayList<Map<String, Object>>();
		int correct = 0, points = 0;
		for (int i = 0; i < answers.getLength(); i++) {
			Element a = (Element) answers.item(i);
			int chosen = (int) number(a, "selectedOptionId");
			int score = (int) number(a, "deltaScore");
			int right = g != null && i < g.trivia.size() ? g.trivia.get(i).correct : (int) number(a, "correctOptionId");
			correct += chosen == right ? 1 : 0;
			points += score;
			Map<String, Object> move = move(i, number(a, "timeTaken"), chosen, score);
			NodeList pu = a.getElementsByTagName("powerupUsed");
			if (pu.getLength() > 0) {
				Element p = (Element) pu.item(0);
				move.put("powerups", map("powerup", map("time", number(p, "timeUsed"), "type", text(p, "type"), "data", text(p, "data"))));
			}
			moves.add(move);
		}
		int before = level(u.xp);
		u.xp += Math.max(0, (int) number(xml.getDocumentElement(), "xpEarned"));
		u.coins += Math.max(0, (int) number(xml.getDocumentElement(), "coinsEarned"));
		Map<String, Object> body = levelUp(u, before);
		int coins = 0;
		List<Object> powerups = new ArrayList<Object>();
		Map<String, Object> rewards = new LinkedHashMap<String, Object>();
		if (correct == 5) {
			coins += 20;
			u.ff++;
			powerups.add(map("type", "FIFTY_FIFTY", "quantity", 1));
		}
		if (level(u.xp) > before) {
			coins += 50;
			u.tf++;
			powerups.add(map("type", "FREEZE", "quantity", 1));
			u.badge++;
			rewards.put("badge", map("id", u.badge, "delta", 1));
		}
		if (coins > 0) {
			u.coins += coins;
			rewards.put("coins", map("quantity", coins));
		}
		if (!powerups.isEmpty())
			rewards.put("powerups", map("powerup", powerups));
		if (!rewards.isEmpty())
			body.put("rewards", rewards);
		Map<String, Object> reply = ok(body);
		if (g != null) {
			u.points.merge(g.album, points, Integer::sum);
			g.moves = moves;
			g.result = reply;
		}
		return reply;
	}

	/** A won challenge's reward: coins and XP added once per challenge id. */
	private Object levelCheck(StandIn.Request r) {
		User u = caller(r);
		if (!claimed.add(String.valueOf(r.get("cid"))))
			return ok(null);
		int before = level(u.xp);
		u.coins += r.getInt("delta_coins", 0);
		u.xp = Math.max(0, u.xp + r.getInt("delta_xp", 0));
		return ok(levelUp(u, before));
	}

	/**
	 * userlevel and unlock when the user's level rose since before: the new level and its XP size, and
	 * the locked normal album after the next one (the client unlocks the next one itself), when there is one.
	 */
	private Map<String, Object> levelUp(User u, int before) {
		int level = level(u.xp);
		JsonNode after = null;
		int locked = 0;
		for (JsonNode a : catalogue.get("albums"))
			if (a.get("type").asText().equals("NORMAL") && !unlocked(u, a) && ++locked == 2)
				after = a;
		if (level <= before)
			return map();
		if (after == null)
			return map("userlevel", map("level_id", level, "delta", delta(level)));
		return map("userlevel", map("level_id", level, "delta", delta(level)), "unlock", map("playlist", album(u, after)));
	}

	private Object challengeNew(StandIn.Request r) {
		String sender = r.get("uid") != null && !r.get("uid").isEmpty() ? user(r.get("uid")).id : caller(r).id;
		List<Object> created = new ArrayList<Object>();
		for (String recipient : String.valueOf(r.get("recipient_id")).split(";")) {
			if (recipient.trim().isEmpty() || recipient.equals("null"))
				continue;
			Challenge c = new Challenge();
			c.id = "c-" + (++counter);
			c.sender = sender;
			c.recipient = recipient;
			c.game = r.get("gid");
			challenges.put(c.id, c);
			created.add(map("id", c.id, "user_id", recipient));
		}
		return ok(map("challenge", created));
	}

	/**
	 * Quick challenge: an open challenge to this user, else another user's played game (one whose
	 * questions this user has not had yet, if there is one), as a new challenge and a new game.
	 */
	private Object fetch(StandIn.Request r) {
		User u = caller(r);
		Challenge c = null;
		for (Challenge open : challenges.values())
			if (c == null && !open.taken && u.id.equals(open.recipient) && games.containsKey(open.game) && games.get(open.game).moves != null)
				c = open;
		if (c == null) {
			List<Game> fresh = new ArrayList<Game>(), all = new ArrayList<Game>();
			for (Game g : games.values())
				if (!g.owner.equals(u.id) && g.moves != null && g.moves.size() == 5) {
					all.add(g);
					boolean had = false;
					for (Game mine : games.values())
						had |= mine.owner.equals(u.id) && mine.trivia == g.trivia;
					if (!had)
						fresh.add(g);
				}
			List<Game> pool = fresh.isEmpty() ? all : fresh;
			if (pool.isEmpty())
				return failure(1001, "FAILED", "no game to challenge");
			Game source = pool.get(random.nextInt(pool.size()));
			c = new Challenge();
			c.id = "c-" + (++counter);
			c.sender = source.owner;
			c.recipient = u.id;
			c.game = source.id;
			challenges.put(c.id, c);
		}
		c.taken = true;
		Game source = games.get(c.game);
		Map<String, Object> body = gameBody(newGame(u, source.album, source.trivia));
		body.put("challenge_id", c.id);
		body.put("challenge", map("moves", map("answer", source.moves), "player", profile(user(source.owner))));
		return ok(body);
	}

	/** Other players for this user: the users it has seen, most recent first, then seeded players. */
	private List<Object> players(User me, int count, boolean old) {
		List<User> order = new ArrayList<User>();
		for (User u : users.values())
			if (!u.seeded && !u.id.equals(me.id))
				order.add(0, u);
		for (User u : users.values())
			if (u.seeded && !u.id.equals(me.id))
				order.add(u);
		List<Object> list = new ArrayList<Object>();
		for (User u : order.subList(0, Math.min(count, order.size()))) {
			Map<String, Object> p = map("bsb_id", u.id, "thumbnail_url", avatar(u), "name", name(u));
			if (!old)
				p.put("location", u.location);
			list.add(p);
		}
		return list;
	}

	private Object randomOld(StandIn.Request r) {
		Game g = games.get(r.get("gid"));
		List<User> ranked = new ArrayList<User>();
		for (User u : users.values())
			if (g != null && u.points.getOrDefault(g.album, 0) > 0)
				ranked.add(u);
		ranked.sort((a, b) -> b.points.get(g.album) - a.points.get(g.album));
		List<Object> top = new ArrayList<Object>();
		for (User u : ranked.subList(0, Math.min(3, ranked.size()))) {
			int points = u.points.get(g.album);
			top.add(map("bsb_id", u.id, "thumbnail_url", avatar(u), "name", name(u), "points", points, "mastery", Math.min(5, points / 1200)));
		}
		return ok(map("random_players", map("random_player", players(caller(r), 3, true)), "playlist_players", map("playlist_player", top)));
	}

	/** A reward album: the first locked featured or album-of-the-day album, else the first unlocked one. */
	private Object reward(StandIn.Request r) {
		User u = caller(r);
		JsonNode pick = null;
		for (JsonNode a : catalogue.get("albums"))
			if (pick == null && !unlocked(u, a) && !a.get("type").asText().equals("NORMAL"))
				pick = a;
		for (JsonNode a : catalogue.get("albums"))
			if (pick == null && unlocked(u, a))
				pick = a;
		u.unlocked.put(pick.get("id").asInt(), true);
		return ok(map("playlist", album(u, pick)));
	}

	private Object unlock(StandIn.Request r, int pid) {
		User u = caller(r);
		JsonNode a = album(pid);
		if (a == null)
			return failure(1002, "INVALID_PARAM", "no album " + pid);
		u.unlocked.put(pid, true);
		return ok(map("playlist", album(u, a)));
	}

	private List<Map<String, Object>> boards() {
		List<Map<String, Object>> boards = new ArrayList<Map<String, Object>>();
		for (JsonNode b : catalogue.get("billboard")) {
			String id = b.get("id").asText();
			boards.add(map("id", id, "type", b.get("type").asText(), "title", b.get("title").asText(), "image", ASSETS + "/bb/" + id + ".png",
					"button", b.get("button").asText(), "message", b.get("message").asText(), "link", b.get("link").asText(),
					"order", String.valueOf(boards.size()), "dismiss", b.get("dismiss").asText(), "hasDismissed", "false"));
		}
		return boards;
	}

	private Object billboards() throws Exception {
		List<Map<String, Object>> boards = boards();
		String id = "bb-" + Integer.toHexString(StandIn.JSON.writeValueAsString(boards).hashCode());
		return ok(map("id", id, "boards", map("board", boards)));
	}

	private Object billboard() {
		for (Map<String, Object> b : boards())
			if (!b.get("type").equals("AOTD")) {
				b.keySet().retainAll(Arrays.asList("id", "type", "title", "image", "button", "message", "link"));
				return ok(map("enabled", true, "board", b));
			}
		return ok(map("enabled", false));
	}

	/**
	 * Pairs the caller with a player waiting on the same album, or waits for one; after PAIR_WAIT a
	 * seeded player joins as a bot. Both share the questions; each gets its own game.
	 */
	private Object pair(StandIn.Request r) throws InterruptedException {
		User u = caller(r);
		int album = r.getInt("pid", 0) != 0 ? r.getInt("pid", 0) : firstUnlocked(u);
		if (album(album) == null)
			return failure(1002, "INVALID_PARAM", "no album " + album);
		Match m = waiting.get(album);
		if (m != null && !m.players.contains(u.id)) {
			waiting.remove(album);
			m.players.add(u.id);
			notifyAll();
		} else {
			m = new Match();
			m.id = "m-" + (++counter);
			m.album = album;
			m.trivia = trivia(album);
			m.players.add(u.id);
			matches.put(m.id, m);
			waiting.put(album, m);
			long end = System.currentTimeMillis() + PAIR_WAIT;
			while (m.players.size() < 2 && System.currentTimeMillis() < end)
				wait(Math.max(1, end - System.currentTimeMillis()));
			if (m.players.size() < 2) {
				waiting.remove(album, m);
				List<User> seeded = new ArrayList<User>();
				for (User s : users.values())
					if (s.seeded)
						seeded.add(s);
				m.bot = seeded.get(random.nextInt(seeded.size()));
				m.players.add(m.bot.id);
			}
		}
		Map<String, Object> body = gameBody(newGame(u, album, m.trivia));
		body.put("match_id", m.id);
		if (m.bot != null) {
			List<Map<String, Object>> moves = new ArrayList<Map<String, Object>>();
			for (int q = 0; q < 5; q++) {
				int[] answer = botAnswer(m, q);
				moves.add(move(q, answer[1], answer[0], answer[2]));
			}
			body.put("challenge", map("moves", map("answer", moves), "player", profile(m.bot)));
		}
		return ok(body);
	}

	/** Holds the reply until every human player of the match has acknowledged, or ACK_WAIT passed. */
	private Object ack(StandIn.Request r) throws InterruptedException {
		User u = caller(r);
		Match m = matches.get(r.get("mid"));
		if (m == null)
			return failure(1002, "INVALID_PARAM", "no match " + r.get("mid"));
		m.acks.add(u.id);
		notifyAll();
		long end = System.currentTimeMillis() + ACK_WAIT;
		while (System.currentTimeMillis() < end && m.acks.size() < m.players.size() - (m.bot != null ? 1 : 0))
			wait(Math.max(1, end - System.currentTimeMillis()));
		return ok(null);
	}

	private Object submit(StandIn.Request r) {
		User u = caller(r);
		Match m = matches.get(r.get("mid"));
		if (m == null)
			return failure(1002, "INVALID_PARAM", "no match " + r.get("mid"));
		m.answers.computeIfAbsent(u.id, k -> new HashMap<Integer, int[]>()).put(r.getInt("qid", 0), new int[] { r.getInt("optid", 0), r.getInt("time", 0) });
		return ok(null);
	}

	/** The opponent's answer to question qid (1-based), option 1..4 as submitted; 0 while unknown. */
	private Object poll(StandIn.Request r) {
		User u = caller(r);
		Match m = matches.get(r.get("mid"));
		if (m == null)
			return failure(1002, "INVALID_PARAM", "no match " + r.get("mid"));
		int qid = r.getInt("qid", 0);
		int[] answer = null;
		if (m.bot != null && qid >= 1 && qid <= 5) {
			int[] bot = botAnswer(m, qid - 1);
			answer = new int[] { bot[0] + 1, bot[1] };
		}
		for (String player : m.players)
			if (!player.equals(u.id) && m.answers.containsKey(player))
				answer = m.answers.get(player).get(qid);
		return ok(map("option", answer == null ? 0 : answer[0], "time", answer == null ? 0 : answer[1]));
	}

	/** The bot's rule: right except on every fourth question, 1.5 to 5 s; {option 0..3, ms, points}. */
	private int[] botAnswer(Match m, int q) {
		int n = Math.abs(m.bot.id.hashCode());
		Question question = m.trivia.get(q);
		boolean right = (q + n) % 4 != 0;
		int time = 1500 + 500 * ((3 * q + n) % 8);
		return new int[] { right ? question.correct : (question.correct + 1) % 4, time, right ? (10000 - time) / 10 : 0 };
	}

	/** Five questions from the album's songs, each with 4 options of one kind, the right one at random. */
	private List<Question> trivia(int albumId) {
		List<JsonNode> songs = new ArrayList<JsonNode>();
		album(albumId).get("songs").forEach(songs::add);
		Collections.shuffle(songs, random);
		List<Question> trivia = new ArrayList<Question>();
		for (int i = 0; i < 5; i++) {
			JsonNode song = songs.get(i);
			int kind = random.nextInt(TYPES.length);
			Question q = new Question();
			q.songId = song.get("id").asInt();
			q.title = song.get("title").asText();
			q.movie = song.get("movie").asText();
			q.type = TYPES[kind];
			q.correct = random.nextInt(4);
			String right = song.get(FIELDS[kind]).asText();
			Set<String> wrong = new LinkedHashSet<String>(values(songs, FIELDS[kind]));
			for (JsonNode a : catalogue.get("albums"))
				wrong.addAll(values(a.get("songs"), FIELDS[kind]));
			wrong.remove(right);
			List<String> others = new ArrayList<String>(wrong);
			for (int o = 0, w = 0; o < 4; o++)
				q.options[o] = o == q.correct ? right : others.get(w++);
			trivia.add(q);
		}
		return trivia;
	}

	private List<String> values(Iterable<JsonNode> songs, String field) {
		List<String> values = new ArrayList<String>();
		for (JsonNode s : songs)
			values.add(s.get(field).asText());
		Collections.shuffle(values, random);
		return values;
	}

	private Game newGame(User owner, int album, List<Question> trivia) {
		Game g = new Game();
		g.id = "g-" + (++counter);
		g.owner = owner.id;
		g.album = album;
		g.trivia = trivia;
		games.put(g.id, g);
		return g;
	}

	private Map<String, Object> gameBody(Game g) {
		List<Object> questions = new ArrayList<Object>();
		for (int i = 0; i < g.trivia.size(); i++) {
			Question q = g.trivia.get(i);
			List<Object> options = new ArrayList<Object>();
			for (int o = 0; o < 4; o++)
				options.add(map("id", o, "value", q.options[o]));
			String url = ASSETS + "/media/" + q.songId + ".mp3?g=" + g.id + "&q=" + i;
			questions.add(map("id", i, "song", map("id", q.songId, "url", url, "bitrate", StandIn.BITRATE, "title", q.title, "album", q.movie),
					"optionsettype", q.type, "correctoption", q.correct, "options", map("option", options)));
		}
		return map("game_id", g.id, "trivia", map("playlist", map("id", g.album, "name", album(g.album).get("name").asText()), "question", questions));
	}

	private static Map<String, Object> move(int q, double time, int chosen, int points) {
		return map("question_id", q, "time_taken", time, "chosen_option", chosen, "points_scored", points);
	}

	private Map<String, Object> profile(User u) {
		return map("id", u.id, "name", name(u), "avatar_url", avatar(u), "level", level(u.xp), "badge", u.badge, "xp", u.xp);
	}

	private Map<String, Object> album(User u, JsonNode a) {
		int id = a.get("id").asInt();
		int points = u.points.getOrDefault(id, 0);
		return map("id", id, "name", a.get("name").asText(), "url", ASSETS + "/art/" + id + ".png", "description", a.path("description").asText(""),
				"mastery", Math.min(5, points / 1200), "price", a.get("price").asInt(), "points", points,
				"state", unlocked(u, a) ? "UNLOCKED" : "LOCKED", "type", a.get("type").asText());
	}

	private JsonNode album(int id) {
		for (JsonNode a : catalogue.get("albums"))
			if (a.get("id").asInt() == id)
				return a;
		return null;
	}

	private boolean unlocked(User u, JsonNode a) {
		return u.unlocked.getOrDefault(a.get("id").asInt(), !a.get("locked").asBoolean());
	}

	private int firstUnlocked(User u) {
		for (JsonNode a : catalogue.get("albums"))
			if (unlocked(u, a))
				return a.get("id").asInt();
		return catalogue.get("albums").get(0).get("id").asInt();
	}

	/** The caller: the X-SWApp-API-BSBUser header, else the user of sid, else uid. */
	private User caller(StandIn.Request r) {
		String id = r.user;
		if (id == null && r.get("sid") != null)
			id = sessions.get(r.get("sid"));
		if (id == null && r.get("uid") != null && !r.get("uid").isEmpty())
			id = r.get("uid");
		if (id == null)
			throw new IllegalArgumentException("no caller: X-SWApp-API-BSBUser is empty");
		return user(id);
	}

	private User user(String id) {
		User u = users.get(id);
		if (u == null) {
			u = new User();
			u.id = id;
			users.put(id, u);
		}
		return u;
	}

	/** The display name: seeded, else first and last name from the storage API, else "Player n". */
	private String name(User u) {
		if (u.name != null)
			return u.name;
		String first = storage.get(Storage.key(u.id, "USER_FNAME")), last = storage.get(Storage.key(u.id, "USER_LNAME"));
		String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		return name.isEmpty() ? "Player " + u.id.substring(u.id.indexOf('|') + 1) : name;
	}

	private static String avatar(User u) {
		return u.avatar != null ? u.avatar : String.valueOf(1 + (u.id.hashCode() & 0x7FFFFFFF) % 12);
	}

	/** XP a level takes, and the total XP at which it starts. */
	static int delta(int level) {
		return 30 * level;
	}

	static int start(int level) {
		return 15 * level * (level - 1);
	}

	static int level(int xp) {
		int level = 1;
		while (xp >= start(level + 1))
			level++;
		return level;
	}

	private static double number(Element e, String tag) {
		String t = text(e, tag);
		return t.isEmpty() ? 0 : Double.parseDouble(t);
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	private static JsonNode read(String resource) {
		try (InputStream in = GameServer.class.getResourceAsStream(resource)) {
			return StandIn.JSON.readTree(in);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + resource, e);
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object body) {
		return map("status", map("code", 1000, "message", "OK", "description", "Success"), "body", body == null ? map() : body);
	}

	static Map<String, Object> failure(int code, String message, String description) {
		return map("status", map("code", code, "message", message, "description", description), "body", map());
	}
}
