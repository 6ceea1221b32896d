package com.genexus.db.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

/**
 * Stand-in for the host runtime's GXDBMS: what the host asks of a database. Running statements
 * and ending transactions are left to a DBMS; the rest answers plainly.
 */
public interface GXDBMS {

	ResultSet executeQuery(PreparedStatement stmt, boolean expectKeyset) throws SQLException;

	int executeUpdate(PreparedStatement stmt) throws SQLException;

	boolean execute(PreparedStatement stmt) throws SQLException;

	int[] executeBatch(Statement stmt) throws SQLException;

	void commit(Connection con) throws SQLException;

	void rollback(Connection con) throws SQLException;

	default void setDatabaseName(String dbName) {
	}

	default String getDatabaseName() {
		return "";
	}

	default void setInReorg() {
	}

	default boolean isAlive(GXConnection con) {
		return true;
	}

	default boolean DataTruncation(SQLException e) {
		return false;
	}

	default void setDataSource(DataSource dataSource) {
	}

	default boolean useReadOnlyConnections() {
		return false;
	}

	default boolean EndOfFile(SQLException e) {
		return false;
	}

	default boolean ReferentialIntegrity(SQLException e) {
		return false;
	}

	default boolean DuplicateKeyValue(SQLException e) {
		return false;
	}

	default boolean ObjectLocked(SQLException e) {
		return false;
	}

	default boolean ObjectNotFound(SQLException e) {
		return false;
	}

	default Date nullDate() {
		return new Date(0);
	}

	default boolean useDateTimeInDate() {
		return false;
	}

	default boolean useCharInDate() {
		return false;
	}

	default void setConnectionProperties(Properties props) {
	}

	default void onConnection(GXConnection con) throws SQLException {
	}

	default Date serverDateTime(GXConnection con) throws SQLException {
		return new Date();
	}

	default String serverVersion(GXConnection con) throws SQLException {
		return "";
	}

	default String connectionPhysicalId(GXConnection con) {
		return "";
	}

	default boolean getSupportsAutocommit() {
		return true;
	}

	default boolean ignoreConnectionError(SQLException e) {
		return false;
	}

	default boolean rePrepareStatement(SQLException e) {
		return false;
	}

	default boolean getSupportsQueryTimeout() {
		return false;
	}

	default boolean useStreamsInNullLongVarchar() {
		return false;
	}

	default boolean useStreamsInLongVarchar() {
		return false;
	}

	default int getId() {
		return 0;
	}

	default int getLockRetryCount(int lockRetryCount, int waitRecord) {
		return lockRetryCount;
	}

	default boolean connectionClosed(SQLException e) {
		return false;
	}
}
