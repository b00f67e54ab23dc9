/*
 * Stand-in for the outside phone service the app talks to over HTTP: the login
 * (https://server.example/comm/login), the branding logo (https://server.example/comm/login/logo/{crc})
 * and the mood change (https://pm2.phoneservice.example/comm/mood/set). The accounts come from
 * /accounts.json (stubs/data), the logos from /logo/<crc>.png; changes last in memory for the run.
 * passEnc, the token a login hands out and the app sends back instead of the password, is this
 * stand-in's own scheme: the SHA-256 hex of login + password.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class PhoneService {
	private static final String LOGIN_PATH = "/comm/login";
	private static final String LOGO_PATH = "/comm/login/logo/";
	private static final String MOOD_PATH = "/comm/mood/set";

	private final ObjectMapper mapper = new ObjectMapper();
	/** Accounts by login; each is the data file's node, changed in place by a mood set. */
	private final Map<String, ObjectNode> accounts = new HashMap<>();
	private final JsonNode titles;
	private final HttpServer server;
	private volatile int minVersion;

	private PhoneService(int port, int minVersion) throws IOException {
		JsonNode data;
		try (InputStream in = PhoneService.class.getResourceAsStream("/accounts.json")) {
			data = mapper.readTree(in);
		}
		titles = data.get("titles");
		for (JsonNode account : data.get("accounts")) {
			accounts.put(account.get("login").asText(), (ObjectNode) account);
		}
		this.minVersion = minVersion;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(LOGIN_PATH, this::login);
		server.createContext(LOGO_PATH, this::logo);
		server.createContext(MOOD_PATH, this::setMood);
		server.start();
	}

	/** Starts the service on port (0 = any free port), answering requests of version 3 and up. */
	public static PhoneService start(int port) throws IOException {
		return new PhoneService(port, 3);
	}

	/** Requests whose ver is below this get cause "version". */
	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:PORT, to put in front of /comm/... */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Body LoginRequestBO (password) or LoginRequestEncBO (passEnc); answers LoginResponseBO or ErrorResponseBO. */
	private synchronized void login(HttpExchange ex) throws IOException {
		JsonNode req = readRequest(ex, LOGIN_PATH);
		if (req == null) {
			return;
		}
		ObjectNode account = accounts.get(req.path("login").asText());
		ObjectNode answer = check(req, account, req.path("password").asText(null));
		if (answer == null) {
			answer = mapper.createObjectNode().put("success", true);
			ObjectNode data = answer.putObject("data");
			data.putObject("active")
					.put("id", account.get("id").asInt())
					.put("name", account.get("name").asText())
					.put("login", account.get("login").asText())
					.put("passEnc", passEnc(account))
					.put("type", account.get("type").asText())
					.put("mood", account.get("mood").asText())
					.put("um", account.get("um").asBoolean());
			data.set("branding", account.get("branding"));
			ArrayNode moods = data.putArray("moods");
			for (String name : moodNames(account)) {
				moods.add(mood(account, name));
			}
		}
		send(ex, 200, mapper.writeValueAsBytes(answer), "application/json");
	}

	/**
	 * Body SetMoodRequestBO. The mood must be one the account has, with the type that mood has on
	 * it; a forward-type mood needs a number, which is stored for that mood (and for "forward"
	 * joins the used numbers). Answers SetMoodResponseBO with the mood as stored, or cause "data".
	 */
	private synchronized void setMood(HttpExchange ex) throws IOException {
		JsonNode req = readRequest(ex, MOOD_PATH);
		if (req == null) {
			return;
		}
		ObjectNode account = accounts.get(req.path("login").asText());
		ObjectNode answer = check(req, account, null);
		if (answer == null) {
			String name = req.path("mood").path("name").asText();
			String number = req.path("mood").path("numbers").path(0).path("number").asText();
			boolean forward = "forward".equals(typeOf(account, name));
			if (!moodNames(account).contains(name) || !typeOf(account, name).equals(req.path("mood").path("type").asText())
					|| (forward && number.isEmpty())) {
				answer = error("data");
			} else {
				account.put("mood", name);
				if (forward) {
					ObjectNode stored = mapper.createObjectNode().put("number", number)
							.put("name", req.path("mood").path("numbers").path(0).path("name").asText());
					((ObjectNode) account.get("numbers")).set(name, stored);
					if (name.equals("forward")) {
						ArrayNode used = (ArrayNode) account.get("used");
						for (int i = used.size() - 1; i >= 0; i--) {
							if (used.get(i).get("number").asText().equals(number)) {
								used.remove(i);
							}
						}
						used.insert(0, stored);
					}
				}
				answer = mapper.createObjectNode().put("success", true);
				answer.set("mood", mood(account, name));
			}
		}
		send(ex, 200, mapper.writeValueAsBytes(answer), "application/json");
	}

	/** GET /comm/login/logo/{crc}: the logo PNG named by its crc, 404 when there is none. */
	private void logo(HttpExchange ex) throws IOException {
		String crc = ex.getRequestURI().getPath().substring(LOGO_PATH.length());
		InputStream in = crc.matches("\\w+") ? PhoneService.class.getResourceAsStream("/logo/" + crc + ".png") : null;
		if (in == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			try (in) {
				send(ex, 200, in.readAllBytes(), "image/png");
			}
		}
	}

	/** Null when the version and the credentials (password if given, else passEnc) pass; else the error answer. */
	private ObjectNode check(JsonNode req, ObjectNode account, String password) {
		if (req.path("ver").asInt() < minVersion) {
			return error("version");
		}
		if (account == null || !(account.get("password").asText().equals(password)
				|| passEnc(account).equals(req.path("passEnc").asText(null)))) {
			return error("auth");
		}
		return null;
	}

	private ObjectNode error(String cause) {
		return mapper.createObjectNode().put("success", false).put("cause", cause);
	}

	/** The account's own line (standard), the other line, voicemail when um, and forward. */
	private static List<String> moodNames(JsonNode account) {
		String type = account.get("type").asText();
		List<String> names = new ArrayList<>(List.of(type, type.equals("fixed") ? "mobile" : "fixed"));
		if (account.get("um").asBoolean()) {
			names.add("voicemail");
		}
		names.add("forward");
		return names;
	}

	private static String typeOf(JsonNode account, String name) {
		return name.equals(account.get("type").asText()) ? "standard" : name.equals("voicemail") ? "voicemail" : "forward";
	}

	/** MoodBO shape: name, title, type, numbers (the stored number, if any), used (forward only). */
	private ObjectNode mood(JsonNode account, String name) {
		ObjectNode mood = mapper.createObjectNode().put("name", name).put("title", titles.path(name).asText(null))
				.put("type", typeOf(account, name));
		JsonNode number = account.get("numbers").get(name);
		if (number != null) {
			mood.putArray("numbers").add(number);
		}
		if (name.equals("forward")) {
			mood.set("used", account.get("used"));
		}
		return mood;
	}

	private static String passEnc(JsonNode account) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
					.digest((account.get("login").asText() + account.get("password").asText()).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The JSON body of a POST to exactly path; null (after a 404) for anything else. */
	private JsonNode readRequest(HttpExchange ex, String path) throws IOException {
		if (!"POST".equals(ex.getRequestMethod()) || !path.equals(ex.getRequestURI().getPath())) {
			send(ex, 404, new byte[0], "text/plain");
			return null;
		}
		try (InputStream in = ex.getRequestBody()) {
			return mapper.readTree(in);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
