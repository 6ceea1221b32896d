package com.genexus.db.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for one of the host runtime's DBMSs: it runs statements over plain JDBC and ends
 * transactions on the connection.
 */
public class GXDBMSjdbc implements GXDBMS {

	@Override
	public ResultSet executeQuery(PreparedStatement stmt, boolean expectKeyset) throws SQLException {
		return stmt.executeQuery();
	}

	@Override
	public int executeUpdate(PreparedStatement stmt) throws SQLException {
		return stmt.executeUpdate();
	}

	@Override
	public boolean execute(PreparedStatement stmt) throws SQLException {
		return stmt.execute();
	}

	@Override
	public int[] executeBatch(Statement stmt) throws SQLException {
		return stmt.executeBatch();
	}

	@Override
	public void commit(Connection con) throws SQLException {
		con.commit();
	}

	@Override
	public void rollback(Connection con) throws SQLException {
		con.rollback();
	}
}
