/*
 * Singleton queue of recorded statements for the running test. Construction picks recording mode
 * if the flag file exists. setContext starts each test: it clears the queue and, unless recording,
 * loads that test's JSON file and switches to replay. While recording, notify appends entries.
 * While replaying, canHandle, getInteger and getCacheValue look only at the head of the queue, so
 * statements must arrive in recorded order. testExecutionEnded saves what was recorded and returns
 * the mode to NONE.
 */
package us.dorvavio.gxtest.mock;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.genexus.db.CacheValue;
import com.genexus.db.CachedIFieldGetter;
import com.genexus.diagnostics.core.ILogger;
import com.genexus.diagnostics.core.LogManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class MockStore {
	private static MockStore instance;

	private enum MODE {
		REC, PLAY, NONE
	}

	/**
	 * REC is set only in the constructor, PLAY only by loadStoreFromFile, and NONE is restored by
	 * testExecutionEnded.
	 */
	private MODE mode = MODE.NONE;
	private ObjectMapper objectMapper;

	public final static ILogger LOGGER = LogManager.getLogger(MockStore.class);

	/**
	 * Index 0 is the next expected statement when replaying.
	 */
	private ArrayList<MockEntry> store = new ArrayList<MockEntry>();
	
	private String currentTest = "";

	private MockStore() {
		Logger.log(LOGGER, "Start MockStore.Ctr");
		// A relative path, so the flag file is looked up in the process working directory.
		if (new File(Utils.MockRecFlagFile).exists()) {
			mode = MODE.REC;
		}

		Logger.log(LOGGER, String.format("Started MockStore in %s mode", mode));
	}

	public static MockStore getStore() {
		if (instance == null) {
			instance = new MockStore();
		}
		return instance;
	}
	
	public void setContext(String testName, String mockFileName) {
		Logger.log(LOGGER, "Now executing test " + testName);
		currentTest = testName;
		// The queue is replaced before loading so entries left from the previous test cannot be
		// matched.
		store = new ArrayList<MockEntry>();
		if (mode != MODE.REC && mockFileName != null && !mockFileName.equals("")) {
			loadStoreFromFile(mockFileName);
		}
	}

	private void loadStoreFromFile(String mockFileName) {

		try {
			// PLAY is set before the file checks. A missing or empty file still leaves replay mode
			// with an empty queue: every statement then goes to the real database, but commit and
			// rollback are still swallowed.
			mode = MODE.PLAY;
			if (!new File(mockFileName).exists()) {
				Logger.log(LOGGER, "error", "Mock", String.format("could not find '%s' file", mockFileName));
				return;
			}
			
			String fileContent = new String(Files.readAllBytes(Paths.get(mockFileName)));
			if (fileContent.equals("")) {
				Logger.log(LOGGER, "error", "Mock", String.format("file '%s' is empty", mockFileName));
				return;
			}

			initSerializer();
			store = objectMapper.readValue(fileContent, new TypeReference<ArrayList<MockEntry>>() {});
			if (store.size() > 0) {
				Logger.log(LOGGER, "info", "Mock",
						String.format("%d sentences loaded from '%s'", store.size(), mockFileName));
			} else {
				Logger.log(LOGGER, "error", "Mock",
						String.format(
								"could not load any sentence from '%s'. Check file content syntax, it must be a valid JSON text",
								mockFileName));
			}
		} catch (Exception e) {
			Logger.log(LOGGER, "error", "Mock",
					String.format("load from file '%s' failed -> %s", mockFileName, e.getMessage()));
		}
	}

	private void initSerializer() {
		objectMapper = new ObjectMapper();
		// Fields are read at any access level, and unknown JSON properties are ignored instead of
		// failing the load.
		objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
	}

	public void notify(String key, Object value) {
		if (mode == MODE.REC) {
			// Plain values such as an update count are wrapped in a single-item CacheValue, the
			// shape getInteger later reads back through fields[0].get(0).
			CacheValue data = getCacheValue(key, value);
			store.add(new MockEntry(key, data));
			Logger.log(LOGGER, String.format("GXtest mock stored: %s => %s", key, data));
		}
	}

	private CacheValue getCacheValue(String key, Object object) {

		if (object instanceof CacheValue) {
			return (CacheValue) object;

		} else {
			CacheValue result = new CacheValue(key, null);
			result.addItem(object);
			return result;
		}
	}

	protected boolean canHandle(String keyStr) {
		if (mode == MODE.PLAY) {
			// Commit and rollback are claimed without looking at or consuming the queue.
			if (keyStr.equals("commit") || keyStr.equals("rollback")) {
				return true;
			}
			
			boolean canHandle = false;
			if (store.size() == 0) {
				Logger.log(LOGGER, "warning", "Mock", String.format(
							"unexpected sentence: '%s'. It will be ignored because no sentence is expected.", keyStr));
			} else {
				// Only the head is compared, and a mismatch does not remove it. With [A, B]
				// recorded and C then A received, C goes to the database and A still matches and
				// is consumed.
				MockEntry mockEntry = store.get(0);
				if (mockEntry != null) {
					canHandle = isMatch(store.get(0), keyStr);
					if (!canHandle) {
						Logger.log(LOGGER, "warning", "Mock", "mismatch:");
						Logger.log(LOGGER, "warning", "Mock", String.format("Expected '%s'", store.get(0).getExpectedKey()));
						Logger.log(LOGGER, "warning", "Mock", String.format("Received '%s'", keyStr));
					}
				} else {
					Logger.log(LOGGER, "warning", "Mock", String.format("unexpected sentence: '%s'. It will be ignored because no sentence is expected.", keyStr));
				}
				
			}
			
			if (!canHandle) {
				Logger.log(LOGGER, "warning", "Mock", "results for this sentence will return from actual DB");
			}
			return canHandle;
		}
		return false;
	}

	public int getInteger(String key) {
		if (store.size() > 0) {
			if (isMatch(store.get(0), key)) {
				// The entry is removed before its value is read, so a malformed value is still
				// consumed.
				CacheValue data = store.remove(0).getValue();
				CachedIFieldGetter fieldGetter = (CachedIFieldGetter) data.getIterator().nextElement();
				// Stays 0 if the stored shape cannot be read, because the exception is caught
				// below.
				int value = 0;
				try {
					Object[] fields = fieldGetter.getValue();
					@SuppressWarnings("unchecked")
					ArrayList<Object> firstField = (ArrayList<Object>) fields[0];
					value = (int) firstField.get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.log(LOGGER, String.format("GXtest mock value used: %s => %d", key, value));
				return value;
			}
		}
		// Also 0 when the head does not match; callers check canHandle first.
		return 0;

	}

	public CacheValue getCacheValue(String key) {
		if (store.size() > 0) {
			if (isMatch(store.get(0), key)) {
				CacheValue value = store.remove(0).getValue();
				Logger.log(LOGGER, String.format("GXtest mock value used for '%s'", key));
				return value;
			}
		}
		return null;
	}

	private static boolean isMatch(MockEntry mockEntry, String key) {
		if (mockEntry == null) {
			return false;
		}
		
		// Pattern entries are tested with PatternMatcher, which finds the pattern anywhere in the
		// key; plain entries need exact equality.
		return mockEntry.isPatternMatch() ? PatternMatcher.matches(mockEntry.getKeyPattern(), key) : key.equals(mockEntry.getKey()) ;
	}

	public void testExecutionEnded() {
		try {

			if (mode == MODE.REC) {
				// The per-test data file is written only when something was recorded. The count
				// file is written even for 0 entries.
				if (store.size() > 0) {
					initSerializer();
					String serializedStore = objectMapper.writeValueAsString(store);
					FileWriter writer = new FileWriter(Utils.getMockFileName(currentTest), false);
					writer.append(serializedStore);
					writer.close();
				}

				FileWriter writer = new FileWriter(Utils.MockCountFile, false);
				writer.append(Integer.toString(store.size()));
				writer.close();
			}
		} catch (Exception e) {
			Logger.log(LOGGER, "error", "Mock", "Error saving mocking data: " + e.getMessage());
		} finally {
			// Runs even when saving fails, so the next test starts idle with no test name.
			mode = MODE.NONE;
			currentTest = "";
		}
	}
}
