package stubs;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Stand-in for a MongoDB server: mongo-java-server with its in-memory backend, extended by
 * {@link StubBackend} and {@link StubDatabase} with the commands that the program sends and that
 * library lacks (views, currentOp/killOp, users and roles, SCRAM authentication, mapReduce ...),
 * listening on 127.0.0.1. The port is the system property "mongo.port" (default 27017; 0 takes a
 * free one). Run it alone for manual use, or let tests start it through {@link #start(int)}.
 */
public class MongoStubServer {

	private final MongoServer server;

	private MongoStubServer(MongoServer server) {
		this.server = server;
	}

	/** Starts a server on 127.0.0.1 and the given port (0: a free port). */
	public static MongoStubServer start(int port) {
		MongoServer server = new MongoServer(new StubBackend());
		server.bind("127.0.0.1", port);
		return new MongoStubServer(server);
	}

	public int getPort() {
		return server.getLocalAddress().getPort();
	}

	public InetSocketAddress getAddress() {
		return server.getLocalAddress();
	}

	public void stop() {
		server.shutdownNow();
	}

	public static int configuredPort() {
		return Integer.getInteger("mongo.port", 27017);
	}

	public static void main(String[] args) throws InterruptedException {
		MongoStubServer stub = start(configuredPort());
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}
}
