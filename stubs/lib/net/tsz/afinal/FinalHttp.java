package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Stand-in for the afinal library's FinalHttp (not served by any registry): a small HTTP client on
 * HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort reach it). Each request runs on its
 * own thread; the callback, which may be null, is called on the main thread.
 */
public class FinalHttp {

	private static final int TIMEOUT = 15000;

	public void get(final String url, final AjaxCallBack<? super String> callBack) {
		start(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, "GET");
					String body = new String(read(conn, callBack, null), "UTF-8");
					success(callBack, body);
				} catch (Throwable t) {
					failure(callBack, t);
				}
			}
		});
	}

	public void post(final String url, final AjaxParams params, final AjaxCallBack<? super String> callBack) {
		start(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, "POST");
					conn.setDoOutput(true);
					AjaxParams body = params != null ? params : new AjaxParams();
					conn.setRequestProperty("Content-Type", body.getContentType());
					OutputStream out = conn.getOutputStream();
					try {
						body.writeTo(out);
					} finally {
						out.close();
					}
					success(callBack, new String(read(conn, callBack, null), "UTF-8"));
				} catch (Throwable t) {
					failure(callBack, t);
				}
			}
		});
	}

	public void download(final String url, final String target, final AjaxCallBack<? super File> callBack) {
		start(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection conn = open(url, "GET");
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					read(conn, callBack, file);
					success(callBack, file);
				} catch (Throwable t) {
					file.delete();
					failure(callBack, t);
				}
			}
		});
	}

	private static void start(Runnable request) {
		Thread thread = new Thread(request, "FinalHttp");
		thread.setDaemon(true);
		thread.start();
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Percent-encodes (as UTF-8) the characters a URL may not hold raw: spaces, controls, non-ASCII. */
	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// Bytes below or at 0x20, at or above 0x7f, and the quoted punctuation become
			// upper-case %XX of their UTF-8 bytes, while "%" itself passes, so "a b" goes out as
			// "a%20b" and an existing "%41" stays as it is. afinal hands the string to Apache
			// HttpClient's HttpGet, whose URI parsing refuses a URL holding such characters rather
			// than escaping them.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Reads the answer into memory, or into file when one is given. onLoading comes at most once a
	 * second while reading and once more when the body is complete. A non-2xx status is an error.
	 */
	private static byte[] read(HttpURLConnection conn, final AjaxCallBack<?> callBack, File file) throws IOException {
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status > 299)
				throw new HttpStatusException(status, conn.getResponseMessage());
			final long count = conn.getContentLength();
			ByteArrayOutputStream memory = new ByteArrayOutputStream();
			OutputStream out = file != null ? new FileOutputStream(file) : memory;
			InputStream in = conn.getInputStream();
			long current = 0, last = System.currentTimeMillis();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					if (System.currentTimeMillis() - last >= 1000) {
						last = System.currentTimeMillis();
						loading(callBack, count, current);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			loading(callBack, count, current);
			return memory.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
		if (callBack == null)
			return;
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static <T> void success(final AjaxCallBack<? super T> callBack, final T result) {
		if (callBack == null)
			return;
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private static void failure(final AjaxCallBack<?> callBack, final Throwable t) {
		if (callBack == null)
			return;
		final int errorNo = t instanceof HttpStatusException ? ((HttpStatusException) t).status : 0;
		final String msg = t.getMessage() != null ? t.getMessage() : t.toString();
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}

	/** A non-2xx answer. */
	static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String message) {
			super("HTTP " + status + (message != null ? " " + message : ""));
			this.status = status;
		}
	}
}
