/*
 * Stand-in for the report server that the app sends positions and alarms to (the real one can't be
 * had here). It takes the app's form-encoded POSTs to /location and /alarm on loopback, keeps them
 * and prints each as a line; a report without username or a needed field gets 400.
 * Run alone: java stubs/server/reportserver/ReportServer.java PORT
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {

	private final HttpServer mServer;
	private final List<Map<String, String>> mReports = new ArrayList<>();

	private ReportServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/location", exchange -> take(exchange, "location", "latitude", "longitude", "accuracy", "time"));
		mServer.createContext("/alarm", exchange -> take(exchange, "alarm", "state"));
		mServer.start();
	}

	/** Starts the server on the port, 0 for any free one. */
	public static ReportServer start(int port) throws IOException {
		return new ReportServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The reports taken so far, each with its "type" (location or alarm) and its fields. */
	public synchronized List<Map<String, String>> getReports() {
		return new ArrayList<>(mReports);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void take(HttpExchange exchange, String type, String... needed) throws IOException {
		Map<String, String> report = new LinkedHashMap<>();
		report.put("type", type);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				report.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		boolean complete = "POST".equals(exchange.getRequestMethod()) && !report.getOrDefault("username", "").isEmpty();
		for (String field : needed) {
			complete &= report.containsKey(field);
		}
		if (complete) {
			synchronized (this) {
				mReports.add(report);
			}
			System.out.println(report);
		}
		exchange.sendResponseHeaders(complete ? 200 : 400, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		ReportServer server = start(Integer.parseInt(args[0]));
		System.out.println("Report server stand-in on http://localhost:" + server.getPort());
	}
}
