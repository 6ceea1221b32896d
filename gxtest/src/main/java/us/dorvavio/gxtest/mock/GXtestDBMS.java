/*
 * Wraps another GXDBMS and passes nearly every call straight to it, stepping in only for updates,
 * commit and rollback so that a test can replay recorded results instead of touching the database.
 * For an update, the last SQL text of the current connection is the key into MockStore. When the
 * store is replaying and its next expected entry matches that key, the recorded row count is
 * returned and the real statement never runs. Otherwise the real update runs and its count is
 * handed to MockStore, which keeps it only while recording.
 */
package us.dorvavio.gxtest.mock;

import com.genexus.ModelContext;
import com.genexus.db.DBConnectionManager;
import com.genexus.db.driver.DataSource;
import com.genexus.db.driver.GXConnection;
import com.genexus.db.driver.GXDBMS;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

public class GXtestDBMS implements GXDBMS {
	
	/**
	 * The wrapped driver; anything MockStore does not answer is sent here unchanged.
	 */
	GXDBMS realDBMS;
	
	public GXtestDBMS(GXDBMS innerInstance) {
		this.realDBMS = innerInstance;
	}
	
	@Override
	public ResultSet executeQuery(PreparedStatement stmt, boolean expectKeyset) throws SQLException {
		// Queries are not intercepted at this level; only updates, commit and rollback consult the
		// mock store.
		return this.realDBMS.executeQuery(stmt, expectKeyset);
	}

	@Override
	public int executeUpdate(PreparedStatement stmt) throws SQLException {

		// The key is the last SQL text stored for the connection behind the current model
		// context's after-connect handle. Recording and replay must produce identical text, or a
		// matching keyPattern, for an entry to be reused.
		String keyStr = DBConnectionManager.getInstance()
				.getUserInformation(ModelContext.getModelContext().getAfterConnectHandle()).getLastSQL();
		// canHandle is true only while replaying and only when the head entry matches. getInteger
		// then removes that entry, so recorded counts are consumed strictly in recorded order.
		if (MockStore.getStore().canHandle(keyStr)) {
			return MockStore.getStore().getInteger(keyStr);
		} else {
			int affectedRows = 0;
			try {
				affectedRows = realDBMS.executeUpdate(stmt);
				// The count is handed over only after the statement succeeds, so a failing update
				// leaves nothing recorded.
				MockStore.getStore().notify(keyStr, affectedRows);
			} catch (SQLException e) {
				Logger.log(null, "error: " + e.getMessage());
				// The original exception is rethrown so that the caller's checks, such as
				// DuplicateKeyValue or ObjectLocked, still see the real SQLException.
				throw e;
			}
			return affectedRows;
		}

	}
	
	@Override
	public boolean execute(PreparedStatement stmt) throws SQLException {
		return this.realDBMS.execute(stmt);
	}
	
	@Override
	public int[] executeBatch(Statement stmt) throws SQLException {
		return this.realDBMS.executeBatch(stmt);
	}

	@Override
	public void setDatabaseName(String dbName) {
		this.realDBMS.setDatabaseName(dbName);
		
	}

	@Override
	public String getDatabaseName() {
		return this.realDBMS.getDatabaseName();
	}

	@Override
	public void setInReorg() {
		this.realDBMS.setInReorg();
	}

	@Override
	public boolean isAlive(GXConnection con) {
		return this.realDBMS.isAlive(con);
	}

	@Override
	public boolean DataTruncation(SQLException e) {
		return this.realDBMS.DataTruncation(e);
	}

	@Override
	public void setDataSource(DataSource dataSource) {
		this.realDBMS.setDataSource(dataSource);
	}

	@Override
	public boolean useReadOnlyConnections() {
		return this.realDBMS.useReadOnlyConnections();
	}

	@Override
	public boolean EndOfFile(SQLException e) {
		return this.realDBMS.EndOfFile(e);
	}

	@Override
	public boolean ReferentialIntegrity(SQLException e) {
		return this.realDBMS.ReferentialIntegrity(e);
	}

	@Override
	public boolean DuplicateKeyValue(SQLException e) {
		return this.realDBMS.DuplicateKeyValue(e);
	}

	@Override
	public boolean ObjectLocked(SQLException e) {
		return this.realDBMS.ObjectLocked(e);
	}

	@Override
	public boolean ObjectNotFound(SQLException e) {
		return this.realDBMS.ObjectNotFound(e);
	}

	@Override
	public Date nullDate() {
		return this.realDBMS.nullDate();
	}

	@Override
	public boolean useDateTimeInDate() {
		return this.realDBMS.useDateTimeInDate();
	}

	@Override
	public boolean useCharInDate() {
		return this.realDBMS.useCharInDate();
	}

	@Override
	public void setConnectionProperties(Properties props) {
		this.realDBMS.setConnectionProperties(props);
	}

	@Override
	public void onConnection(GXConnection con) throws SQLException {
		this.realDBMS.onConnection(con);		
	}

	@Override
	public Date serverDateTime(GXConnection con) throws SQLException {
		return this.realDBMS.serverDateTime(con);
	}

	@Override
	public String serverVersion(GXConnection con) throws SQLException {
		return this.realDBMS.serverVersion(con);
	}

	@Override
	public String connectionPhysicalId(GXConnection con) {
		return this.realDBMS.connectionPhysicalId(con);
	}

	@Override
	public boolean getSupportsAutocommit() {
		return this.realDBMS.getSupportsAutocommit();
	}

	@Override
	public void commit(Connection con) throws SQLException {
		// While replaying, canHandle("commit") is true even with an empty store, so commit is
		// skipped. In recording or idle mode the real commit runs.
		if (!MockStore.getStore().canHandle("commit")) {
			this.realDBMS.commit(con);
		}
	}

	@Override
	public void rollback(Connection con) throws SQLException {
		// Same rule as commit: a replayed run never sends a rollback to the database.
		if (!MockStore.getStore().canHandle("rollback")) {
			this.realDBMS.rollback(con);
		}
	}

	@Override
	public boolean ignoreConnectionError(SQLException e) {
		return this.realDBMS.ignoreConnectionError(e);
	}

	@Override
	public boolean rePrepareStatement(SQLException e) {
		return this.realDBMS.rePrepareStatement(e);
	}

	@Override
	public boolean getSupportsQueryTimeout() {
		return this.realDBMS.getSupportsQueryTimeout();
	}

	@Override
	public boolean useStreamsInNullLongVarchar() {
		return this.realDBMS.useStreamsInNullLongVarchar();
	}

	@Override
	public boolean useStreamsInLongVarchar() {
		return this.realDBMS.useStreamsInLongVarchar();
	}

	@Override
	public int getId() {
		return this.realDBMS.getId();
	}

	@Override
	public int getLockRetryCount(int lockRetryCount, int waitRecord) {
		return this.realDBMS.getLockRetryCount(lockRetryCount, waitRecord);
	}

	@Override
	public boolean connectionClosed(SQLException e) {
		return this.realDBMS.connectionClosed(e);
	}

}
