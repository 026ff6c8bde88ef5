package com.example.theessenceof.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests of the sample (the caller picks the thread).
 */
public class HttpConnection {
	public static final int GET = 0;
	public static final int POST = 1;

	private static final HttpConnection connection = new HttpConnection();

	public static HttpConnection getHttpConnection() {
		return connection;
	}

	/**
	 * Sends a GET (method 0) or a POST of body (method 1) and returns the answer's bytes, or null
	 * when the answer is not 200.
	 */
	public byte[] doHttpRequest(int method, String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (method == POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
