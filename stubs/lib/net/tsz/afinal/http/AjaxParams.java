package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the afinal library's AjaxParams (not served by any registry): the fields of a
 * FinalHttp post, sent as multipart/form-data; a stream is sent as a file part whose field name
 * (and file name) is its key.
 */
public class AjaxParams {

	private static final String BOUNDARY = "----AjaxParamsBoundary7d93b1";

	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, InputStream stream) {
		streams.put(key, stream);
	}

	/** Used by FinalHttp.post. */
	public String getContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** Used by FinalHttp.post: writes the multipart body and closes the streams. */
	public void writeTo(OutputStream out) throws IOException {
		for (Map.Entry<String, String> e : strings.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, InputStream> e : streams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = e.getValue();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
