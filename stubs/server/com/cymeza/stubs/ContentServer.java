/*
 * Stand-in for the app's content server (the feed host named by ra_url, about_*_url and share_url
 * in src/main/assets/ra.properties). It serves the files of one folder (by default stubs/feed)
 * over HTTP on localhost with the JDK's own HttpServer: a path that names no file answers 404.
 *
 * Start:  java stubs/server/com/cymeza/stubs/ContentServer.java [folder] [port]
 *         (defaults: stubs/feed and 8089, run from the project root)
 * Tests:  HttpServer server = ContentServer.start(new File("stubs/feed"), 8089); ... ContentServer.stop(server);
 */
package com.cymeza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_FOLDER = "stubs/feed";

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : DEFAULT_FOLDER);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		start(folder, port);
		System.out.println("Content server: serving " + folder.getAbsolutePath() + " at http://localhost:" + port + "/");
	}

	/**
	 * Binds to the loopback address and starts serving at once. Requests are handled on a pool
	 * of threads, so the app's parallel downloads do not wait for each other.
	 */
	public static HttpServer start(File folder, int port) throws IOException {
		final File root = folder.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(root, exchange);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void stop(HttpServer server) {
		server.stop(0);
		if (server.getExecutor() instanceof ExecutorService) {
			((ExecutorService) server.getExecutor()).shutdownNow();
		}
	}

	private static void serve(File root, HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
		File file = new File(root, path).getCanonicalFile();
		boolean inside = file.toPath().startsWith(root.toPath());

		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed\n".getBytes(StandardCharsets.UTF_8), method);
		} else if (!inside || !file.isFile()) {
			send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8), method);
		} else {
			send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()), method);
		}
		System.out.println(method + " " + path + " -> " + exchange.getResponseCode());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, String method) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(method)) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
}
