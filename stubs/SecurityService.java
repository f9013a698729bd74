/*
 * Substitut du service chain security, lancé par : java stubs/SecurityService.java
 */
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public class SecurityService {

	static HashMap<String, String> users = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 3081), 0);
		server.createContext("/auth/", exchange -> {
			String token = ("" + exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
			String body = switch (exchange.getRequestMethod() + exchange.getRequestURI()) {
				case "POST/auth/token" -> token(new String(exchange.getRequestBody().readAllBytes())
						.replaceAll(".*\"username\"\\s*:\\s*\"([^\"]*)\".*|.*", "$1"));
				case "GET/auth/refresh" -> token(users.getOrDefault(token, ""));
				case "DELETE/auth/refresh" -> users.remove(token) == null ? "" : "{}";
				default -> "";
			};
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(body.isEmpty() ? 401 : 200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
	}

	static String token(String user) {
		if (user.isEmpty()) {
			return "";
		}
		String token = UUID.randomUUID().toString();
		users.put(token, user);
		return "{\"token\":\"" + token + "\"}";
	}

}
