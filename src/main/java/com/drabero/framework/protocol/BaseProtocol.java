package com.drabero.framework.protocol;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.google.gson.GsonBuilder;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API request: the root of the subclass plus a relative path, a method, parameters and
 * headers. It runs through AQuery's ajax, so the callback is delivered on the main thread, and the
 * answer is turned into T with Gson (the date format of the subclass's static gsonBuilder, if it
 * has one). An answer is kept in AQuery's file cache under the request URL with its parameters.
 */
public abstract class BaseProtocol<T> implements Transformer {

	private Class<T> clazz;
	private String path = "";
	private int method = AQuery.METHOD_DETECT;
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private AjaxCallback<T> callback;
	private AjaxCallback<T> running;
	private boolean finished = true;
	private boolean cancelled;

	/**
	 * The int arguments are accepted for the subclasses' constructors; no factory passes any.
	 */
	public BaseProtocol(Class<T> clazz, int... ranges) {
		this.clazz = clazz;
	}

	/**
	 * The root the relative path is appended to; it ends with "/".
	 */
	protected abstract String getRootUrl();

	public BaseProtocol<T> url(String relativePath) {
		path = relativePath;
		return this;
	}

	/**
	 * 0 is GET, 1 is POST. When it is not set, a request with parameters is a POST.
	 */
	public BaseProtocol<T> method(int method) {
		this.method = method;
		return this;
	}

	/**
	 * A later value for the same name replaces the earlier one.
	 */
	public BaseProtocol<T> params(String name, Object value) {
		params.put(name, value);
		return this;
	}

	/**
	 * Name and value pairs: params("time", t, "count", 20).
	 */
	public BaseProtocol<T> params(Object... namesAndValues) {
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return this;
	}

	public BaseProtocol<T> headers(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/**
	 * Sends the entity as the body of a POST in place of the form parameters.
	 */
	public BaseProtocol<T> postEntity(HttpEntity entity) {
		params.put(AQuery.POST_ENTITY, entity);
		method = AQuery.METHOD_POST;
		return this;
	}

	public BaseProtocol<T> callback(AjaxCallback<T> callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Sends the request. expire is AQuery's: below 0 always asks the network, 0 takes any cached
	 * answer, above 0 takes a cached answer younger than that many milliseconds.
	 */
	public BaseProtocol<T> execute(AQuery aq, long expire) {
		finished = false;
		cancelled = false;
		final AjaxCallback<T> target = callback;
		AjaxCallback<T> cb = new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				finished = true;
				if (!cancelled && target != null) {
					target.callback(url, object, status);
				}
			}

			@Override
			protected void skip(String url, T object, AjaxStatus status) {
				finished = true;
			}
		};
		cb.url(getCacheUrl()).networkUrl(getUrl()).type(clazz).transformer(this).fileCache(true).expire(expire);
		if (isGet()) {
			cb.method(AQuery.METHOD_GET);
		} else {
			cb.method(AQuery.METHOD_POST).params(new HashMap<String, Object>(params));
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			cb.header(header.getKey(), header.getValue());
		}
		running = cb;
		aq.ajax(cb);
		return this;
	}

	/**
	 * True while no request sent by execute is waiting for its answer.
	 */
	public boolean getFinished() {
		return finished;
	}

	/**
	 * Aborts the running request; its callback is not called.
	 */
	public void cancelRequest() {
		cancelled = true;
		finished = true;
		if (running != null) {
			running.abort();
		}
	}

	/**
	 * The cached answer of this request, or null when there is none or it is older than expire
	 * milliseconds (0: any age).
	 */
	public T getCacheResult(long expire) {
		File file = getCacheFile();
		if (file == null || isOlder(file, expire)) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return transform(getCacheUrl(), clazz, "UTF-8", data, new AjaxStatus());
	}

	/**
	 * True when there is no cached answer or it is older than expire milliseconds.
	 */
	public boolean isCacheExpired(long expire) {
		File file = getCacheFile();
		return file == null || isOlder(file, expire);
	}

	@Override
	public <K> K transform(String url, Class<K> type, String encoding, byte[] data, AjaxStatus status) {
		if (data == null) return null;
		try {
			String json = new String(data, encoding == null ? "UTF-8" : encoding);
			return getGsonBuilder().create().fromJson(json, type);
		} catch (Exception e) {
			AQUtility.debug(e);
			return null;
		}
	}

	/**
	 * The static gsonBuilder field of the nearest subclass that declares one, else a plain one.
	 */
	private GsonBuilder getGsonBuilder() {
		for (Class<?> c = getClass(); c != null && c != BaseProtocol.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField("gsonBuilder");
				field.setAccessible(true);
				Object builder = field.get(null);
				if (builder instanceof GsonBuilder) return (GsonBuilder) builder;
			} catch (Exception e) {
			}
		}
		return new GsonBuilder();
	}

	private boolean isGet() {
		if (method == AQuery.METHOD_DETECT) return params.isEmpty();
		return method == AQuery.METHOD_GET;
	}

	/**
	 * Root plus path; for a GET the parameters follow as the query.
	 */
	private String getUrl() {
		return isGet() ? getCacheUrl() : getRootUrl() + (path == null ? "" : path);
	}

	/**
	 * Root plus path with the parameters as the query: the answer is cached under it, so that a
	 * POST to the same path with other parameters has its own cached answer.
	 */
	private String getCacheUrl() {
		String url = getRootUrl() + (path == null ? "" : path);
		if (params.isEmpty()) return url;
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() == null) continue;
			sb.append(sep).append(encode(param.getKey())).append('=').append(encode(param.getValue().toString()));
			sep = '&';
		}
		return sb.toString();
	}

	private File getCacheFile() {
		return AQUtility.getExistedCacheByUrl(AQUtility.getCacheDir(AQUtility.getContext()), getCacheUrl());
	}

	private static boolean isOlder(File file, long expire) {
		return expire > 0 && System.currentTimeMillis() - file.lastModified() > expire;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
