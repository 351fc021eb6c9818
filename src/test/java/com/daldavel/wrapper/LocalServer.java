/*
 * Serves canned HTTP replies on a loopback port and records every request for later assertions. A
 * test registers a status and body per path with reply, points the code under test at url(), then
 * reads requests or paths(). handle runs on the server's own threads, so the reply map and request
 * list are concurrent collections and the settings are volatile. Unregistered paths get 404 with
 * an empty body.
 */
package com.daldavel.wrapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 standing in for the game's servers: each path answers with the status and
 * body the test set, and every request is kept.
 */
public class LocalServer implements AutoCloseable {
	public static class Request {
		public final String path;
		public final String method;
		public final String body;
		public final Map<String, List<String>> headers;

		Request(HttpExchange exchange, String body) {
			this.path = exchange.getRequestURI().getPath();
			this.method = exchange.getRequestMethod();
			this.body = body;
			this.headers = exchange.getRequestHeaders();
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return (values == null) ? null : values.get(0);
		}
	}

	private final HttpServer server;
	/**
	 * Maps a path to {status Integer, body byte[]}. Registering a path again replaces its earlier
	 * reply, so a test can change an answer midway.
	 */
	private final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	public volatile int delayMillis = 0;
	/** Replies are sent chunked, with no Content-Length. */
	public volatile boolean chunked = false;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port; port() reads back the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public LocalServer reply(String path, int status, byte[] body) {
		replies.put(path, new Object[] { status, body });
		return this;
	}

	public LocalServer reply(String path, String body) {
		return reply(path, 200, body.getBytes());
	}

	public List<String> paths() {
		// Returns a snapshot in request order; requests that arrive later do not change a list
		// already returned.
		List<String> paths = new CopyOnWriteArrayList<String>();
		for (Request request : requests) {
			paths.add(request.path);
		}
		return paths;
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		// The request is recorded before the delay, so a test can see it while the reply is still
		// held back.
		requests.add(new Request(exchange, body.toString("UTF-8")));
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			return;
		}
		Object[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new Object[] { 404, new byte[0] });
		byte[] data = (byte[]) reply[1];
		exchange.getResponseHeaders().add("Content-Type", "text/plain");
		// For sendResponseHeaders, 0 means chunked with no length and -1 means no body. An empty
		// reply is therefore sent with no body, and a 5-byte body with Content-Length 5.
		exchange.sendResponseHeaders((Integer) reply[0], chunked ? 0 : data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
