package t3.utils.online;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import t3.utils.ssl.SslException;

/**
 * Stand-in for posting forms to the vendor (the licence registration): it sends nothing anywhere
 * and only logs that a post was due.
 */
public final class HttpPoster {
	private HttpPoster() {
	}

	public static void post(String payload, String url) throws IOException, SslException {
		Logger.debug("Not posting {0} characters to {1}: posting to the vendor is disabled", payload == null ? 0 : payload.length(), url);
	}
}
