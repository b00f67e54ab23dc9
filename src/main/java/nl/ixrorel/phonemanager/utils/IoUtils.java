/*
 * Helpers for HTTP requests to the phone service: one process-wide cookie store, redirecting
 * addresses to another server, and reading a body into text.
 */
package nl.ixrorel.phonemanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Shared set-up and stream helpers for the requests to the phone service.
 */
public class IoUtils {

	/**
	 * Installs one cookie store for all connections, so the session of the service carries over
	 * from one request to the next. Later calls leave the installed store alone.
	 */
	public static synchronized void init() {
		// The method is synchronized, so two threads calling it at once still install only one
		// store.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	/**
	 * When the system property phonemanager.server is set (e.g. http://127.0.0.1:8089), it takes
	 * the place of the scheme and host of the given address.
	 */
	public static String url(String address) {
		String server = System.getProperty("phonemanager.server");
		return server == null ? address : address.replaceFirst("^[a-z]+://[^/]+", server);
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			// Closing in finally releases the stream even when a read fails.
			in.close();
		}
		return out.toString("UTF-8");
	}
}
