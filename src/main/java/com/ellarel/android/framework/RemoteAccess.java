/*
 * Every request overload ends in request, which encodes the parameters and works out a cache
 * lifetime on the caller's thread. It then queues a job on the one shared worker, which answers
 * from the memory cache or opens a connection carrying the session cookies, reads the body and
 * stores any new cookies. The body becomes a RemoteAccessResult through toResult and convert, and
 * the instance's main-looper handler delivers it. COOKIES, EXECUTOR, CACHE and GSON are static, so
 * every instance shares one session, one queue and one cache. remoteGetFile uses the same worker
 * and cookies but writes the body to a file through download.
 */
package com.ellarel.android.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP access to the shop server. Every endpoint answers {code, message, data}; the request runs
 * on a worker thread and the answer always comes back on the main thread, with the very url
 * String the caller passed. remoteGet is a GET with the parameters as query, remoteAccess a POST
 * form. Without a result class data is a String; with one, the JSON is read into that class (a
 * list of them when data is an array).
 */
public class RemoteAccess {

	/** The app's Constant.FAILURE: transport, HTTP and parse failures. */
	private static final int FAILURE = -1;

	/** One session for the whole process, whatever instance logged in. */
	static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

	/** One worker, so answers come back in the order the requests were made (MyHistoryActivity relies on it). */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		// Daemon thread named RemoteAccess, so the idle worker does not keep the process alive.
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RemoteAccess");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Answers asked with a cacheTime: url+query -> {expiry millis, body}. */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	/**
	 * Shared by every instance; only convert uses it, and that runs on the worker thread.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Only remoteGetFile uses it, to find the cache directory.
	 */
	private final Context context;

	/**
	 * Bound to the main looper, so callbacks posted from the worker run on the main thread
	 * whichever thread built this instance.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RemoteAccess(Context context) {
		this.context = context;
	}

	/**
	 * The overloads only fill in defaults for request: no params means an empty query, no
	 * cacheTime means no caching, and no class leaves data as a String.
	 */
	public void remoteGet(String url, Class<?> clazz, RemoteAccessCallbackInterface callback) {
		request(url, null, clazz, null, false, callback);
	}

	public void remoteGet(String url, List<BasicNameValuePair> params, Class<?> clazz, RemoteAccessCallbackInterface callback) {
		request(url, params, clazz, null, false, callback);
	}

	public void remoteGet(String url, Class<?> clazz, String cacheTime, RemoteAccessCallbackInterface callback) {
		request(url, null, clazz, cacheTime, false, callback);
	}

	/** cacheTime: a number and a unit, m minutes, h hours, d days ("5m", "30d"); null for none. */
	public void remoteGet(String url, List<BasicNameValuePair> params, Class<?> clazz, String cacheTime, RemoteAccessCallbackInterface callback) {
		request(url, params, clazz, cacheTime, false, callback);
	}

	/**
	 * POST overloads never pass a cacheTime, so POST answers are never cached.
	 */
	public void remoteAccess(String url, List<BasicNameValuePair> params, RemoteAccessCallbackInterface callback) {
		request(url, params, null, null, true, callback);
	}

	public void remoteAccess(String url, List<BasicNameValuePair> params, Class<?> clazz, RemoteAccessCallbackInterface callback) {
		request(url, params, clazz, null, true, callback);
	}

	public void remoteAccess(String url, RemoteAccessCallbackInterface callback) {
		request(url, null, null, null, true, callback);
	}

	/**
	 * Downloads fileBaseUrl + fileId (params as query) into the cache dir, then calls
	 * onRemoteAccessFile(url, fileId, path), path null on failure. fileName names the local file
	 * when given.
	 */
	public void remoteGetFile(final String url, String fileBaseUrl, Map<String, Object> params, final String fileId, String fileName, final RemoteAccessCallbackInterface callback) {
		// Entries with a null value are dropped, and other values are sent as their toString.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
				}
			}
		}
		final String query = encode(pairs);
		final String source = fileBaseUrl + fileId;
		String name = fileName != null ? fileName : fileId + (query.length() > 0 ? "_" + query : "");
		final File file = new File(new File(context.getCacheDir(), "remotefile"), name.replaceAll("[^A-Za-z0-9._-]", "_"));
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String path = null;
				try {
					// A missing file has length 0, so any non-empty file already on disk is
					// returned without touching the network.
					if (file.length() == 0) {
						download(source, query, file);
					}
					path = file.getAbsolutePath();
				} catch (IOException e) {
					// Drops what the failed attempt left, so the next call downloads again; path
					// stays null.
					file.delete();
				}
				final String storagePath = path;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onRemoteAccessFile(url, fileId, storagePath);
					}
				});
			}
		});
	}

	private void request(final String url, List<BasicNameValuePair> params, final Class<?> clazz, String cacheTime, final boolean post, final RemoteAccessCallbackInterface callback) {
		// Encoded before queuing, so later changes to the caller's list do not reach the request.
		final String query = encode(params);
		// 0 means no caching.
		final long keep = cacheMillis(cacheTime);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				RemoteAccessResult result;
				String key = url + "?" + query;
				// A cache hit skips the network and re-parses the stored body with this call's
				// clazz, so every answer gets fresh objects.
				String body = keep > 0 ? cached(key) : null;
				try {
					if (body != null) {
						result = toResult(body, clazz);
					} else {
						HttpURLConnection connection = open(url, query, post);
						int status = connection.getResponseCode();
						// Error statuses read the error stream, which may be null; then the body
						// is "".
						InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
						String text = in == null ? "" : new String(read(in), "UTF-8");
						// Stored before the status check, so a Set-Cookie on an error answer still
						// updates the session.
						saveCookies(connection);
						if (status >= 400) {
							// HTTP errors skip the envelope; the raw body becomes data.
							result = new RemoteAccessResult(FAILURE, "服务器错误(HTTP " + status + ")", text);
						} else {
							result = toResult(text, clazz);
							// Only answers with code 0 are stored, so failed answers are fetched
							// again next time.
							if (keep > 0 && result.getCode() == 0) {
								synchronized (CACHE) {
									CACHE.put(key, new Object[]{System.currentTimeMillis() + keep, text});
								}
							}
						}
					}
				} catch (IOException e) {
					// Covers connect and read timeouts, stream failures and a URL that uri cannot
					// convert.
					result = new RemoteAccessResult(FAILURE, "网络连接失败", "");
				}
				final RemoteAccessResult answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onRemoteAccessResult(url, answer);
					}
				});
			}
		});
	}

	/**
	 * Hit only while expiry is still ahead: stored at t with "5m" it expires at t+300000, and a
	 * read at exactly t+300000 misses and removes the entry.
	 */
	private static String cached(String key) {
		synchronized (CACHE) {
			Object[] entry = CACHE.get(key);
			if (entry != null && (Long) entry[0] > System.currentTimeMillis()) {
				return (String) entry[1];
			}
			CACHE.remove(key);
			return null;
		}
	}

	/**
	 * Example: "30d" parses "30" and multiplies by 86400000 to give 2592000000. "5" (too short),
	 * "xm" (not a number) and "5s" (unknown unit) all give 0, and "-5m" gives -300000, which
	 * request also treats as no caching.
	 */
	private static long cacheMillis(String cacheTime) {
		if (cacheTime == null || cacheTime.length() < 2) {
			return 0;
		}
		long n;
		try {
			n = Long.parseLong(cacheTime.substring(0, cacheTime.length() - 1));
		} catch (NumberFormatException e) {
			return 0;
		}
		switch (cacheTime.charAt(cacheTime.length() - 1)) {
			case 'm':
				return n * 60000L;
			case 'h':
				return n * 3600000L;
			case 'd':
				return n * 86400000L;
			default:
				return 0;
		}
	}

	/** UTF-8 form encoding; pairs with a null name or value are left out. */
	private static String encode(List<BasicNameValuePair> params) {
		// Example: [("q","a b"), ("n",null)] gives "q=a+b", because URLEncoder writes a space as
		// '+' and the null pair is skipped.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (BasicNameValuePair pair : params) {
					if (pair == null || pair.getName() == null || pair.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this does not happen in practice.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url, String query, boolean post) throws IOException {
		String target = url;
		if (!post && query.length() > 0) {
			target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// CookieManager.get returns the matching cookies under the "Cookie" key, and they are
		// joined with "; " into one header.
		List<String> cookies = COOKIES.get(uri(connection), new HashMap<String, List<String>>()).get("Cookie");
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String cookie : cookies) {
				sb.append(sb.length() > 0 ? "; " : "").append(cookie);
			}
			connection.setRequestProperty("Cookie", sb.toString());
		}
		if (post) {
			byte[] form = query.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written here, so a POST has already been sent when open returns; the
			// caller then only reads the status.
			connection.setFixedLengthStreamingMode(form.length);
			OutputStream out = connection.getOutputStream();
			out.write(form);
			out.close();
		}
		return connection;
	}

	/**
	 * A URISyntaxException is wrapped as an IOException, so callers treat it as a network failure.
	 */
	private static URI uri(HttpURLConnection connection) throws IOException {
		try {
			return connection.getURL().toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Keeps Set-Cookie headers that ACCEPT_ORIGINAL_SERVER allows for this request's URI.
	 */
	private static void saveCookies(HttpURLConnection connection) throws IOException {
		COOKIES.put(uri(connection), connection.getHeaderFields());
	}

	private static void download(String source, String query, File file) throws IOException {
		HttpURLConnection connection = open(source, query, false);
		int status = connection.getResponseCode();
		// As in request, cookies are stored before the status is checked.
		saveCookies(connection);
		if (status >= 400) {
			throw new IOException("HTTP " + status);
		}
		// The whole body is held in memory before it is written.
		byte[] bytes = read(connection.getInputStream());
		file.getParentFile().mkdirs();
		// Writing to a ".part" file and renaming means the target only becomes non-empty when
		// complete, which is what the length check in remoteGetFile relies on.
		File part = new File(file.getPath() + ".part");
		FileOutputStream out = new FileOutputStream(part);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Stops when read returns -1 at end of stream; the stream is closed on every path.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Reads the envelope; data is a String without a class, else Gson (a list for arrays). */
	private static RemoteAccessResult toResult(String body, Class<?> clazz) {
		try {
			JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
			JsonElement code = envelope.get("code");
			return new RemoteAccessResult(code == null || code.isJsonNull() ? FAILURE : code.getAsInt(),
					text(envelope.get("message")), convert(envelope.get("data"), clazz));
		} catch (RuntimeException e) {
			return new RemoteAccessResult(FAILURE, "数据解析失败", body);
		}
	}

	/**
	 * Strings come back unquoted and numbers as text; objects and arrays come back as JSON text,
	 * so {"a":1} gives "{\"a\":1}".
	 */
	private static String text(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	private static Object convert(JsonElement data, Class<?> clazz) {
		// Without a class, data stays text.
		if (clazz == null || data == null || data.isJsonNull()) {
			return text(data);
		}
		// Data sent as a JSON string holding JSON is parsed again, so "[{...}]" inside quotes
		// still becomes a list.
		if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
			String s = data.getAsString().trim();
			if (s.startsWith("{") || s.startsWith("[")) {
				data = JsonParser.parseString(s);
			}
		}
		if (data.isJsonArray()) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (JsonElement item : data.getAsJsonArray()) {
				list.add(GSON.fromJson(item, clazz));
			}
			return list;
		}
		// Any other primitive becomes text: 5 gives "5".
		return data.isJsonObject() ? GSON.fromJson(data, clazz) : data.getAsString();
	}
}
