/*
 * Exercises TestCache's record and replay through its set and get calls, using the
 * working-directory files it reads and writes. A mockingSET.json present at construction puts a
 * new cache in REC. recordAs turns a recording into NAME_mockingData.json, which a TestName set
 * then loads for in-order replay.
 */
package us.dorvavio.gxtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.genexus.CacheFactory;
import com.genexus.db.CacheValue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in target/test-work, where TestCache looks for its files.
 */
class TestCacheTest {

	static final Path SET = Path.of("mockingSET.json");
	static final Path COUNT = Path.of("lastMockingRecordingCacheCount.txt");

	/**
	 * Deleting both files first means each new TestCache starts in NONE unless the test writes SET
	 * itself.
	 */
	@BeforeEach
	void cleanWorkingDirectory() throws Exception {
		Files.deleteIfExists(SET);
		Files.deleteIfExists(COUNT);
	}

	static CacheValue result(String key, Object id, Object name) {
		CacheValue value = new CacheValue(key, null);
		value.addItem(new Object[] { new Object[] { id }, new Object[] { name } });
		return value;
	}

	/** Records one result per key as test NAME, as a user would: the recording becomes NAME_mockingData.json. */
	static void recordAs(String name, String... keys) throws Exception {
		// An empty file is enough because only its existence is checked, and it must exist before
		// the constructor runs.
		Files.writeString(SET, "");
		TestCache cache = new TestCache();
		for (String key : keys) {
			cache.set(CacheFactory.CACHE_DB, key, result(key, 1, key.toLowerCase()));
		}
		cache.set("TESTCACHE", "TestExecutionEnded", "");
		// Moving SET away also removes the flag, so caches created later in the test start in
		// NONE.
		Files.move(SET, Path.of(name + "_mockingData.json"), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	void recordsDbResultsUntilTestExecutionEnded() throws Exception {
		Files.writeString(SET, "");
		TestCache cache = new TestCache();
		cache.set(CacheFactory.CACHE_DB, "SELECT A", result("SELECT A", 1, "Ann"));
		cache.set(CacheFactory.CACHE_DB, "SELECT B", result("SELECT B", 2, "Bob"), 60);
		cache.set("other", "k", "not recorded");
		// In REC, DB lookups always miss, so a recorded result is never served back.
		assertNull(cache.get(CacheFactory.CACHE_DB, "SELECT A", CacheValue.class));

		cache.set("TESTCACHE", "TestExecutionEnded", "");

		JsonNode saved = new ObjectMapper().readTree(SET.toFile());
		assertEquals(2, saved.size());
		assertEquals("SELECT B", saved.get(1).get("key").asText());
		assertEquals("2", Files.readString(COUNT));

		// A second test in the same run saves only its own entries, and the count file holds its count.
		cache.set(CacheFactory.CACHE_DB, "SELECT C", result("SELECT C", 3, "Cy"));
		cache.set("TESTCACHE", "TestExecutionEnded", "");
		// The list was cleared after the first save, so this save writes one entry. SET now holds
		// two appended arrays, which is why it is not parsed again.
		assertEquals("1", Files.readString(COUNT));
	}

	@Test
	void replaysRecordedResultsInOrder() throws Exception {
		recordAs("T1", "SELECT A", "SELECT B", "SELECT C");
		TestCache cache = new TestCache();
		cache.set("TESTCACHE", "TestName", "T1");

		// The head entry is SELECT A, so SELECT B misses and the head stays in place for the next
		// call.
		assertNull(cache.get(CacheFactory.CACHE_DB, "SELECT B", CacheValue.class));
		assertEquals(result("SELECT A", 1, "select a").toString(),
				cache.get(CacheFactory.CACHE_DB, "SELECT A", CacheValue.class).toString());
		assertEquals(result("SELECT B", 1, "select b").toString(),
				cache.get(CacheFactory.CACHE_DB, "SELECT B", CacheValue.class).toString());

		cache.set("TESTCACHE", "TestExecutionEnded", "");
		// Ending the replay dropped the unused SELECT C entry and set NONE, so this lookup misses.
		assertNull(cache.get(CacheFactory.CACHE_DB, "SELECT C", CacheValue.class));
	}

	@Test
	void missingOrUnreadableRecordingReplaysNothing() throws Exception {
		recordAs("T2", "SELECT A");
		Files.writeString(Path.of("BAD_mockingData.json"), "{not json");
		TestCache cache = new TestCache();

		cache.set("TESTCACHE", "TestName", "NOFILE");
		// NOFILE finds no file and BAD fails to parse; both leave the mode at NONE.
		cache.set("TESTCACHE", "TestName", "BAD");
		// Neither left it in replay, so the next test's recording still loads.
		cache.set("TESTCACHE", "TestName", "T2");
		assertEquals(result("SELECT A", 1, "select a").toString(),
				cache.get(CacheFactory.CACHE_DB, "SELECT A", CacheValue.class).toString());
	}

	@Test
	void passesOtherCachesThroughToTheInProcessCache() {
		TestCache cache = new TestCache();
		cache.set("other", "k", "v");
		cache.set(CacheFactory.CACHE_DB, "SELECT A", result("SELECT A", 1, "Ann"));

		assertEquals("v", cache.get("other", "k", String.class));
		// There is no SET file here, so the cache is in NONE and the DB result was never stored in
		// process.
		assertNull(cache.get(CacheFactory.CACHE_DB, "SELECT A", CacheValue.class));
		cache.clearKey("k");
		assertNull(cache.get("other", "k", String.class));
	}
}
