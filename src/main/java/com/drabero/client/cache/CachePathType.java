package com.drabero.client.cache;

/**
 * Where SourceCacheImpl keeps an entry. DATAFILE is the app's private files folder, which the
 * system does not clear on its own.
 */
public enum CachePathType {
	DATAFILE
}
