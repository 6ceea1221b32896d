package us.dorvavio.example;

import com.genexus.CacheFactory;
import com.genexus.ICacheService2;
import com.genexus.ModelContext;
import com.genexus.db.CacheValue;
import com.genexus.db.CachedIFieldGetter;
import com.genexus.db.DBConnectionManager;
import com.genexus.db.driver.GXDBMS;
import com.genexus.db.driver.GXDBMSjdbc;
import com.genexus.mock.IGXMock;
import com.genexus.mock.GXMockProvider;
import us.dorvavio.gxtest.Mock;
import us.dorvavio.gxtest.MockManager;
import us.dorvavio.gxtest.mock.GXtestDBMS;
import us.dorvavio.gxtest.mock.MockStore;
import us.dorvavio.gxtest.mock.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Stand-in for the host: it does the host's part and no more. It creates the cache provider named
 * by its first argument, wraps its JDBC DBMS in GXtestDBMS, starts the test as that provider's
 * part listens for it, runs each step as the host would, and ends the test.
 * Arguments: PROVIDER JDBC_URL TEST STEP...
 */
public class Host {

	public static void main(String[] args) throws Exception {
		ICacheService2 cache = (ICacheService2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		boolean mockStore = cache instanceof us.dorvavio.gxtest.mock.TestCache;
		GXDBMS dbms = new GXtestDBMS(new GXDBMSjdbc());
		Connection con = DriverManager.getConnection(args[1]);
		con.setAutoCommit(false);
		String test = args[2];
		if (mockStore) {
			MockStore.getStore().setContext(test, Utils.getMockFileName(test));
		} else {
			cache.set("TESTCACHE", "TestName", test);
		}
		Mock.getInstance().enable(Host.class.getPackageName(), test);

		for (String step : Arrays.copyOfRange(args, 3, args.length)) {
			if (step.toUpperCase().startsWith("SELECT")) {
				query(cache, dbms, con, step);
			} else if (step.equalsIgnoreCase("COMMIT")) {
				dbms.commit(con);
			} else if (step.equalsIgnoreCase("ROLLBACK")) {
				dbms.rollback(con);
			} else if (step.startsWith("skip:")) {
				new MockManager().skip(step.substring(5));
			} else if (step.startsWith("mock:")) {
				String[] names = step.substring(5).split("=");
				new MockManager().setMock(names[0], names[1]);
			} else if (step.startsWith("call:")) {
				call(step.substring(5));
			} else {
				DBConnectionManager.getInstance().getUserInformation(ModelContext.getModelContext().getAfterConnectHandle())
						.setLastSQL(step);
				System.out.println(dbms.executeUpdate(con.prepareStatement(step)) + " rows: " + step);
			}
		}

		Mock.getInstance().disable();
		if (mockStore) {
			MockStore.getStore().testExecutionEnded();
		} else {
			cache.set("TESTCACHE", "TestExecutionEnded", test);
		}
		con.close();
	}

	/** A cached query: the cache first; on a miss, the database, whose rows are then set in the cache. */
	static void query(ICacheService2 cache, GXDBMS dbms, Connection con, String sql) throws Exception {
		CacheValue value = cache.get(CacheFactory.CACHE_DB, sql, CacheValue.class);
		String source = "cache";
		if (value == null) {
			source = "database";
			value = new CacheValue(sql, null);
			ResultSet rs = dbms.executeQuery(con.prepareStatement(sql), false);
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = new Object[] { rs.getObject(i + 1) };
				}
				value.addItem(row);
			}
			cache.set(CacheFactory.CACHE_DB, sql, value);
		}
		for (Enumeration<CachedIFieldGetter> rows = value.getIterator(); rows.hasMoreElements();) {
			System.out.println(Arrays.deepToString(rows.nextElement().getValue()) + " from the " + source);
		}
	}

	/** Runs an object as the host does: the mock provider is asked first. */
	static void call(String name) throws Exception {
		original object = (original) Class.forName(Host.class.getPackageName() + "." + name.toLowerCase())
				.getDeclaredConstructor().newInstance();
		IGXMock provider = GXMockProvider.getProvider();
		if (provider == null || !provider.handle(object, new Object[0])) {
			object.execute();
		}
	}
}
