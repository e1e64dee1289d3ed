/*
 * Stand-in for the blacklist server, which can't be had here: a small HTTPS server on 127.0.0.1:443
 * serving /DPServerRoot/CBBlacklist.php (GET c, id: the country's numbers, one a line),
 * CBNumberReport.php (POST c, id, n: adds n to country c) and CBNumberAllow.php (POST c, id, n:
 * removes it). Its lists are kept in memory. Tests and StartApp start and stop it. Its key is made
 * with keytool on first start, in the store that surefire's argLine makes the JVM trust.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BlacklistServer {

	/** The key store that surefire's argLine names as the JVM's trust store. */
	private static final String STORE = System.getProperty("javax.net.ssl.trustStore"),
			PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");

	private final Map<String, Set<String>> lists = new ConcurrentHashMap<>();
	private final HttpsServer server;

	public BlacklistServer() throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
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

	/** A TLS context on the server's own key for the app's server names. */
	private static SSLContext tls() throws Exception {
		if (!new File(STORE).exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "blacklist",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=blacklist.example",
					"-ext", "SAN=dns:blacklist.example,dns:server.example", "-keystore", STORE, "-storetype", "PKCS12",
					"-storepass", PASSWORD).inheritIO().start().waitFor();
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(STORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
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
