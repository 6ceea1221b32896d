/*
 * Drives MockStore through the mock TestCache and GXtestDBMS against an in-memory H2 table. The
 * ordered tests share one store. The first records a query result and an update count, and the
 * second replays them and checks that matched statements leave the table and the connection
 * untouched. The third loads a pattern entry, and the fourth checks the messages printed for
 * unusable files. The remaining tests check pass-through to the in-process cache and to the
 * wrapped DBMS.
 */
package us.dorvavio.gxtest.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.CacheFactory;
import com.genexus.ModelContext;
import com.genexus.db.CacheValue;
import com.genexus.db.DBConnectionManager;
import com.genexus.db.driver.GXDBMS;
import com.genexus.db.driver.GXDBMSjdbc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs in its own fork in target/test-work: the flag file is there at MockStore's first use, so
 * the store records first; the later tests replay.
 */
@TestMethodOrder(OrderAnnotation.class)
class MockStoreTest {

	static final String QUERY = "SELECT NAME FROM T";
	static final String UPDATE = "UPDATE T SET NAME = NAME || 'x'";
	static Connection con;
	static GXDBMS dbms = new GXtestDBMS(new GXDBMSjdbc());
	static TestCache cache = new TestCache();

	@BeforeAll
	static void recordingStore() throws Exception {
		// The flag has to exist only at the store's first use, so it is written, the store is
		// created, and the flag is deleted right away.
		Path flag = Path.of(Utils.MockRecFlagFile);
		Files.writeString(flag, "");
		MockStore.getStore();
		Files.delete(flag);
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database from being dropped when connections
		// close.
		con = DriverManager.getConnection("jdbc:h2:mem:t;DB_CLOSE_DELAY=-1");
		con.createStatement().execute("CREATE TABLE T(ID INT, NAME VARCHAR(20))");
		con.createStatement().execute("INSERT INTO T VALUES (1, 'a'), (2, 'b')");
	}

	/** Runs SQL as the host does: it records the statement as the handle's last SQL first. */
	static int update(String sql) throws Exception {
		// As in Host, the statement text is set as the handle's last SQL before the prepared
		// statement runs.
		DBConnectionManager.getInstance().getUserInformation(ModelContext.getModelContext().getAfterConnectHandle())
				.setLastSQL(sql);
		return dbms.executeUpdate(con.prepareStatement(sql));
	}

	static String names() throws Exception {
		// Reads directly from the connection, bypassing GXtestDBMS and the cache, so it shows the
		// table's real contents.
		ResultSet rs = con.createStatement().executeQuery(QUERY + " ORDER BY ID");
		String names = "";
		while (rs.next()) {
			names += rs.getString(1) + " ";
		}
		return names;
	}

	static CacheValue queryResult() {
		// One row whose single column is wrapped in a one-element array, the layout Host.query
		// builds.
		CacheValue value = new CacheValue(QUERY, null);
		value.addItem(new Object[] { new Object[] { "a" } });
		return value;
	}

	@Test
	@Order(1)
	void recordsQueryResultsAndUpdateCounts() throws Exception {
		MockStore.getStore().setContext("REC", Utils.getMockFileName("REC"));
		cache.set(CacheFactory.CACHE_DB, QUERY, queryResult());
		assertEquals(2, update(UPDATE));
		MockStore.getStore().testExecutionEnded();

		assertTrue(Files.readString(Path.of("REC_mockData.gxtest")).contains(UPDATE));
		// Two entries were recorded: the query result and the update.
		assertEquals("2", Files.readString(Path.of(Utils.MockCountFile)));
	}

	@Test
	@Order(2)
	void replaysTheRecordingWithoutTheDatabase() throws Exception {
		MockStore.getStore().setContext("REC", Utils.getMockFileName("REC"));
		assertEquals(queryResult().toString(), cache.get(CacheFactory.CACHE_DB, QUERY, CacheValue.class).toString());

		// Not the front entry: it runs on the database, and the entry waits for its statement.
		assertEquals(1, update("INSERT INTO T VALUES (3, 'c')"));
		String names = names();
		// The recorded UPDATE is now the front entry, so its count 2 is returned, and the
		// unchanged names show the database was not touched.
		assertEquals(2, update(UPDATE));
		assertEquals(names, names());

		List<String> calls = new ArrayList<>();
		Connection spy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> calls.add(method.getName()));
		dbms.commit(spy);
		dbms.rollback(spy);
		// Any handler call would add a method name, so an empty list shows commit and rollback
		// never reached the connection.
		assertEquals(List.of(), calls);
	}

	@Test
	@Order(3)
	void matchesKeyPatternEntries() throws Exception {
		// The double escaping leaves \w+ and \d+ as regex segments once Java and JSON unescape the
		// string. The value's single item gives the count 7.
		Files.writeString(Path.of("PAT_mockData.gxtest"),
				"[{\"keyPattern\": \"SET NAME = {{'\\\\w+'}} WHERE ID = {{\\\\d+}}\", \"value\": {\"items\": [[[7]]]}}]");
		MockStore.getStore().setContext("PAT", Utils.getMockFileName("PAT"));
		String names = names();
		assertEquals(7, update("UPDATE T SET NAME = 'z' WHERE ID = 1"));
		assertEquals(names, names());
	}

	@Test
	@Order(4)
	void reportsMissingEmptyOrUnreadableMockFiles() throws Exception {
		Files.writeString(Path.of("EMPTY_mockData.gxtest"), "");
		Files.writeString(Path.of("BAD_mockData.gxtest"), "{not json");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Each setContext prints a different message for a file that is missing, empty or not
			// JSON.
			for (String test : List.of("MISSING", "EMPTY", "BAD")) {
				MockStore.getStore().setContext(test, Utils.getMockFileName(test));
			}
		} finally {
			// Restoring in finally keeps a failure from leaving System.out redirected for later
			// tests.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("could not find 'MISSING_mockData.gxtest'"));
		assertTrue(printed.toString().contains("file 'EMPTY_mockData.gxtest' is empty"));
		assertTrue(printed.toString().contains("load from file 'BAD_mockData.gxtest' failed"));
	}

	@Test
	void passesOtherCachesThroughToTheInProcessCache() {
		cache.set("other", "k", "v");
		assertEquals("v", cache.get("other", "k", String.class));
	}

	@Test
	void handsEveryOtherCallToTheHostDbms() throws Exception {
		// Each return or parameter type maps to a sample value; void and unmapped types get null.
		Map<Class<?>, Object> answers = Map.of(boolean.class, true, int.class, 7, String.class, "host");
		List<String> calls = new ArrayList<>();
		GXDBMS host = (GXDBMS) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GXDBMS.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return answers.get(method.getReturnType());
				});
		GXDBMS wrapped = new GXtestDBMS(host);
		for (Method method : GXDBMS.class.getMethods()) {
			if (List.of("executeUpdate", "commit", "rollback").contains(method.getName())) {
				continue;
			}
			Object[] args = Arrays.stream(method.getParameterTypes()).map(answers::get).toArray();
			assertEquals(answers.get(method.getReturnType()), method.invoke(wrapped, args), method.getName());
			// The proxy records every call, so the last name shows the wrapper forwarded this
			// method and returned the host's answer.
			assertEquals(method.getName(), calls.get(calls.size() - 1));
		}
	}
}
