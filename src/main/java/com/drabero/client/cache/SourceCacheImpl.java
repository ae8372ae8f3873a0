package com.drabero.client.cache;

import com.drabero.client.MainApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Keeps named objects as JSON files, so data fetched once (the tag lists of initinfo) is still
 * there after a restart.
 */
public class SourceCacheImpl {

	private static SourceCacheImpl instance;
	private Gson gson = new Gson();

	public static synchronized SourceCacheImpl getInstance() {
		if (instance == null) {
			instance = new SourceCacheImpl();
		}
		return instance;
	}

	private File getFile(String name) {
		File dir = new File(MainApplication.getInstance().getFilesDir(), "source");
		dir.mkdirs();
		return new File(dir, name + ".json");
	}

	public synchronized void addSource(String name, Object source, CachePathType type) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(name)), "UTF-8");
			try {
				gson.toJson(source, writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the entry saved under name as typeOfT, or null when there is none or it can't be
	 * read.
	 */
	public synchronized <T> T getSource(String name, Type typeOfT, CachePathType type) {
		File file = getFile(name);
		if (!file.exists()) {
			return null;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				return gson.fromJson(reader, typeOfT);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
