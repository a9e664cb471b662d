package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update server, which is not rebuilt: a plain HTTP server on
 * 127.0.0.1 (port from -Dupdates.port, default 8097) answering GET /updates/latest with the
 * version given by -Dupdates.latest (default 1.0.0) and the download address from
 * -Dupdates.download. The program reads its address from the setting "updates.url".
 */
public class UpdateStubServer {

	public static HttpServer start(int port, String latest, String download) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/updates/latest", exchange -> {
			String body = "{\"version\":\"" + latest + "\"" + (download == null ? "" : ",\"downloadUrl\":\"" + download + "\"") + "}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.getInteger("updates.port", 8097), System.getProperty("updates.latest", "1.0.0"),
				System.getProperty("updates.download"));
		System.out.println("Update server stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
