// Stand-in for the kymjs RxVolley HTTP library: a Builder for one request, sent with
// HttpURLConnection when the Observable from getResult() is subscribed to. GET puts the params in
// the query string, POST sends them as a form body. It emits one Result holding the reply body and
// completes, or reports an IO failure or an HTTP status of 300 or more through onError.
package com.kymjs.rxvolley;

import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.rx.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;

public class RxVolley {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	public interface ContentType {
		int JSON = 1;
	}

	public static class Builder {
		private String url;
		private HttpParams params;
		private int method = Method.GET;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder params(HttpParams params) {
			this.params = params;
			return this;
		}

		/** The reply is handed over as raw bytes, so the caller parses the JSON itself. */
		public Builder contentType(int contentType) {
			return this;
		}

		public Builder httpMethod(int method) {
			this.method = method;
			return this;
		}

		public Observable<Result> getResult() {
			final String url = this.url;
			final String query = params == null ? "" : params.getUrlParams();
			final boolean post = method == Method.POST;
			return Observable.fromCallable(new Callable<Result>() {
				@Override
				public Result call() throws IOException {
					String target = post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(15000);
						if (post) {
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
							OutputStream out = conn.getOutputStream();
							out.write(query.getBytes("UTF-8"));
							out.close();
						}
						int code = conn.getResponseCode();
						if (code >= 300) {
							throw new IOException("response status error code:" + code);
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1; ) {
							body.write(buf, 0, n);
						}
						in.close();
						Result result = new Result();
						result.data = body.toByteArray();
						return result;
					} finally {
						conn.disconnect();
					}
				}
			});
		}
	}
}
