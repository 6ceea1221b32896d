package com.genexus;

import java.util.List;

/**
 * Stand-in for the host runtime's ICacheService2: the cache provider the host reads and writes
 * through. Keys live under a cache id.
 */
public interface ICacheService2 {

	boolean containtsKey(String cacheid, String key);

	<T> T get(String cacheid, String key, Class<T> type);

	<T> void set(String cacheid, String key, T value);

	<T> void set(String cacheid, String key, T value, int expiration);

	void clear(String cacheid, String key);

	<T> List<T> getAll(String cacheid, String[] keys, Class<T> type);

	<T> void setAll(String cacheid, String[] keys, T[] values, int expiration);

	void clearCache(String cacheid);

	void clearKey(String key);

	void clearAllCaches();
}
