package com.genexus;

/**
 * Stand-in for the host runtime's CacheFactory: only the cache id of database query results.
 */
public class CacheFactory {

	public static final String CACHE_DB = "DB";
}
