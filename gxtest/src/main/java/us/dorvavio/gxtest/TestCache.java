/*
 * Wraps an in-process cache and records or replays database query results for tests, with
 * behaviour set by a three-state mode. At construction the mode is REC if mockingSET.json exists,
 * otherwise NONE. In NONE, setting TESTCACHE/TestName loads that test's recorded entries and
 * switches to PLAY, where CACHE_DB gets are answered from the front of the loaded list. In REC,
 * CACHE_DB sets are appended to a list that is flushed to disk when TESTCACHE/TestExecutionEnded
 * is set. Other cache ids pass through to the in-process cache.
 */
package us.dorvavio.gxtest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.genexus.CacheFactory;
import com.genexus.ICacheService2;
import com.genexus.db.CacheValue;
import com.genexus.db.InProcessCache;
import com.genexus.diagnostics.core.ILogger;
import com.genexus.diagnostics.core.LogManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class TestCache implements ICacheService2 {

	/**
	 * Holds every non-DB cache id; set and setAll never store CACHE_DB values here.
	 */
	private InProcessCache gxCache = new InProcessCache();

	/**
	 * In REC it accumulates entries in arrival order; in PLAY it is the loaded queue, consumed
	 * from index 0.
	 */
	private List<CacheEntry> mocking_cache= new ArrayList<CacheEntry>();

	/**
	 * Its existence at construction selects REC mode, and recordings are appended to it.
	 */
	private String _cacheFileSET = "mockingSET.json";
	/**
	 * Overwritten with the entry count on every save.
	 */
	private String _cacheCount = "lastMockingRecordingCacheCount.txt";

	private enum MODE{ REC, PLAY, NONE };

	private MODE _mode = MODE.NONE;

	private ObjectMapper objectMapper ;

	public static final ILogger LOGGER = LogManager.getLogger(TestCache.class);

		
	public TestCache() {
		try {
			if(new File(_cacheFileSET).exists())
				_mode=MODE.REC;

			LOGGER.info(String.format("Started GXtest cache in %s mode.", _mode));

			objectMapper = new ObjectMapper();

			// Field visibility ANY lets the mapper read and write fields directly, without relying
			// on getters or setters.
			objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

			// Unknown JSON properties are skipped when reading instead of failing the load.
			objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);



			objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
		}
		catch (Exception e)
		{
			LOGGER.info("Exception occurred in MockCacheClient constructor: " + e.getMessage());
		}
	}

	@Override
	public boolean containtsKey(String cacheid, String key) {
		return gxCache.containtsKey(cacheid, key);
	}

	@Override
	public <T> T get(String cacheid, String key, Class<T> type) {
		try {
			LOGGER.info("GET(" + _mode.toString() + "). Cacheid " + cacheid + " key " + key);

			// Recorded DB results are replayed in order; only the next expected query matches.
			if (_mode==MODE.PLAY && CacheFactory.CACHE_DB.equals(cacheid)) {

				// If the queue is empty this throws, and the catch below returns null.
				CacheEntry item = mocking_cache.get(0);


				LOGGER.info("GET. First cache item key: " + item.getKey());

				// Unchecked cast; a type mismatch only surfaces in the caller.
				T val = (T) item.getResult();

				if (item.getKey().equals(key)) {
					LOGGER.info(" GET --- Match!\n");
					// Only a match advances the queue. On a miss the head stays, so with queue
					// [A,B] a get(B) returns null and the queue is still [A,B].
					mocking_cache.remove(0);
					return val;
				}
				else{
					System.out.println(String.format("Mock: Missed. \nUnexpected query '%s'.\nExpecting query '%s'", key, item.getKey()));
				}
			}

			// DB cache entries are never served from the in-process cache.
			if (CacheFactory.CACHE_DB.equals(cacheid)) {
				return null;
			} else {

				return gxCache.get(cacheid, key, type);
			}

		}
		catch (Exception e)
		{
			try {LOGGER.info("Failed Get: " + e.getMessage());}
			catch (Exception e2){};
			return null;
		}
	}

	@Override
	public <T> void set(String cacheid, String key, T value) {
		// value must be non-null, because its toString() is called outside any catch.
		LOGGER.info(String.format("SET(%s). Cacheid: %s key: %s value: %s", _mode.toString(), cacheid, key, value.toString()));

		// Runs before storing, and may change the mode: a TestName set in NONE loads data and
		// switches to PLAY.
		setMocking(cacheid, key, value);



		if (!CacheFactory.CACHE_DB.equals(cacheid)) {
			gxCache.set(cacheid, key, value);
		}
	}

	private <T> void setMocking(String cacheId, String key, T value) {
		try {

			switch (_mode ) {
				case REC:
					// DB values that are not CacheValue instances are not recorded.
					if (CacheFactory.CACHE_DB.equals(cacheId) && value instanceof CacheValue) {
						CacheValue item = (CacheValue) value;
						mocking_cache.add(new CacheEntry(key, item));

						LOGGER.info("Item " + key + " added to cache.");
					}
					else{
						// Outside CACHE_DB, only the end-of-test marker matters here. It flushes
						// and clears the recording, and the mode stays REC.
						if(cacheId.equals("TESTCACHE") && key.equals("TestExecutionEnded")) {
							// Saving before clearing lets the next test's recording start from an
							// empty list.
							SaveData();
							mocking_cache.clear();
							LOGGER.info("Test recording ended -----------------------------");

						}

					}
					break;
				case PLAY:
					if(cacheId.equals("TESTCACHE") && key.equals("TestExecutionEnded")) {

						// Drops any unconsumed entries, and NONE lets the next TestName set load
						// fresh data.
						mocking_cache.clear();

						_mode= MODE.NONE;

						LOGGER.info("Test execution ended -----------------------------");

					}
					break;
				case NONE:
					// TestName is honoured only in NONE; in REC or PLAY it is ignored.
					if(cacheId.equals("TESTCACHE") && key.equals("TestName")) {
						// Load recorded data from <testName>_mockingData.json
						LoadData(value.toString());
					}
					break;
			}
		}
		catch (Exception e)
		{
			try {LOGGER.info("Failed Set: " + e.getMessage());}
			catch (Exception e2){};
		}
	}

	@Override
	public <T> void set(String cacheid, String key, T value, int expiration) {
		LOGGER.info(String.format("SET(%s). Cacheid: %s key: %s value: %s expiration %d", _mode.toString(), cacheid, key, value.toString(), expiration));

		setMocking(cacheid, key, value);

		if (!CacheFactory.CACHE_DB.equals(cacheid)) {
			gxCache.set(cacheid, key, value, expiration);
		}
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
		// DB values are only recorded and never stored, and expiration is unused; values must be
		// at least as long as keys.
		if (CacheFactory.CACHE_DB.equals(cacheid)) {
			for (int i = 0; i < keys.length; i++)
				setMocking(cacheid, keys[i], values[i]);
		} else
			gxCache.setAll(cacheid, keys, values, expiration);
	}


	private void SaveData() {
		try {

			LOGGER.info("Save data: Items count: " + Integer.toString(mocking_cache.size()));

			// An empty recording appends nothing, but the count file is still written with 0.
			if(mocking_cache.size()>0) {
				String serializedCache = objectMapper.writeValueAsString(mocking_cache);

				LOGGER.info("Serialized cache: " + serializedCache);

				// Append mode puts each test's JSON array after the previous one, so tests with 3
				// and 2 entries leave two arrays back to back.
				try (FileWriter writer = new FileWriter(_cacheFileSET, true)) {
						writer.append(serializedCache);
					writer.close();
				}
			}

			// Opened without append, so it keeps only the latest count.
			try (FileWriter writer = new FileWriter(_cacheCount)) {
				writer.write( Integer.toString(mocking_cache.size()));
				writer.close();
			}


		}
		catch(Exception e){
			try {
				LOGGER.info("Failed save cache: " + e.getMessage());
				System.out.println("Failed save cache: " + e.getMessage());
			}
			catch (Exception e2){};
		}
	}

	private void LoadData(String testName){
		try {

			// Resolved against the working directory, for example "Login" gives
			// "Login_mockingData.json".
			String filePath = testName + "_mockingData.json";

			if(new File(filePath).exists()) {
				LOGGER.info("Attempting to load cache from: " + filePath);

				String fileContent = new String(Files.readAllBytes(Paths.get(filePath)));


				LOGGER.info("File content: " + fileContent);

				// Replaces the list wholesale; the file must hold one JSON array of entries with
				// key and result.
				mocking_cache = objectMapper.readValue(fileContent, new TypeReference<List<CacheEntry>>() {});

				_mode=MODE.PLAY;

				LOGGER.info("Cache loaded. Objects: " + Integer.toString(mocking_cache.size()));
				System.out.println(String.format("Mock: Data for test '%s' loaded from file '%s' successfully. Queries: %d", testName, filePath, mocking_cache.size()));
			}
			else{
				// Without a file the mode stays NONE, so DB gets return null.
				_mode=MODE.NONE;
			}



		}
		catch (Exception e)
		{
			// A read or parse failure also leaves NONE, and any previously loaded queue is kept.
			_mode=MODE.NONE;
			try {
				LOGGER.info("Failed load cache: " + e.getMessage());
				System.out.println("Failed load cache: " + e.getMessage());
			}
			catch (Exception e2){};
		}

	}

	/**
	 * Clearing methods act only on the in-process cache and leave the recording list untouched.
	 */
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
