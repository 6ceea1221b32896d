package com.genexus.db;

import com.genexus.ICacheService2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host runtime's InProcessCache: values kept in memory per cache id and key. An
 * expiration in seconds above 0 makes a value drop out once it has passed.
 */
public class InProcessCache implements ICacheService2 {

	private record Item(Object value, long expires) {
	}

	private final Map<String, Map<String, Item>> caches = new ConcurrentHashMap<>();

	private Map<String, Item> cache(String cacheid) {
		return caches.computeIfAbsent(cacheid, id -> new ConcurrentHashMap<>());
	}

	@Override
	public boolean containtsKey(String cacheid, String key) {
		return get(cacheid, key, Object.class) != null;
	}

	@Override
	public <T> T get(String cacheid, String key, Class<T> type) {
		Item item = cache(cacheid).get(key);
		if (item == null || item.expires() < System.currentTimeMillis()) {
			cache(cacheid).remove(key);
			return null;
		}
		return type.cast(item.value());
	}

	@Override
	public <T> void set(String cacheid, String key, T value) {
		set(cacheid, key, value, 0);
	}

	@Override
	public <T> void set(String cacheid, String key, T value, int expiration) {
		long expires = expiration > 0 ? System.currentTimeMillis() + expiration * 1000L : Long.MAX_VALUE;
		cache(cacheid).put(key, new Item(value, expires));
	}

	@Override
	public void clear(String cacheid, String key) {
		cache(cacheid).remove(key);
	}

	@Override
	public <T> List<T> getAll(String cacheid, String[] keys, Class<T> type) {
		List<T> values = new ArrayList<>();
		for (String key : keys) {
			values.add(get(cacheid, key, type));
		}
		return values;
	}

	@Override
	public <T> void setAll(String cacheid, String[] keys, T[] values, int expiration) {
		for (int i = 0; i < keys.length; i++) {
			set(cacheid, keys[i], values[i], expiration);
		}
	}

	@Override
	public void clearCache(String cacheid) {
		caches.remove(cacheid);
	}

	@Override
	public void clearKey(String key) {
		caches.values().forEach(cache -> cache.remove(key));
	}

	@Override
	public void clearAllCaches() {
		caches.clear();
	}
}
