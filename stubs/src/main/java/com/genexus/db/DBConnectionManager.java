package com.genexus.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host runtime's DBConnectionManager: what the host keeps per connection handle.
 */
public class DBConnectionManager {

	private static final DBConnectionManager instance = new DBConnectionManager();

	private final Map<Integer, UserInformation> users = new ConcurrentHashMap<>();

	public static DBConnectionManager getInstance() {
		return instance;
	}

	public UserInformation getUserInformation(int handle) {
		return users.computeIfAbsent(handle, h -> new UserInformation());
	}
}
