// Stand-in for the game's servers (game server, storage/user/messaging API, media host) on 127.0.0.1:80 and :443.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers: the game server (SWApp, /games-sik/app/...), the storage, user and
 * messaging API (/api/...) and the media host (songs, pictures, the local-notification file and the
 * speed-test file), served on 127.0.0.1 port 80 (http) and 443 (https). State is kept in memory only.
 * Run with no argument or "start" to serve in the foreground, "stop" to stop a running one.
 */
public class StandIn implements HttpHandler {
	static final ObjectMapper JSON = new ObjectMapper();
	static final String HOST = "127.0.0.1";
	static final String KEYSTORE = "target/standin/keystore.p12";
	static final String LOG = "target/standin/server.log";
	/** Bit rate (kbit/s) of the songs served; the game server sends it as song.bitrate. */
	static final int BITRATE = 64;

	private final Storage storage = new Storage();
	private final GameServer game = new GameServer(storage);
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private byte[] song;
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "start";
		if (command.equals("stop")) {
			System.out.println(stop() ? "stand-in stopped" : "no stand-in answers on " + HOST + ":80");
			return;
		}
		if (ping()) {
			System.out.println("stand-in runs already on " + HOST + ":80");
			return;
		}
		System.setProperty("java.awt.headless", "true");
		new StandIn().start();
	}

	/**
	 * For tests: returns at once if a stand-in answers on 127.0.0.1:80, else starts one in a child JVM
	 * (output to target/standin/server.log), waits until it answers and stops it when this JVM exits.
	 */
	public static synchronized void ensureRunning() {
		if (ping())
			return;
		try {
			File log = new File(LOG);
			log.getParentFile().mkdirs();
			String java = new File(System.getProperty("java.home"), "bin/java").getPath();
			ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StandIn.class.getName());
			pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
			final Process child = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				child.destroy();
				try {
					child.waitFor(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}));
			for (int i = 0; i < 100 && child.isAlive(); i++) {
				if (ping())
					return;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("could not start the stand-in", e);
		}
		throw new IllegalStateException("the stand-in did not start, see " + LOG);
	}

	static boolean ping() {
		try {
			HttpURLConnection c = call("/standin/ping", "GET");
			return c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).equals("standin");
		} catch (IOException e) {
			return false;
		}
	}

	static boolean stop() {
		try {
			return call("/standin/stop", "POST").getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private static HttpURLConnection call(String path, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":80" + path).openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(1000);
		c.setReadTimeout(3000);
		c.setRequestMethod(method);
		return c;
	}

	void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress(HOST, 80), 50);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		String tls = "";
		if (new File(KEYSTORE).exists()) {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYSTORE)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress(HOST, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			tls = " and " + HOST + ":443 (https)";
		} else {
			tls = " (no https: " + KEYSTORE + " is missing; run mvn generate-resources)";
		}
		System.out.println("stand-in listening on " + HOST + ":80 (http)" + tls);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Request r = new Request(ex);
			if (path.startsWith(GameServer.PREFIX)) {
				Object reply;
				try {
					reply = game.handle(r, path.substring(GameServer.PREFIX.length()));
				} catch (Exception e) {
					e.printStackTrace();
					reply = GameServer.failure(1001, "FAILED", String.valueOf(e));
				}
				send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
			} else if (path.startsWith("/api/")) {
				Object reply = storage.handle(r, path.substring(4));
				if (reply == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
			} else if (path.equals("/standin/ping")) {
				send(ex, 200, "text/plain", "standin".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/standin/stop")) {
				send(ex, 200, "text/plain", "stopping".getBytes(StandardCharsets.UTF_8));
				new Thread(() -> {
					http.stop(0);
					if (https != null)
						https.stop(0);
					System.exit(0);
				}).start();
			} else {
				media(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Songs, pictures, the local-notification file and the speed-test file. */
	private void media(HttpExchange ex, String path) throws IOException {
		String lower = path.toLowerCase();
		if (lower.endsWith(".mp3")) {
			// Every .mp3 path gets the same silent clip from song(), whatever song the path names,
			// where a real media host would serve the recording that path stands for.
			send(ex, 200, "audio/mpeg", song());
		} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			// Any .png, .jpg or .jpeg path gets a generated 48x48 solid-colour PNG, labelled
			// image/png even under a .jpg name, where a real media host would serve the stored
			// picture at that path.
			send(ex, 200, "image/png", images.computeIfAbsent(path, StandIn::png));
		} else if (path.equals("/app-notification/local_notification.json")) {
			try (InputStream in = StandIn.class.getResourceAsStream("/standin/local_notification.json")) {
				send(ex, 200, "application/json", in.readAllBytes());
			}
		} else if (path.equals("/dummy.txt")) {
			byte[] data = new byte[1 << 20];
			Arrays.fill(data, (byte) '0');
			send(ex, 200, "text/plain", data);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * About 12.5 s of silence as CBR MPEG-1 Layer III, mono, 48 kHz, at BITRATE kbit/s: each frame
	 * is a header followed by zero side information and main data.
	 */
	private synchronized byte[] song() {
		if (song == null) {
			int frameLength = 144 * BITRATE * 1000 / 48000;
			int frames = 520; // 24 ms each
			song = new byte[frameLength * frames];
			for (int f = 0; f < frames; f++) {
				int at = f * frameLength;
				song[at] = (byte) 0xFF;
				song[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
				song[at + 2] = (byte) 0x54; // 64 kbit/s, 48 kHz, no padding
				song[at + 3] = (byte) 0xC0; // mono
			}
		}
		return song;
	}

	/** A small solid-colour PNG whose colour follows from the path. */
	private static byte[] png(String path) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** One request: its parameters (query string and form body), its body text and the caller header. */
	static class Request {
		final String method;
		final String body;
		final String user;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Charset charset = StandardCharsets.UTF_8;
			boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
			if (form)
				charset = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
			byte[] bytes = ex.getRequestBody().readAllBytes();
			body = new String(bytes, form ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if (form)
				parse(body, charset);
			String header = ex.getRequestHeaders().getFirst("X-SWApp-API-BSBUser");
			user = header == null || header.trim().isEmpty() ? null : header.trim();
		}

		private void parse(String text, Charset charset) {
			if (text == null || text.isEmpty())
				return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
			}
		}

		String get(String key) {
			return params.get(key);
		}

		int getInt(String key, int otherwise) {
			String v = params.get(key);
			try {
				return v == null ? otherwise : (int) Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
	}
}
