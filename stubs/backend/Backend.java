// Stand-in for the app's servers: the cab company's PHP endpoints (register, login, phone number, trips)
// and Google's geocoding and directions web services, in one small HTTPS server on 127.0.0.1:443, with the
// certificate of the default key store (the build makes target/backend.p12; the tests' JVM uses and trusts it).
// Data is kept in memory while it runs; places come from stubs/places.csv.
// Alone, from the project's folder after a build (as root, for port 443):
// java -Djavax.net.ssl.keyStore=target/backend.p12 -Djavax.net.ssl.keyStorePassword=stand-in stubs/backend/Backend.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class Backend {
	static final String APP = "/_app/_appirepot/androidMobile/getUser.php";
	public static HttpsServer server;
	// username: password, e-mail, phone
	public static final Map<String, String[]> users = new HashMap<String, String[]>();
	public static final List<Map<String, String>> trips = new ArrayList<Map<String, String>>();
	static final List<String[]> places = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		if (places.isEmpty())
			for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir", "."), "stubs", "places.csv")))
				places.add(line.split(","));
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", Backend::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
		in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String out = answer(exchange.getRequestURI().getPath(), in);
		byte[] body = (out == null ? "Not found" : out).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(out == null ? 404 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static String answer(String path, Map<String, String> in) {
		String user = in.getOrDefault("username", "");
		String[] known = users.get(user);
		switch (path) {
		case APP + "/register.php":
			if (known != null)
				return "The username " + user + " is taken";
			users.put(user, new String[] { in.get("password"), in.get("email"), in.get("phone") });
			return "Registered successfully";
		case APP + "/login.php":
			return known != null && known[0].equals(in.get("password")) ? "Success" : "Wrong username or password";
		case APP + "/getNumber.php":
			return known == null ? "[]" : "[{\"phone\":" + quote(known[2]) + "}]";
		case APP + "/uploader.php":
			if (!users.containsKey(in.get("user")))
				return "Unknown user";
			in.put("status", "pending");
			trips.add(in);
			return "Success \n";
		case APP:
			List<String> list = new ArrayList<String>();
			for (Map<String, String> trip : trips)
				if (trip.get("user").equals(user)) {
					List<String> fields = new ArrayList<String>();
					for (String key : new String[] { "locationfrom", "locationto", "pickupdate", "dropdate", "status" })
						fields.add(quote(key) + ":" + quote(trip.getOrDefault(key, "")));
					list.add("{" + String.join(",", fields) + "}");
				}
			return "[" + String.join(",", list) + "]";
		// Unlike Google's geocoding service, which resolves any address, this answers only when a
		// name from places.csv appears in the address, taking the first match in file order. The
		// result carries nothing but the location.
		case "/maps/api/geocode/json":
			String address = in.getOrDefault("address", "").toLowerCase();
			for (String[] place : places)
				if (address.contains(place[0].toLowerCase()))
					return "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[1]
							+ ",\"lng\":" + place[2] + "}}}]}";
			return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
		// Unlike Google's directions service, whose overview polyline follows the roads, this
		// returns a line of just two points, origin then destination, and needs both as
		// "latitude,longitude" text.
		case "/maps/api/directions/json":
			return "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":"
					+ quote(polyline(in.get("origin"), in.get("destination"))) + "}}]}";
		}
		return null;
	}

	// The points as Google's encoded polyline: each coordinate in 1e-5 degrees, as the change from the last.
	static String polyline(String... points) {
		StringBuilder out = new StringBuilder();
		long[] last = new long[2];
		for (String point : points) {
			String[] degrees = point.split(",");
			for (int i = 0; i < 2; i++) {
				long value = Math.round(Double.parseDouble(degrees[i]) * 1e5);
				long change = value - last[i];
				last[i] = value;
				change = change < 0 ? ~(change << 1) : change << 1;
				for (; change >= 0x20; change >>= 5)
					out.append((char) ((0x20 | (change & 0x1f)) + 63));
				out.append((char) (change + 63));
			}
		}
		return out.toString();
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return map;
	}

	static String quote(String text) {
		return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
