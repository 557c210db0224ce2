package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stand-in for the ad server (www.zendanix.example) and the install tracker (www.tracker.example),
 * which can't be had here. One local HTTP server; start() points the JVM's HTTP proxy at it, so
 * requests to those host names arrive here with absolute URLs and are routed on the URI path.
 * It serves from stubs/data/ (relative to the project root):
 *   GET  /api/apps?version=N  apps.json's list when its version is newer than N, else
 *                             {"newer":false,"version":V}
 *   GET  /api/res/NAME        the file stubs/data/res/NAME (ad images, app files)
 *   POST /api/track/init      body Base64 of {"device_id":..,"packages":[..]}; answers
 *                             {"status":"ok","device_id":..,"packages":COUNT}, or 400
 */
public class StandInServer {
	private static final File DATA = new File("stubs/data");
	private static HttpServer server;
	private static volatile String lastTrackerJson;

	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					try {
						route(ex);
					} catch (RuntimeException e) {
						send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
					}
				}
			});
			server.start();
		}
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The JSON text of the last tracker request it could decode, or null. */
	public static String lastTrackerJson() {
		return lastTrackerJson;
	}

	private static void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (method.equals("GET") && path.equals("/api/apps")) {
			apps(ex);
		} else if (method.equals("GET") && path.startsWith("/api/res/")) {
			String name = path.substring("/api/res/".length());
			File file = new File(new File(DATA, "res"), name);
			if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
				send(ex, 404, "text/plain", "no such file".getBytes("UTF-8"));
			} else {
				send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
						Files.readAllBytes(file.toPath()));
			}
		} else if (method.equals("POST") && path.equals("/api/track/init")) {
			trackInit(ex);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	// The client sends the version it holds; only a newer list is sent back.
	private static void apps(HttpExchange ex) throws IOException {
		long asked;
		try {
			asked = Long.parseLong(query(ex, "version"));
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "version required".getBytes("UTF-8"));
			return;
		}
		JsonObject data;
		InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(DATA, "apps.json").toPath()), "UTF-8");
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		long version = data.get("version").getAsLong();
		JsonObject answer = new JsonObject();
		answer.addProperty("newer", version > asked);
		answer.addProperty("version", version);
		if (version > asked) {
			answer.add("apps", data.get("apps"));
		}
		sendJson(ex, 200, answer);
	}

	private static void trackInit(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), "UTF-8");
		String deviceId;
		int packages;
		try {
			String json = new String(Base64.getDecoder().decode(body.replaceAll("\\s", "")), "UTF-8");
			lastTrackerJson = json;
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			deviceId = obj.get("device_id").getAsString();
			packages = obj.get("packages").getAsJsonArray().size();
		} catch (RuntimeException e) { // bad Base64, bad JSON, or missing fields
			JsonObject err = new JsonObject();
			err.addProperty("status", "error");
			err.addProperty("message", String.valueOf(e.getMessage()));
			sendJson(ex, 400, err);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ok");
		answer.addProperty("device_id", deviceId);
		answer.addProperty("packages", packages);
		sendJson(ex, 200, answer);
	}

	private static String query(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(key)) {
					return pair.substring(eq + 1);
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
