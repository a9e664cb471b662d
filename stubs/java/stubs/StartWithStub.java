package stubs;

import t3.dataman.mongodb.app.Studio3TApp;

/**
 * Starts the MongoDB stand-in ({@link MongoStubServer}) and then the program in the same JVM, for
 * manual runs: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StartWithStub`.
 */
public class StartWithStub {

	public static void main(String[] args) {
		MongoStubServer stub = MongoStubServer.start(MongoStubServer.configuredPort());
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + stub.getPort());
		Studio3TApp.main(args);
		stub.stop();
		System.exit(0);
	}
}
