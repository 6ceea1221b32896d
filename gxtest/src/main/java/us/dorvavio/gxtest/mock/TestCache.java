/*
 * Cache service that keeps ordinary cache ids in an InProcessCache but routes the database result
 * cache (CACHE_DB) through MockStore instead. Setting a DB-cache entry hands the value to
 * MockStore.notify, which records it only in recording mode; the value itself is never stored.
 * Getting a DB-cache entry returns the head mock value when replay matches the key, and otherwise
 * null, as for an absent entry.
 */
package us.dorvavio.gxtest.mock;

import com.genexus.CacheFactory;
import com.genexus.ICacheService2;
import com.genexus.db.InProcessCache;
import com.genexus.diagnostics.core.ILogger;
import com.genexus.diagnostics.core.LogManager;

import java.util.List;

public class TestCache implements ICacheService2 {

	private InProcessCache gxCache;

	public final static ILogger LOGGER = LogManager.getLogger(TestCache.class);

	public TestCache() {
		gxCache = new InProcessCache();
		Logger.log(LOGGER, "Started TestCache.Ctr");
	}

	@Override
	public boolean containtsKey(String cacheId, String key) {
		return gxCache.containtsKey(cacheId, key);
	}

	@Override
	public <T> T get(String cacheid, String key, Class<T> type) {
		try {
			Logger.log(LOGGER, "GET. Cacheid " + cacheid + " key " + key);

			// canHandle must come first; getCacheValue then removes the matched head entry.
			if (CacheFactory.CACHE_DB.equals(cacheid) && MockStore.getStore().canHandle(key)) {
				T val = (T) MockStore.getStore().getCacheValue(key);
				Logger.log(LOGGER, "Returned form mock: " + key);
				return val;
			}
		} catch (Exception e) {
			try {
				Logger.log(LOGGER, "Failed Get: " + e.getMessage());
			} catch (Exception e1) {
			}
			// Any failure while consulting the mock is reported as null rather than propagated.
			return null;
		}

		if (!CacheFactory.CACHE_DB.equals(cacheid))
			return gxCache.get(cacheid, key, type);

		// DB-cache keys are never stored in gxCache, so an unmocked lookup yields null.
		return null;
	}

	@Override
	public <T> void set(String cacheid, String key, T value) {

		setMocking(cacheid, key, value);
		
		if (!CacheFactory.CACHE_DB.equals(cacheid))
			gxCache.set(cacheid, key, value);
	}

	/**
	 * Records the value in the mock store when it belongs to the DB cache.
	 * @param cacheId
	 * @param key
	 * @param value
	 */
	private <T> void setMocking(String cacheId, String key, T value) {
		try {
			// A null value throws in this log line; the catch below absorbs it, so nothing is
			// recorded.
			Logger.log(LOGGER, String.format("SET. Cacheid: %s key: %s value: %s", cacheId, key, value.toString()));
			if (CacheFactory.CACHE_DB.equals(cacheId)) 
				MockStore.getStore().notify(key, value);
		} catch (Exception e) {
			try {
				Logger.log(LOGGER, "Failed Set: " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
			}
		}

	}

	@Override
	public <T> void set(String cacheid, String key, T value, int expiration) {
		setMocking(cacheid, key, value);
		if (!CacheFactory.CACHE_DB.equals(cacheid))
			gxCache.set(cacheid, key, value, expiration);

	}

	@Override
	public void clear(String cacheid, String key) {
		gxCache.clear(cacheid, key);
	}

	@Override
	public <T> List<T> getAll(String cacheid, String[] keys, Class<T> type) {
		return gxCache.getAll(cacheid, keys, type);
	}

	@Override
	public <T> void setAll(String cacheid, String[] keys, T[] values, int expiration) {
		// DB-cache batches are recorded key by key, with values paired by index, so values needs
		// at least keys.length items.
		if (CacheFactory.CACHE_DB.equals(cacheid)) {
			for (int i = 0; i < keys.length; i++)
				setMocking(cacheid, keys[i], values[i]);
		} else
			gxCache.setAll(cacheid, keys, values, expiration);
	}

	@Override
	public void clearCache(String cacheid) {
		gxCache.clearCache(cacheid);
	}

	@Override
	public void clearKey(String key) {
		gxCache.clearKey(key);
	}

	@Override
	public void clearAllCaches() {
		gxCache.clearAllCaches();
		
	}
}
