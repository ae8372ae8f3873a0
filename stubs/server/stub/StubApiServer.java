// Stands in for the app's API servers (iwaa, hxecp, babyapi, version2, version3, html5, hximage,
// msgapi ...): every root is http://127.0.0.1:PORT/<name>/; and for the qiniu upload host, on
// PORT + 1, whose client takes an answer only with the header "X-Reqid" spelt so, which the JDK's
// server can't send (it writes "X-reqid"): that host is a plain socket.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers /<name>/<path> (GET or POST, query ignored) with the file <data>/<name>/<path>.json,
 * any other file under the data folder by its own path, and 404 where there is no file. A path
 * ending in "/" stands for its "index", so a POST to /qiniu/ is answered by <data>/qiniu/index.json;
 * a picture in a style of the image host ("a.png!ios6") by the picture itself.
 * Every request is kept, with its headers, query and form parameters and the names of uploaded files.
 */
public class StubApiServer {

	/** One request as the server got it. params holds the query and then the form fields. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<String> files = new ArrayList<String>();
		/** The request headers by their names in lower case (none kept for the upload host). */
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		Request(String method, String path, String query) {
			this.method = method;
			this.path = path;
			this.query = query;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files);
		}
	}

	private final File dataDir;
	private final int port;
	private final List<Request> requests = new ArrayList<Request>();
	private HttpServer server;
	private ServerSocket uploadHost;

	public StubApiServer(File dataDir, int port) {
		this.dataDir = dataDir;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		try {
			uploadHost = new ServerSocket(port + 1, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			// free the API port too, so that a caller may try both again
			server.stop(0);
			throw e;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = uploadHost.accept();
						try {
							answerUpload(socket);
						} finally {
							socket.close();
						}
					}
				} catch (IOException e) {
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		server.stop(0);
		try {
			uploadHost.close();
		} catch (IOException e) {
		}
	}

	/** A copy of every request so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The latest request whose path ends with pathSuffix, or null. */
	public Request last(String pathSuffix) {
		return last(pathSuffix, 0);
	}

	/** The latest request whose path ends with pathSuffix, among those after the first from requests, or null. */
	public Request last(String pathSuffix, int from) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= from; i--) {
				if (requests.get(i).path.endsWith(pathSuffix)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getRawPath();
		if (exchange.getRequestURI().getRawQuery() != null) {
			uri = uri + "?" + exchange.getRequestURI().getRawQuery();
		}
		byte[] body = readAll(exchange.getRequestBody());
		File file = record(exchange.getRequestMethod(), uri, exchange.getRequestHeaders().getFirst("Content-Type"), body,
				exchange.getRequestHeaders());
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String contentType = file.getName().endsWith(".json") ? "application/json; charset=UTF-8"
				: URLConnection.guessContentTypeFromName(file.getName());
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Keeps the request, and returns the file that answers it, or null. */
	private File record(String method, String uri, String type, byte[] body, Map<String, List<String>> headers) {
		int q = uri.indexOf('?');
		String path = URLDecoder.decode(q < 0 ? uri : uri.substring(0, q), StandardCharsets.UTF_8);
		Request request = new Request(method, path, q < 0 ? null : uri.substring(q + 1));
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		parseUrlEncoded(request.query, request.params);
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
		}
		synchronized (requests) {
			requests.add(request);
		}

		String name = path.substring(1);
		if (name.length() == 0 || name.endsWith("/")) {
			name = name + "index";
		}
		File file = new File(dataDir, name + ".json");
		if (!file.isFile()) {
			file = new File(dataDir, name);
		}
		if (!file.isFile() && name.indexOf('!') > 0) {
			// a picture asked in a style of the image host ("a.png!ios6") is served as it is
			file = new File(dataDir, name.substring(0, name.indexOf('!')));
		}
		return file.isFile() ? file : null;
	}

	/** One request to the upload host: read by Content-Length, answered as the API roots are, with X-Reqid. */
	private void answerUpload(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) return;
			head.write(c);
		}
		String[] lines = head.toString("ISO-8859-1").split("\r\n");
		String type = null;
		int length = 0;
		for (String line : lines) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-type:")) type = line.substring(13).trim();
			if (lower.startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
		}
		byte[] body = new byte[length];
		for (int read = 0; read < length; ) {
			int n = in.read(body, read, length - read);
			if (n < 0) break;
			read += n;
		}
		String[] requestLine = lines[0].split(" ");
		File file = record(requestLine[0], requestLine[1], type, body, new java.util.HashMap<String, List<String>>());
		byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
		OutputStream out = socket.getOutputStream();
		out.write(((file == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nX-Reqid: stub\r\n"
				+ "Content-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseUrlEncoded(String text, Map<String, String> params) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Form fields go to params, and the file name of each uploaded part to files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		// ISO-8859-1 keeps one char per byte, so text fields are turned back into UTF-8 below.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			if (fileName != null) {
				request.files.add(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (name != null) {
				request.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The quoted value of attr="..." in the part headers, or null. */
	private static String attribute(String headers, String attr) {
		int start = headers.indexOf(" " + attr + "=\"");
		if (start < 0) {
			start = headers.indexOf(";" + attr + "=\"");
		}
		if (start < 0) {
			return null;
		}
		start += attr.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
