/*
 * Stand-in for the blacklist server, which can't be had here: a small HTTP server on 127.0.0.1
 * serving /DPServerRoot/CBBlacklist.php (GET c, id: the country's numbers, one a line),
 * CBNumberReport.php (POST c, id, n: adds n to country c) and CBNumberAllow.php (POST c, id, n:
 * removes it). Its lists are kept in memory. Tests and StartApp start and stop it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BlacklistServer {

	private final Map<String, Set<String>> lists = new ConcurrentHashMap<>();
	private final HttpServer server;

	public BlacklistServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/DPServerRoot/CBBlacklist.php", exchange -> {
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			answer(exchange, String.join("\n", list(query.get("c"))));
		});
		server.createContext("/DPServerRoot/CBNumberReport.php", exchange -> {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			list(form.get("c")).add(form.get("n"));
			answer(exchange, "OK");
		});
		server.createContext("/DPServerRoot/CBNumberAllow.php", exchange -> {
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			list(form.get("c")).remove(form.get("n"));
			answer(exchange, "OK");
		});
		server.start();
	}

	/** The country's list, as the server holds it. */
	public Set<String> list(String country) {
		return lists.computeIfAbsent(String.valueOf(country), c -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
