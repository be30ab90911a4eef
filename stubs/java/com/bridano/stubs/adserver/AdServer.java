/*
 * Stand-in for the ad server, for tests and the example on this machine: an HTTP server on a free
 * port of 127.0.0.1 that answers the SDK's init, campaign, view start and view complete requests
 * from its data file (adserver/campaigns.json on the class path) and from what each request
 * carries (a view event date it cannot read is refused), serves the placeholder media, and counts
 * the hits and the answers of every path.
 * The SDK reaches it through the system property bridano.initLink, set to initLink().
 */
package com.bridano.stubs.adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

	private static final String[] TRACKED_EVENTS = {"AdImpression", "AdVideoStart", "AdVideoPlay", "AdVideoPause",
			"AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete", "AdVideoVolumeMute",
			"AdVideoVolumeUnmute", "AdPlayerClickThruMainRedirect", "AdUserCancel", "AdError"};

	/** The event date of view requests, with an offset or Z, in ASCII digits. */
	private static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXX");

	private final HttpServer server;
	private final JsonObject data;
	private final byte[] movie;
	private final byte[] banner;
	private final String baseUrl;
	private final List<String> hits = new CopyOnWriteArrayList<String>();
	private final List<String> answered = new CopyOnWriteArrayList<String>();
	private final Map<String, String> lastQueries = new ConcurrentHashMap<String, String>();
	/** Issued view codes and the campaign each one is for. */
	private final Map<String, JsonObject> views = new ConcurrentHashMap<String, JsonObject>();
	private final AtomicInteger viewCount = new AtomicInteger();
	private final Map<String, Long> holds = new ConcurrentHashMap<String, Long>();

	private AdServer() throws IOException {
		data = JsonParser.parseString(new String(resource("campaigns.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		movie = resource("movie.mp4");
		banner = resource("banner.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Starts a server on a free port.
	 */
	public static AdServer start() throws IOException {
		AdServer adServer = new AdServer();
		adServer.server.start();
		return adServer;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The value for the bridano.initLink system property.
	 */
	public String initLink() {
		return baseUrl + "/v1/init/[GAME_CODE]";
	}

	/**
	 * The paths (with their query) requested so far whose path starts with the prefix.
	 */
	public List<String> hits(String pathPrefix) {
		return matching(hits, pathPrefix);
	}

	/**
	 * The paths (with their query) answered so far whose path starts with the prefix.
	 */
	public List<String> answered(String pathPrefix) {
		return matching(answered, pathPrefix);
	}

	private static List<String> matching(List<String> paths, String pathPrefix) {
		List<String> found = new ArrayList<String>();
		for (String hit : paths) {
			if (hit.startsWith(pathPrefix))
				found.add(hit);
		}
		return found;
	}

	/**
	 * The query of the last campaign request of the game, decoded.
	 */
	public Map<String, String> lastCampaignQuery(String gameCode) {
		return parseQuery(lastQueries.get(gameCode));
	}

	/**
	 * The next request whose path starts with the prefix is answered only after the delay, as an
	 * overloaded server would.
	 */
	public void holdNext(String pathPrefix, long millis) {
		holds.put(pathPrefix, millis);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String hit = query == null ? path : path + "?" + query;
		hits.add(hit);
		byte[] body = exchange.getRequestBody().readAllBytes();

		for (Map.Entry<String, Long> hold : holds.entrySet()) {
			if (path.startsWith(hold.getKey()) && holds.remove(hold.getKey()) != null) {
				try {
					Thread.sleep(hold.getValue());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		String[] parts = path.split("/");
		try {
			if (path.startsWith("/v1/init/") && parts.length == 4) {
				json(exchange, 200, init(parts[3]));
			} else if (path.startsWith("/v1/delivery/") && parts.length == 5 && parts[4].equals("get_campaigns")) {
				json(exchange, 200, campaigns(parts[3], query));
			} else if (path.equals("/v1/view/start")) {
				json(exchange, 201, viewStart(entity(body)));
			} else if (path.equals("/v1/view/complete")) {
				json(exchange, 201, viewComplete(entity(body)));
			} else if (path.startsWith("/media/") && campaign(path.substring(7).replaceAll("\\.(mp4|png)$", "")) != null) {
				send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "image/png", path.endsWith(".mp4") ? movie : banner);
			} else if (path.startsWith("/track/")) {
				send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
		answered.add(hit);
	}

	/**
	 * The game's settings: the common ones, the game's own over them, and the links to this
	 * server. A game the server does not know is inactive.
	 */
	private JsonObject init(String gameCode) {
		JsonObject settings = new JsonObject();
		JsonObject game = game(gameCode);
		if (game == null) {
			settings.addProperty("active", false);
			return answer(200, settings);
		}
		merge(settings, data.getAsJsonObject("settings"));
		if (game.has("settings"))
			merge(settings, game.getAsJsonObject("settings"));
		settings.addProperty("active", true);
		settings.addProperty("getCampaignLink", baseUrl + "/v1/delivery/" + gameCode + "/get_campaigns");
		settings.addProperty("startView", baseUrl + "/v1/view/start");
		settings.addProperty("completeView", baseUrl + "/v1/view/complete");
		if (game.has("moviesToDelete"))
			settings.add("moviesToDelete", game.get("moviesToDelete"));
		return answer(200, settings);
	}

	/**
	 * At most nb campaigns of the game, with their media and tracker URLs on this server.
	 */
	private JsonObject campaigns(String gameCode, String query) {
		lastQueries.put(gameCode, query == null ? "" : query);
		Map<String, String> parameters = parseQuery(query);
		JsonObject game = game(gameCode);
		JsonObject result = new JsonObject();
		JsonArray entities = new JsonArray();
		result.add("entities", entities);

		if (game == null)
			return answer(404, result);
		int nb = Integer.parseInt(parameters.getOrDefault("nb", "0"));
		if (nb < 1)
			return answer(400, result);

		for (JsonElement element : game.getAsJsonArray("campaigns")) {
			if (entities.size() == nb)
				break;
			JsonObject campaign = element.getAsJsonObject().deepCopy();
			String name = campaign.get("advertCode").getAsString() + "-" + (campaign.has("videoId") ? campaign.get("videoId").getAsString() : "");
			campaign.addProperty("videoUrl", baseUrl + "/media/" + name + ".mp4");
			campaign.addProperty("banner", baseUrl + "/media/" + name + ".png");
			if (!campaign.has("checksum"))
				campaign.addProperty("checksum", md5(movie));
			JsonArray trackers = new JsonArray();
			for (String event : TRACKED_EVENTS) {
				JsonObject tracker = new JsonObject();
				JsonArray urls = new JsonArray();
				urls.add(baseUrl + "/track/" + campaign.get("advertCode").getAsString() + "/" + event
						+ "?game=[GAME_CODE]&placement=[PLACEMENT_CODE]&campaign=[CAMPAIGN_CODE]&view=[VIEW_CODE]");
				tracker.addProperty("event", event);
				tracker.add("urls", urls);
				trackers.add(tracker);
			}
			campaign.add("trackingEvents", trackers);
			entities.add(campaign);
		}
		return answer(200, result);
	}

	private JsonObject viewStart(JsonObject entity) {
		OffsetDateTime.parse(entity.get("eventDate").getAsString(), EVENT_DATE);
		JsonObject campaign = campaignByCode(entity.get("gameCode").getAsString(), entity.get("campaignCode").getAsString());
		JsonObject result = new JsonObject();
		JsonObject view = new JsonObject();
		result.add("entity", view);
		if (campaign == null) {
			JsonObject answer = answer(404, result);
			answer.addProperty("error", "Unknown campaign");
			return answer;
		}
		String viewCode = "VIEW-" + viewCount.incrementAndGet();
		views.put(viewCode, campaign);
		view.addProperty("viewCode", viewCode);
		view.addProperty("networkCode", "NET-" + entity.get("placementCode").getAsString());
		JsonObject answer = answer(201, result);
		answer.addProperty("error", "");
		return answer;
	}

	/**
	 * A view code this server issued, completed with the status OK, earns the campaign's reward,
	 * once.
	 */
	private JsonObject viewComplete(JsonObject entity) {
		OffsetDateTime.parse(entity.get("eventDate").getAsString(), EVENT_DATE);
		JsonElement viewCode = entity.get("viewCode");
		JsonObject campaign = viewCode == null || viewCode.isJsonNull() ? null : views.get(viewCode.getAsString());
		boolean complete = campaign != null && "OK".equals(entity.get("status").getAsString()) && views.remove(viewCode.getAsString()) != null;
		JsonObject view = new JsonObject();
		view.addProperty("status", complete ? "COMPLETE" : "ERROR");
		view.addProperty("rewardAmount", complete ? campaign.get("rewardAmount").getAsString() : "0");
		JsonObject result = new JsonObject();
		result.add("entity", view);
		JsonObject answer = answer(201, result);
		answer.addProperty("error", "");
		return answer;
	}

	private JsonObject game(String gameCode) {
		return data.getAsJsonObject("games").getAsJsonObject(gameCode);
	}

	private JsonObject campaignByCode(String gameCode, String campaignCode) {
		JsonObject game = game(gameCode);
		if (game != null) {
			for (JsonElement element : game.getAsJsonArray("campaigns")) {
				if (campaignCode.equals(element.getAsJsonObject().get("campaignCode").getAsString()))
					return element.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The campaign of any game whose media are named advertCode-videoId.
	 */
	private JsonObject campaign(String name) {
		for (Map.Entry<String, JsonElement> game : data.getAsJsonObject("games").entrySet()) {
			for (JsonElement element : game.getValue().getAsJsonObject().getAsJsonArray("campaigns")) {
				JsonObject campaign = element.getAsJsonObject();
				if (campaign.has("videoId") && name.equals(campaign.get("advertCode").getAsString() + "-" + campaign.get("videoId").getAsString()))
					return campaign;
			}
		}
		return null;
	}

	private static JsonObject entity(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entity");
	}

	private static JsonObject answer(int code, JsonObject content) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.add("data", content);
		return answer;
	}

	private static void merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> entry : from.entrySet())
			into.add(entry.getKey(), entry.getValue());
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				parameters.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void json(HttpExchange exchange, int status, JsonObject answer) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = AdServer.class.getClassLoader().getResourceAsStream("adserver/" + name)) {
			if (in == null)
				throw new IOException("Missing adserver/" + name + " on the class path");
			return in.readAllBytes();
		}
	}
}
