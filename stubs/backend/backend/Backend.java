/*
 * A small working replacement of the app's backend for this host (not the real service): an HTTP
 * proxy on 127.0.0.1 that the app's JVM reaches through -Dhttp(s).proxyHost/Port. Plain HTTP
 * arrives as an absolute URL; HTTPS arrives as CONNECT host:443, answered with 200, then TLS with
 * the key in the PKCS12 keystore of -Dbackend.keystore (default target/backend.p12, password
 * changeit, alias backend). Every request is answered by Api from what the app has sent before
 * and from stubs/backend/data.json; nothing is forwarded anywhere.
 * System properties: backend.port (default 18080), backend.keystore, backend.data, backend.prosody.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Backend {

	private static final Map<Integer, Backend> RUNNING = new HashMap<>();

	/** One HTTP request as the proxy received it. */
	static class Request {
		String method, host, path;
		Map<String, String> query = new LinkedHashMap<>();
		Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];
	}

	/** One HTTP answer. */
	static class Response {
		final int code;
		final String type;
		final byte[] body;
		/** further headers, such as a redirect's Location */
		final Map<String, String> headers = new LinkedHashMap<>();

		Response(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private final ServerSocket server;
	private final Api api;
	/** the port of the backend that listens, for one that does not */
	private int port;
	private SSLSocketFactory tls;

	private Backend() {
		api = null;
		server = null;
	}

	private Backend(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		try {
			api = new Api(System.getProperty("backend.data", "stubs/backend/data.json"));
		} catch (IOException e) {
			server.close();
			throw e;
		}
		Thread accept = new Thread(this::acceptLoop, "backend-" + port);
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Starts the replacement on the port, or returns the one already running there. A port taken
	 * by a backend of another class loader (a second Robolectric sandbox) or process is used as is;
	 * the instance returned then does not listen.
	 */
	public static synchronized Backend start(int port) {
		Backend backend = RUNNING.get(port);
		if (backend == null) {
			try {
				backend = new Backend(port);
				System.out.println("backend: listening on 127.0.0.1:" + port);
			} catch (BindException e) {
				System.out.println("backend: 127.0.0.1:" + port + " is in use; requests go to the backend there");
				backend = new Backend();
				backend.port = port;
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot start on " + port, e);
			}
			RUNNING.put(port, backend);
		}
		return backend;
	}

	/**
	 * The GCM messages (the "Message" extra) queued for a device's registration id (Api.pushes); from the backend
	 * listening on the port (its /gcm, by plain loopback) when this one does not, as for a second phone's start.
	 */
	public List<String> gcmMessages(String registrationId) {
		if (api != null) {
			return api.pushes(registrationId);
		}
		List<String> messages = new ArrayList<>();
		try {
			URL url = new URL("http://127.0.0.1:" + port + "/gcm?registration_id=" + URLEncoder.encode(registrationId, StandardCharsets.UTF_8));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			try (InputStream in = connection.getInputStream()) {
				for (JsonElement message : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
					messages.add(message.getAsString());
				}
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("backend: cannot take the GCM messages from 127.0.0.1:" + port + ": " + e);
		}
		return messages;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
		start(port);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				System.out.println("backend: accept failed: " + e);
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			InputStream in = s.getInputStream();
			String[] head = readHead(in);
			if (head == null) {
				return;
			}
			String[] line = head[0].split(" ");
			if (line[0].equals("CONNECT")) {
				String host = line[1].substring(0, line[1].lastIndexOf(':'));
				int port = Integer.parseInt(line[1].substring(line[1].lastIndexOf(':') + 1));
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls().createSocket(s, host, port, true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				String[] inner = readHead(ssl.getInputStream());
				if (inner != null) {
					answer(parse(inner, ssl.getInputStream(), host), ssl.getOutputStream());
				}
				ssl.close();
			} else {
				answer(parse(head, in, null), s.getOutputStream());
			}
		} catch (Exception e) {
			System.out.println("backend: connection failed: " + e);
		}
	}

	private void answer(Request request, OutputStream out) throws IOException {
		Response response = api.handle(request);
		if (!request.path.equals("/gcm")) {
			System.out.println("backend: " + request.method + " " + request.host + request.path + " -> " + response.code);
		}
		String head = "HTTP/1.1 " + response.code + " " + (response.code == 200 ? "OK" : "Error") + "\r\n"
				+ "Content-Type: " + response.type + "\r\n"
				+ "Content-Length: " + response.body.length + "\r\n";
		for (Map.Entry<String, String> header : response.headers.entrySet()) {
			head += header.getKey() + ": " + header.getValue() + "\r\n";
		}
		head += "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(response.body);
		out.flush();
	}

	/** Reads the request line and headers up to the empty line, byte by byte (TLS may follow). */
	private static String[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int b, state = 0;
		while (state < 4 && (b = in.read()) != -1) {
			buffer.write(b);
			state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : (b == '\r' ? 1 : 0);
		}
		String text = buffer.toString(StandardCharsets.ISO_8859_1).trim();
		return state < 4 || text.isEmpty() ? null : text.split("\r\n");
	}

	private static Request parse(String[] head, InputStream in, String tunnelHost) throws IOException {
		Request request = new Request();
		String[] line = head[0].split(" ");
		request.method = line[0];
		for (int i = 1; i < head.length; i++) {
			int colon = head[i].indexOf(':');
			if (colon > 0) {
				request.headers.put(head[i].substring(0, colon).trim().toLowerCase(), head[i].substring(colon + 1).trim());
			}
		}
		String target = line[1], host = tunnelHost;
		if (target.startsWith("http://") || target.startsWith("https://")) {
			target = target.substring(target.indexOf("//") + 2);
			int slash = target.indexOf('/') < 0 ? target.length() : target.indexOf('/');
			host = target.substring(0, slash);
			target = slash < target.length() ? target.substring(slash) : "/";
		}
		if (host == null) {
			host = request.headers.getOrDefault("host", "");
		}
		request.host = (host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host).toLowerCase();
		int mark = target.indexOf('?');
		request.path = mark < 0 ? target : target.substring(0, mark);
		if (mark >= 0) {
			for (String pair : target.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				request.query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				body.write(in.readNBytes(size));
				readLine(in);
			}
			readLine(in);
			request.body = body.toByteArray();
		} else if (request.headers.containsKey("content-length")) {
			request.body = in.readNBytes(Integer.parseInt(request.headers.get("content-length")));
		}
		return request;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.append((char) b);
			}
		}
		return line.toString();
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] password = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		return tls;
	}
}
