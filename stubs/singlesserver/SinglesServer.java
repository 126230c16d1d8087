// Small replacement of the app's singles server: answers searches from a CSV file and logs usage counts.
package singlesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /search?gender=&minAge=&maxAge=&local=&radius=&days=[&lat=&lng=][&limit=] answers one line
 * per match, id;name;age;days, fewest days first. GET /log?action=&count= appends "action count"
 * to the usage log. Data rows: id,name,age,gender,latitude,longitude,days since the last check.
 */
public class SinglesServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File data = new File(args.length > 1 ? args[1] : "stubs/singlesserver/singles.csv");
		File usageLog = new File(args.length > 2 ? args[2] : "target/usage.log");
		HttpServer server = start(port, data, usageLog);
		System.out.println("Singles server listens on http://localhost:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, File data, File usageLog) throws IOException {
		List<String[]> singles = new ArrayList<>();
		for (String line : Files.readAllLines(data.toPath())) {
			if (!line.isBlank()) {
				singles.add(line.split(","));
			}
		}
		usageLog.getAbsoluteFile().getParentFile().mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search", exchange -> {
			Map<String, String> q = query(exchange);
			boolean local = "true".equals(q.get("local")) && q.containsKey("lat");
			double radius = local ? Double.parseDouble(q.get("radius")) : 0;
			List<String[]> matches = new ArrayList<>();
			for (String[] s : singles) {
				int age = Integer.parseInt(s[2]);
				if (s[3].equals(q.get("gender")) && age >= Integer.parseInt(q.get("minAge")) && age <= Integer.parseInt(q.get("maxAge"))
						&& Integer.parseInt(s[6]) <= Integer.parseInt(q.get("days"))
						&& (!local || Math.abs(Double.parseDouble(s[4]) - Double.parseDouble(q.get("lat"))) <= radius
							&& Math.abs(Double.parseDouble(s[5]) - Double.parseDouble(q.get("lng"))) <= radius)) {
					matches.add(s);
				}
			}
			matches.sort(Comparator.comparingInt(s -> Integer.parseInt(s[6])));
			int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : matches.size();
			StringBuilder answer = new StringBuilder();
			for (String[] s : matches.subList(0, Math.min(limit, matches.size()))) {
				answer.append(s[0]).append(';').append(s[1]).append(';').append(s[2]).append(';').append(s[6]).append('\n');
			}
			send(exchange, answer.toString());
		});
		server.createContext("/log", exchange -> {
			Map<String, String> q = query(exchange);
			String line = q.get("action") + " " + q.get("count");
			Files.writeString(usageLog.toPath(), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			System.out.println(line);
			send(exchange, "ok\n");
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void send(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
